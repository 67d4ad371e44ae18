/*
 * Binds the seventeen child views of the activity_carrito layout, plus its LinearLayout root, into
 * final fields in one pass. inflate creates the view hierarchy and hands it to bind. bind resolves
 * each child by ID in a fixed order through nested null checks and constructs the binding only
 * once every child is found. A missing view ends the chain with a NullPointerException naming the
 * resource, so a partly filled binding cannot be created. Callers reach the views through the
 * public fields and the root through getRoot.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityCarritoBinding implements ViewBinding {
   public final LinearLayout bandaInferior;
   public final Button btnConfirmarPedido;
   public final Button btnSeguirComprando;
   public final LinearLayout containerProgreso;
   public final EditText editNotasPedido;
   public final EditText editPropina;
   public final LinearLayout layoutBotonesDinamicos;
   public final ProgressBar progressBar;
   public final ProgressBar progressBarHorizontal;
   public final RecyclerView recyclerCarrito;
   /**
    * Typed as a plain View because its lookup applies no cast, so any widget class carrying this
    * ID satisfies bind.
    */
   public final View safeBottomBar;
   public final TextView textEstado;
   public final TextView textImpuestos;
   public final TextView textProgreso;
   public final TextView textPropinaInfo;
   public final TextView textSubtotal;
   public final TextView textTotal;
   /**
    * Private and exposed only through getRoot, whose covariant return type lets callers use it as
    * a LinearLayout without casting.
    */
   private final LinearLayout rootView;

   /**
    * Private, so only bind can create an instance, and only after checking every argument for
    * null. The parameter order must match the argument list in bind.
    */
   private ActivityCarritoBinding(LinearLayout rootView, LinearLayout bandaInferior, Button btnConfirmarPedido, Button btnSeguirComprando, LinearLayout containerProgreso, EditText editNotasPedido, EditText editPropina, LinearLayout layoutBotonesDinamicos, ProgressBar progressBar, ProgressBar progressBarHorizontal, RecyclerView recyclerCarrito, View safeBottomBar, TextView textEstado, TextView textImpuestos, TextView textProgreso, TextView textPropinaInfo, TextView textSubtotal, TextView textTotal) {
      this.rootView = rootView;
      this.bandaInferior = bandaInferior;
      this.btnConfirmarPedido = btnConfirmarPedido;
      this.btnSeguirComprando = btnSeguirComprando;
      this.containerProgreso = containerProgreso;
      this.editNotasPedido = editNotasPedido;
      this.editPropina = editPropina;
      this.layoutBotonesDinamicos = layoutBotonesDinamicos;
      this.progressBar = progressBar;
      this.progressBarHorizontal = progressBarHorizontal;
      this.recyclerCarrito = recyclerCarrito;
      this.safeBottomBar = safeBottomBar;
      this.textEstado = textEstado;
      this.textImpuestos = textImpuestos;
      this.textProgreso = textProgreso;
      this.textPropinaInfo = textPropinaInfo;
      this.textSubtotal = textSubtotal;
      this.textTotal = textTotal;
   }

   @Override
   public LinearLayout getRoot() {
      return this.rootView;
   }

   /**
    * Shorthand for inflating without a container: no parent is given and nothing is attached, so
    * the caller places getRoot wherever it is needed.
    */
   public static ActivityCarritoBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static ActivityCarritoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // The third argument is always false; attaching happens through addView below instead, so
      // the inflated root, not the parent, reaches bind. If attachToParent is true and parent is
      // null, addView throws a NullPointerException.
      View root = inflater.inflate(R.layout.activity_carrito, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ActivityCarritoBinding bind(View rootView) {
      // Each step stores the next resource ID in id before its lookup, so if that lookup returns
      // null, the fall-through below reports exactly that ID. For example, if editPropina is
      // absent, id still equals R.id.editPropina when the chain exits, and the message names that
      // view.
      int id = R.id.bandaInferior;
      // The cast is applied before the null check, so a view that has the right ID but a different
      // class throws ClassCastException here instead of the missing-view error.
      LinearLayout bandaInferior = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bandaInferior != null) {
         id = R.id.btnConfirmarPedido;
         Button btnConfirmarPedido = (Button) ViewBindings.findChildViewById(rootView, id);
         if (btnConfirmarPedido != null) {
            id = R.id.btnSeguirComprando;
            Button btnSeguirComprando = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnSeguirComprando != null) {
               id = R.id.containerProgreso;
               LinearLayout containerProgreso = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
               if (containerProgreso != null) {
                  id = R.id.editNotasPedido;
                  EditText editNotasPedido = (EditText) ViewBindings.findChildViewById(rootView, id);
                  if (editNotasPedido != null) {
                     id = R.id.editPropina;
                     EditText editPropina = (EditText) ViewBindings.findChildViewById(rootView, id);
                     if (editPropina != null) {
                        id = R.id.layoutBotonesDinamicos;
                        LinearLayout layoutBotonesDinamicos = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (layoutBotonesDinamicos != null) {
                           id = R.id.progressBar;
                           ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                           if (progressBar != null) {
                              id = R.id.progressBarHorizontal;
                              ProgressBar progressBarHorizontal = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                              if (progressBarHorizontal != null) {
                                 id = R.id.recyclerCarrito;
                                 RecyclerView recyclerCarrito = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                                 if (recyclerCarrito != null) {
                                    id = R.id.safeBottomBar;
                                    View safeBottomBar = ViewBindings.findChildViewById(rootView, id);
                                    if (safeBottomBar != null) {
                                       id = R.id.textEstado;
                                       TextView textEstado = (TextView) ViewBindings.findChildViewById(rootView, id);
                                       if (textEstado != null) {
                                          id = R.id.textImpuestos;
                                          TextView textImpuestos = (TextView) ViewBindings.findChildViewById(rootView, id);
                                          if (textImpuestos != null) {
                                             id = R.id.textProgreso;
                                             TextView textProgreso = (TextView) ViewBindings.findChildViewById(rootView, id);
                                             if (textProgreso != null) {
                                                id = R.id.textPropinaInfo;
                                                TextView textPropinaInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (textPropinaInfo != null) {
                                                   id = R.id.textSubtotal;
                                                   TextView textSubtotal = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                   if (textSubtotal != null) {
                                                      id = R.id.textTotal;
                                                      TextView textTotal = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                      if (textTotal != null) {
                                                         // Reached only when all seventeen lookups succeed.
                                                         // The cast of rootView assumes the layout's top
                                                         // element is a LinearLayout; if it is not, a
                                                         // ClassCastException is thrown.
                                                         return new ActivityCarritoBinding(
                                                         (LinearLayout) rootView, bandaInferior, btnConfirmarPedido, btnSeguirComprando, containerProgreso, editNotasPedido, editPropina, layoutBotonesDinamicos, progressBar, progressBarHorizontal, recyclerCarrito, safeBottomBar, textEstado, textImpuestos, textProgreso, textPropinaInfo, textSubtotal, textTotal
                                                      );
                                                      }
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Any null lookup in the chain falls through to here. getResourceName turns the integer held
      // in id into a readable resource name, so the exception message points at the missing view
      // in the layout.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
