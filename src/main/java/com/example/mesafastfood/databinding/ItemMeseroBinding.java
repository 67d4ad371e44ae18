/*
 * Exposes the item_mesero layout through final fields: a CardView root and four text views. Both
 * inflate overloads inflate the layout and pass the root to bind. bind takes cardView from the
 * root itself by a cast, finds the four text views by ID, and builds the binding only when all are
 * present; otherwise it throws naming the first ID not found.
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

public final class ItemMeseroBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textEstadisticas;

  @NonNull
  public final TextView textNombre;

  @NonNull
  public final TextView textTelefono;

  private ItemMeseroBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull TextView textEmail, @NonNull TextView textEstadisticas,
      @NonNull TextView textNombre, @NonNull TextView textTelefono) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.textEmail = textEmail;
    this.textEstadisticas = textEstadisticas;
    this.textNombre = textNombre;
    this.textTelefono = textTelefono;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeseroBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeseroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; addView attaches afterwards on request and needs a
    // non-null parent then.
    View root = inflater.inflate(R.layout.item_mesero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeseroBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // Cast before any lookup, so a non-CardView root fails with ClassCastException before any
      // missing-ID check.
      CardView cardView = (CardView) rootView;

      id = R.id.textEmail;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.textEstadisticas;
      TextView textEstadisticas = ViewBindings.findChildViewById(rootView, id);
      if (textEstadisticas == null) {
        break missingId;
      }

      id = R.id.textNombre;
      TextView textNombre = ViewBindings.findChildViewById(rootView, id);
      if (textNombre == null) {
        break missingId;
      }

      id = R.id.textTelefono;
      TextView textTelefono = ViewBindings.findChildViewById(rootView, id);
      if (textTelefono == null) {
        break missingId;
      }

      // All four text views were found, so no field is null; the root is passed as both rootView
      // and cardView.
      return new ItemMeseroBinding((CardView) rootView, cardView, textEmail, textEstadisticas,
          textNombre, textTelefono);
    }
    // A missing textEstadisticas, for example, leaves id at R.id.textEstadisticas, and the message
    // ends in id/textEstadisticas.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
