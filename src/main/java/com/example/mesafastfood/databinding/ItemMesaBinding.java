/*
 * Gives typed access to the item_mesa layout: a CardView root holding three image buttons, one
 * image view and four text views. Both inflate overloads inflate the layout, optionally attach it,
 * and pass the root to bind. bind resolves the eight children by ID in a fixed order; a complete
 * set yields a binding whose final fields never change, while the first missing child ends the
 * search with a NullPointerException naming its resource.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemMesaBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageButton btnEdit;

  @NonNull
  public final ImageButton btnEstado;

  @NonNull
  public final ImageButton btnQR;

  @NonNull
  public final ImageView imageIcono;

  @NonNull
  public final TextView textCapacidad;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textNumeroMesa;

  @NonNull
  public final TextView textTipoMesa;

  private ItemMesaBinding(@NonNull CardView rootView, @NonNull ImageButton btnEdit,
      @NonNull ImageButton btnEstado, @NonNull ImageButton btnQR, @NonNull ImageView imageIcono,
      @NonNull TextView textCapacidad, @NonNull TextView textEstado,
      @NonNull TextView textNumeroMesa, @NonNull TextView textTipoMesa) {
    this.rootView = rootView;
    this.btnEdit = btnEdit;
    this.btnEstado = btnEstado;
    this.btnQR = btnQR;
    this.imageIcono = imageIcono;
    this.textCapacidad = textCapacidad;
    this.textEstado = textEstado;
    this.textNumeroMesa = textNumeroMesa;
    this.textTipoMesa = textTipoMesa;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMesaBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMesaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching is done by the conditional addView,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_mesa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMesaBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // Buttons are checked first, then imageIcono, then the four text views; if btnQR and
      // textTipoMesa were both missing, only btnQR is reported.
      id = R.id.btnEdit;
      ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnEstado;
      ImageButton btnEstado = ViewBindings.findChildViewById(rootView, id);
      if (btnEstado == null) {
        break missingId;
      }

      id = R.id.btnQR;
      ImageButton btnQR = ViewBindings.findChildViewById(rootView, id);
      if (btnQR == null) {
        break missingId;
      }

      id = R.id.imageIcono;
      ImageView imageIcono = ViewBindings.findChildViewById(rootView, id);
      if (imageIcono == null) {
        break missingId;
      }

      id = R.id.textCapacidad;
      TextView textCapacidad = ViewBindings.findChildViewById(rootView, id);
      if (textCapacidad == null) {
        break missingId;
      }

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textNumeroMesa;
      TextView textNumeroMesa = ViewBindings.findChildViewById(rootView, id);
      if (textNumeroMesa == null) {
        break missingId;
      }

      id = R.id.textTipoMesa;
      TextView textTipoMesa = ViewBindings.findChildViewById(rootView, id);
      if (textTipoMesa == null) {
        break missingId;
      }

      // Every one of the eight lookups succeeded, so the binding has no null fields.
      return new ItemMesaBinding((CardView) rootView, btnEdit, btnEstado, btnQR, imageIcono,
          textCapacidad, textEstado, textNumeroMesa, textTipoMesa);
    }
    // id still holds the failed lookup's ID; getResourceName turns it into the name shown in the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
