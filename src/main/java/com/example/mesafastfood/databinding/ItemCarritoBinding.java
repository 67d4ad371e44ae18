/*
 * Binds the item_carrito layout: a CardView root with three buttons and five text views. inflate
 * creates the card from the layout and passes it to bind, which looks up all eight children by id
 * and only then builds the binding, so a returned instance never holds a null view. The object
 * keeps no state beyond these final references; filling in texts and wiring the buttons is left to
 * the caller.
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

public final class ItemCarritoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnAumentar;

  @NonNull
  public final Button btnDisminuir;

  @NonNull
  public final Button btnEliminar;

  @NonNull
  public final TextView textCantidad;

  @NonNull
  public final TextView textNotas;

  @NonNull
  public final TextView textProductoNombre;

  @NonNull
  public final TextView textProductoPrecio;

  @NonNull
  public final TextView textSubtotalItem;

  private ItemCarritoBinding(@NonNull CardView rootView, @NonNull Button btnAumentar,
      @NonNull Button btnDisminuir, @NonNull Button btnEliminar, @NonNull TextView textCantidad,
      @NonNull TextView textNotas, @NonNull TextView textProductoNombre,
      @NonNull TextView textProductoPrecio, @NonNull TextView textSubtotalItem) {
    this.rootView = rootView;
    this.btnAumentar = btnAumentar;
    this.btnDisminuir = btnDisminuir;
    this.btnEliminar = btnEliminar;
    this.textCantidad = textCantidad;
    this.textNotas = textNotas;
    this.textProductoNombre = textProductoNombre;
    this.textProductoPrecio = textProductoPrecio;
    this.textSubtotalItem = textSubtotalItem;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCarritoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the card comes back detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCarritoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the card itself, which bind needs as its search
    // root; parent only provides layout params.
    View root = inflater.inflate(R.layout.item_carrito, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCarritoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Eight lookups run in a fixed order and stop at the first null, with id still naming that
    // view. For example, if the three buttons and textCantidad are found but textNotas is absent,
    // id is R.id.textNotas and the three remaining text views are never searched.
    missingId: {
      id = R.id.btnAumentar;
      Button btnAumentar = ViewBindings.findChildViewById(rootView, id);
      if (btnAumentar == null) {
        break missingId;
      }

      id = R.id.btnDisminuir;
      Button btnDisminuir = ViewBindings.findChildViewById(rootView, id);
      if (btnDisminuir == null) {
        break missingId;
      }

      id = R.id.btnEliminar;
      Button btnEliminar = ViewBindings.findChildViewById(rootView, id);
      if (btnEliminar == null) {
        break missingId;
      }

      id = R.id.textCantidad;
      TextView textCantidad = ViewBindings.findChildViewById(rootView, id);
      if (textCantidad == null) {
        break missingId;
      }

      id = R.id.textNotas;
      TextView textNotas = ViewBindings.findChildViewById(rootView, id);
      if (textNotas == null) {
        break missingId;
      }

      id = R.id.textProductoNombre;
      TextView textProductoNombre = ViewBindings.findChildViewById(rootView, id);
      if (textProductoNombre == null) {
        break missingId;
      }

      id = R.id.textProductoPrecio;
      TextView textProductoPrecio = ViewBindings.findChildViewById(rootView, id);
      if (textProductoPrecio == null) {
        break missingId;
      }

      id = R.id.textSubtotalItem;
      TextView textSubtotalItem = ViewBindings.findChildViewById(rootView, id);
      if (textSubtotalItem == null) {
        break missingId;
      }

      // Reached only when all eight were found; the cast requires a CardView root, else
      // ClassCastException.
      return new ItemCarritoBinding((CardView) rootView, btnAumentar, btnDisminuir, btnEliminar,
          textCantidad, textNotas, textProductoNombre, textProductoPrecio, textSubtotalItem);
    }
    // Resolves the failing id to its resource name so the exception says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
