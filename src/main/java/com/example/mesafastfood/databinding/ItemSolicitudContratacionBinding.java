/*
 * Wraps the item_solicitud_contratacion layout, a LinearLayout holding two buttons and four text
 * views, in typed final references to each. Callers either inflate the layout, which passes the
 * new root straight to bind, or call bind on a root they already hold. bind looks up every child
 * by id in a fixed order and builds the instance only when all six are found, otherwise it throws.
 * No field changes after construction, so a holder can keep the instance as long as it keeps the
 * views.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemSolicitudContratacionBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to LinearLayout, so a root of any other type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAceptar;

  @NonNull
  public final Button btnRechazar;

  @NonNull
  public final TextView textDireccion;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textTelefono;

  private ItemSolicitudContratacionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAceptar, @NonNull Button btnRechazar, @NonNull TextView textDireccion,
      @NonNull TextView textFecha, @NonNull TextView textRestaurante,
      @NonNull TextView textTelefono) {
    this.rootView = rootView;
    this.btnAceptar = btnAceptar;
    this.btnRechazar = btnRechazar;
    this.textDireccion = textDireccion;
    this.textFecha = textFecha;
    this.textRestaurante = textRestaurante;
    this.textTelefono = textTelefono;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSolicitudContratacionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater supplies no container layout params, and the caller must add
    // getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSolicitudContratacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent
    // without adding the view, so the view is attached at most once, below. If attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_solicitud_contratacion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSolicitudContratacionBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error below.
    int id;
    // Leaving the block by a break means id holds the resource that was not found: if only
    // textFecha is absent, the two buttons and textDireccion resolve, id is R.id.textFecha, and
    // the throw below names it.
    missingId: {
      id = R.id.btnAceptar;
      Button btnAceptar = ViewBindings.findChildViewById(rootView, id);
      if (btnAceptar == null) {
        break missingId;
      }

      id = R.id.btnRechazar;
      Button btnRechazar = ViewBindings.findChildViewById(rootView, id);
      if (btnRechazar == null) {
        break missingId;
      }

      id = R.id.textDireccion;
      TextView textDireccion = ViewBindings.findChildViewById(rootView, id);
      if (textDireccion == null) {
        break missingId;
      }

      id = R.id.textFecha;
      TextView textFecha = ViewBindings.findChildViewById(rootView, id);
      if (textFecha == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textTelefono;
      TextView textTelefono = ViewBindings.findChildViewById(rootView, id);
      if (textTelefono == null) {
        break missingId;
      }

      return new ItemSolicitudContratacionBinding((LinearLayout) rootView, btnAceptar, btnRechazar,
          textDireccion, textFecha, textRestaurante, textTelefono);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
