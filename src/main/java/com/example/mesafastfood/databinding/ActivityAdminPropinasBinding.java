/*
 * Binds the views of the activity_admin_propinas layout to typed fields, so callers need no
 * per-view lookups. inflate builds the layout and delegates to bind, which looks up six required
 * children by ID and throws if any is absent. The root must be a LinearLayout for the cast in bind
 * to succeed. getRoot returns that root.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityAdminPropinasBinding implements ViewBinding {
   public final Button btnActualizar;
   public final Button btnCerrarSesion;
   public final ListView listRestaurantes;
   public final ProgressBar progressBar;
   public final TextView textTotalPagado;
   public final TextView textTotalPendiente;
   private final LinearLayout rootView;

   private ActivityAdminPropinasBinding(LinearLayout rootView, Button btnActualizar, Button btnCerrarSesion, ListView listRestaurantes, ProgressBar progressBar, TextView textTotalPagado, TextView textTotalPendiente) {
      this.rootView = rootView;
      this.btnActualizar = btnActualizar;
      this.btnCerrarSesion = btnCerrarSesion;
      this.listRestaurantes = listRestaurantes;
      this.progressBar = progressBar;
      this.textTotalPagado = textTotalPagado;
      this.textTotalPendiente = textTotalPendiente;
   }

   @Override
   public LinearLayout getRoot() {
      return this.rootView;
   }

   public static ActivityAdminPropinasBinding inflate(LayoutInflater inflater) {
      // Passes a null parent and no attach, so the root is inflated without layout params from any
      // container.
      return inflate(inflater, null, false);
   }

   public static ActivityAdminPropinasBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflates with attachToParent false and adds the view by hand, so bind always receives the
      // layout root rather than the parent. If attachToParent is true and parent is null, addView
      // throws.
      View root = inflater.inflate(R.layout.activity_admin_propinas, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   public static ActivityAdminPropinasBinding bind(View rootView) {
      // id is reassigned before each lookup, so when a child is missing it still holds the ID that
      // failed. The nested checks stop at the first null.
      int id = R.id.btnActualizar;
      Button btnActualizar = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar != null) {
         id = R.id.btnCerrarSesion;
         Button btnCerrarSesion = (Button) ViewBindings.findChildViewById(rootView, id);
         if (btnCerrarSesion != null) {
            id = R.id.listRestaurantes;
            ListView listRestaurantes = (ListView) ViewBindings.findChildViewById(rootView, id);
            if (listRestaurantes != null) {
               id = R.id.progressBar;
               ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
               if (progressBar != null) {
                  id = R.id.textTotalPagado;
                  TextView textTotalPagado = (TextView) ViewBindings.findChildViewById(rootView, id);
                  if (textTotalPagado != null) {
                     id = R.id.textTotalPendiente;
                     TextView textTotalPendiente = (TextView) ViewBindings.findChildViewById(rootView, id);
                     if (textTotalPendiente != null) {
                        return new ActivityAdminPropinasBinding((LinearLayout) rootView, btnActualizar, btnCerrarSesion, listRestaurantes, progressBar, textTotalPagado, textTotalPendiente);
                     }
                  }
               }
            }
         }
      }

      // Turns the failed numeric ID into its resource name, so that, for example, a missing
      // textTotalPagado is reported by name rather than as an integer.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
