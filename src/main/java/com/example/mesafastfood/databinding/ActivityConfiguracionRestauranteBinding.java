/*
 * Binds the eight child views of the activity_configuracion_restaurante layout to typed fields,
 * with a ScrollView as the root. inflate builds the hierarchy and passes it to bind, which checks
 * each required child by ID in a fixed order and constructs the binding only when all are present.
 * If any child is missing, bind throws a NullPointerException naming that resource, so callers get
 * either every field non-null or no binding at all.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityConfiguracionRestauranteBinding implements ViewBinding {
   public final Button btnGuardar;
   public final Button btnVolver;
   public final EditText editTiempoConfirmacion;
   public final ProgressBar progressBar;
   /**
    * The three switches are the platform Switch class, so their lookups below cast to
    * android.widget.Switch; a view of any other class under these IDs fails with
    * ClassCastException.
    */
   public final Switch switchNotificarEstado;
   public final Switch switchNotificarListos;
   public final Switch switchNotificarPedidos;
   public final TextView textRestaurante;
   private final ScrollView rootView;

   private ActivityConfiguracionRestauranteBinding(ScrollView rootView, Button btnGuardar, Button btnVolver, EditText editTiempoConfirmacion, ProgressBar progressBar, Switch switchNotificarEstado, Switch switchNotificarListos, Switch switchNotificarPedidos, TextView textRestaurante) {
      this.rootView = rootView;
      this.btnGuardar = btnGuardar;
      this.btnVolver = btnVolver;
      this.editTiempoConfirmacion = editTiempoConfirmacion;
      this.progressBar = progressBar;
      this.switchNotificarEstado = switchNotificarEstado;
      this.switchNotificarListos = switchNotificarListos;
      this.switchNotificarPedidos = switchNotificarPedidos;
      this.textRestaurante = textRestaurante;
   }

   @Override
   public ScrollView getRoot() {
      return this.rootView;
   }

   public static ActivityConfiguracionRestauranteBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   public static ActivityConfiguracionRestauranteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // attachToParent is never forwarded to the inflater; when requested, the root is added by
      // hand below, so bind always gets the layout root. A null parent with attachToParent true
      // throws at addView.
      View root = inflater.inflate(R.layout.activity_configuracion_restaurante, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ActivityConfiguracionRestauranteBinding bind(View rootView) {
      // id is overwritten before every lookup, so at the first null it holds the failing ID. If,
      // say, switchNotificarListos is missing, the last value assigned is
      // R.id.switchNotificarListos.
      int id = R.id.btnGuardar;
      Button btnGuardar = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar != null) {
         id = R.id.btnVolver;
         Button btnVolver = (Button) ViewBindings.findChildViewById(rootView, id);
         if (btnVolver != null) {
            id = R.id.editTiempoConfirmacion;
            EditText editTiempoConfirmacion = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (editTiempoConfirmacion != null) {
               id = R.id.progressBar;
               ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
               if (progressBar != null) {
                  id = R.id.switchNotificarEstado;
                  Switch switchNotificarEstado = (Switch) ViewBindings.findChildViewById(rootView, id);
                  if (switchNotificarEstado != null) {
                     id = R.id.switchNotificarListos;
                     Switch switchNotificarListos = (Switch) ViewBindings.findChildViewById(rootView, id);
                     if (switchNotificarListos != null) {
                        id = R.id.switchNotificarPedidos;
                        Switch switchNotificarPedidos = (Switch) ViewBindings.findChildViewById(rootView, id);
                        if (switchNotificarPedidos != null) {
                           id = R.id.textRestaurante;
                           TextView textRestaurante = (TextView) ViewBindings.findChildViewById(rootView, id);
                           if (textRestaurante != null) {
                              // Reached only when all eight views are found. rootView is cast to
                              // ScrollView, which throws ClassCastException if the layout's top
                              // element is another type.
                              return new ActivityConfiguracionRestauranteBinding(
                              (ScrollView) rootView, btnGuardar, btnVolver, editTiempoConfirmacion, progressBar, switchNotificarEstado, switchNotificarListos, switchNotificarPedidos, textRestaurante
                           );
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // Looks up the resource name of the ID that failed, so the exception message names the
      // missing view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
