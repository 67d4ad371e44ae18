/*
 * Wraps the views of the item_producto_gestion layout in typed fields: a CardView root with three
 * buttons and three text views. The inflate overloads build the tree and call bind, the only place
 * the private constructor is used. bind checks the six ids one after another, stops at the first
 * missing one and throws with its resource name. When all six are found, it returns a binding
 * whose final fields stay fixed to that row.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemProductoGestionBinding implements ViewBinding {
  /**
   * This is the inflated card itself, returned by getRoot. Unlike the six public fields, it is not
   * located by id.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnEditar;

  @NonNull
  public final Button btnEliminar;

  @NonNull
  public final Button btnToggleDisponibilidad;

  @NonNull
  public final TextView textProductDisponibilidad;

  @NonNull
  public final TextView textProductNombre;

  @NonNull
  public final TextView textProductPrecio;

  /**
   * The constructor is private, so fields can only be filled by bind after its null checks.
   */
  private ItemProductoGestionBinding(@NonNull CardView rootView, @NonNull Button btnEditar,
      @NonNull Button btnEliminar, @NonNull Button btnToggleDisponibilidad,
      @NonNull TextView textProductDisponibilidad, @NonNull TextView textProductNombre,
      @NonNull TextView textProductPrecio) {
    this.rootView = rootView;
    this.btnEditar = btnEditar;
    this.btnEliminar = btnEliminar;
    this.btnToggleDisponibilidad = btnToggleDisponibilidad;
    this.textProductDisponibilidad = textProductDisponibilidad;
    this.textProductNombre = textProductNombre;
    this.textProductPrecio = textProductPrecio;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductoGestionBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent and no attach, leaving placement to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoGestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the inflater from attaching, while still letting a non-null parent supply
    // layout params.
    View root = inflater.inflate(R.layout.item_producto_gestion, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // Since this follows addView, a missing view throws with the row already attached.
    return bind(root);
  }

  @NonNull
  public static ItemProductoGestionBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnEditar;
      // findChildViewById looks among the root's descendants and gives null if none has the id,
      // which sends control to the throw after the block.
      Button btnEditar = ViewBindings.findChildViewById(rootView, id);
      if (btnEditar == null) {
        break missingId;
      }

      id = R.id.btnEliminar;
      Button btnEliminar = ViewBindings.findChildViewById(rootView, id);
      if (btnEliminar == null) {
        break missingId;
      }

      id = R.id.btnToggleDisponibilidad;
      Button btnToggleDisponibilidad = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleDisponibilidad == null) {
        break missingId;
      }

      // The status text is required like the buttons, so a layout without it cannot be bound at
      // all.
      id = R.id.textProductDisponibilidad;
      TextView textProductDisponibilidad = ViewBindings.findChildViewById(rootView, id);
      if (textProductDisponibilidad == null) {
        break missingId;
      }

      id = R.id.textProductNombre;
      TextView textProductNombre = ViewBindings.findChildViewById(rootView, id);
      if (textProductNombre == null) {
        break missingId;
      }

      id = R.id.textProductPrecio;
      TextView textProductPrecio = ViewBindings.findChildViewById(rootView, id);
      if (textProductPrecio == null) {
        break missingId;
      }

      // The root is cast to CardView only after every lookup passed. A root of another class
      // therefore fails with ClassCastException only once all six children were found.
      return new ItemProductoGestionBinding((CardView) rootView, btnEditar, btnEliminar,
          btnToggleDisponibilidad, textProductDisponibilidad, textProductNombre, textProductPrecio);
    }
    // id keeps the value from the failing step. For example, with btnEliminar absent, the first
    // lookup passes and the message names btnEliminar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
