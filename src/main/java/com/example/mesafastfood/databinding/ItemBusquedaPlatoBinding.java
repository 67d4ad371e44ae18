/*
 * Binds the item_busqueda_plato layout: a CardView root with a MaterialButton and five text views.
 * inflate builds the card from the layout and passes it to bind, which resolves each child by id
 * before it builds the object, so every field of a returned instance is non-null. The
 * three-argument inflate with a parent and attachToParent false lets the parent supply layout
 * params while the caller decides when the card is added.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;
import com.google.android.material.button.MaterialButton;

public final class ItemBusquedaPlatoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as MaterialButton, so Material-specific setters are available without a cast.
   */
  @NonNull
  public final MaterialButton btnSeleccionar;

  @NonNull
  public final TextView textCategoria;

  @NonNull
  public final TextView textPlato;

  @NonNull
  public final TextView textPrecio;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textUbicacion;

  private ItemBusquedaPlatoBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnSeleccionar, @NonNull TextView textCategoria,
      @NonNull TextView textPlato, @NonNull TextView textPrecio, @NonNull TextView textRestaurante,
      @NonNull TextView textUbicacion) {
    this.rootView = rootView;
    this.btnSeleccionar = btnSeleccionar;
    this.textCategoria = textCategoria;
    this.textPlato = textPlato;
    this.textPrecio = textPrecio;
    this.textRestaurante = textRestaurante;
    this.textUbicacion = textUbicacion;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBusquedaPlatoBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the card has no parent layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBusquedaPlatoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the card itself; with true it would return the
    // parent and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.item_busqueda_plato, parent, false);
    if (attachToParent) {
      // Only safe with a non-null parent; a null parent here throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBusquedaPlatoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Six lookups run in declaration order, each storing its id before the search. If textPrecio
    // is missing, btnSeleccionar, textCategoria and textPlato are found, id becomes
    // R.id.textPrecio, and textRestaurante and textUbicacion are never looked up.
    missingId: {
      id = R.id.btnSeleccionar;
      MaterialButton btnSeleccionar = ViewBindings.findChildViewById(rootView, id);
      if (btnSeleccionar == null) {
        break missingId;
      }

      id = R.id.textCategoria;
      TextView textCategoria = ViewBindings.findChildViewById(rootView, id);
      if (textCategoria == null) {
        break missingId;
      }

      id = R.id.textPlato;
      TextView textPlato = ViewBindings.findChildViewById(rootView, id);
      if (textPlato == null) {
        break missingId;
      }

      id = R.id.textPrecio;
      TextView textPrecio = ViewBindings.findChildViewById(rootView, id);
      if (textPrecio == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textUbicacion;
      TextView textUbicacion = ViewBindings.findChildViewById(rootView, id);
      if (textUbicacion == null) {
        break missingId;
      }

      // All six views exist at this point; the cast requires the layout root to be a CardView,
      // otherwise ClassCastException.
      return new ItemBusquedaPlatoBinding((CardView) rootView, btnSeleccionar, textCategoria,
          textPlato, textPrecio, textRestaurante, textUbicacion);
    }
    // The resource name for the failing id gives a readable message rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
