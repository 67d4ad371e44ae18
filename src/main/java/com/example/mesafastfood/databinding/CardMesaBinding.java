/*
 * Wraps a card_mesa view, whose root is a CardView, and exposes three image buttons and four text
 * views as typed fields. An instance comes from inflating the layout or from bind on an existing
 * root, for example when each card is created for a list. bind requires all seven children. The
 * first one missing stops the binding with a NullPointerException that carries its resource name,
 * so the holder never has a null field.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class CardMesaBinding implements ViewBinding {
  /**
   * The CardView root returned by getRoot; it is a CardView because bind casts it before
   * construction.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnEditMesa;

  @NonNull
  public final ImageButton btnEstadoMesa;

  @NonNull
  public final ImageButton btnQRMesa;

  @NonNull
  public final TextView textCapacidadMesa;

  @NonNull
  public final TextView textEstadoMesa;

  @NonNull
  public final TextView textNumeroMesa;

  @NonNull
  public final TextView textUbicacionMesa;

  /**
   * Private constructor, called only from bind once every child view is known to be non-null.
   */
  private CardMesaBinding(@NonNull CardView rootView, @NonNull ImageButton btnEditMesa,
      @NonNull ImageButton btnEstadoMesa, @NonNull ImageButton btnQRMesa,
      @NonNull TextView textCapacidadMesa, @NonNull TextView textEstadoMesa,
      @NonNull TextView textNumeroMesa, @NonNull TextView textUbicacionMesa) {
    this.rootView = rootView;
    this.btnEditMesa = btnEditMesa;
    this.btnEstadoMesa = btnEstadoMesa;
    this.btnQRMesa = btnQRMesa;
    this.textCapacidadMesa = textCapacidadMesa;
    this.textEstadoMesa = textEstadoMesa;
    this.textNumeroMesa = textNumeroMesa;
    this.textUbicacionMesa = textUbicacionMesa;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardMesaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, its layout parameters are applied during inflation, but the card is
   * added to it only if attachToParent is true. With true and a null parent, addView throws.
   */
  @NonNull
  public static CardMesaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_mesa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardMesaBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so breaking out of this block always leaves it pointing
    // at the failed lookup.
    missingId: {
      id = R.id.btnEditMesa;
      ImageButton btnEditMesa = ViewBindings.findChildViewById(rootView, id);
      if (btnEditMesa == null) {
        break missingId;
      }

      id = R.id.btnEstadoMesa;
      ImageButton btnEstadoMesa = ViewBindings.findChildViewById(rootView, id);
      if (btnEstadoMesa == null) {
        break missingId;
      }

      id = R.id.btnQRMesa;
      ImageButton btnQRMesa = ViewBindings.findChildViewById(rootView, id);
      if (btnQRMesa == null) {
        break missingId;
      }

      id = R.id.textCapacidadMesa;
      TextView textCapacidadMesa = ViewBindings.findChildViewById(rootView, id);
      if (textCapacidadMesa == null) {
        break missingId;
      }

      id = R.id.textEstadoMesa;
      TextView textEstadoMesa = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoMesa == null) {
        break missingId;
      }

      id = R.id.textNumeroMesa;
      TextView textNumeroMesa = ViewBindings.findChildViewById(rootView, id);
      if (textNumeroMesa == null) {
        break missingId;
      }

      id = R.id.textUbicacionMesa;
      TextView textUbicacionMesa = ViewBindings.findChildViewById(rootView, id);
      if (textUbicacionMesa == null) {
        break missingId;
      }

      // Reached only if all seven lookups succeeded; a root of any class other than CardView makes
      // the cast throw ClassCastException.
      return new CardMesaBinding((CardView) rootView, btnEditMesa, btnEstadoMesa, btnQRMesa,
          textCapacidadMesa, textEstadoMesa, textNumeroMesa, textUbicacionMesa);
    }
    // Example: with the three buttons and textCapacidadMesa present but textEstadoMesa absent, id
    // holds R.id.textEstadoMesa and the message names it as package:id/textEstadoMesa.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
