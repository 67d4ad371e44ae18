/*
 * Binds the item_solicitud_mesero layout, whose root is a CardView, to typed references for one
 * button, four text views and the card itself. inflate creates the view tree and hands its root to
 * bind. bind checks each required child in a fixed order and throws on the first one it cannot
 * find. cardSolicitud is not looked up: it is the root cast to CardView, so it and getRoot always
 * refer to the same object.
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

public final class ItemSolicitudMeseroBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnVerDetalles;

  /**
   * Same object as rootView; bind takes it from the root instead of searching the children.
   */
  @NonNull
  public final CardView cardSolicitud;

  @NonNull
  public final TextView textDireccionItem;

  @NonNull
  public final TextView textFechaItem;

  @NonNull
  public final TextView textPropietarioItem;

  @NonNull
  public final TextView textRestauranteItem;

  private ItemSolicitudMeseroBinding(@NonNull CardView rootView, @NonNull Button btnVerDetalles,
      @NonNull CardView cardSolicitud, @NonNull TextView textDireccionItem,
      @NonNull TextView textFechaItem, @NonNull TextView textPropietarioItem,
      @NonNull TextView textRestauranteItem) {
    this.rootView = rootView;
    this.btnVerDetalles = btnVerDetalles;
    this.cardSolicitud = cardSolicitud;
    this.textDireccionItem = textDireccionItem;
    this.textFechaItem = textFechaItem;
    this.textPropietarioItem = textPropietarioItem;
    this.textRestauranteItem = textRestauranteItem;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSolicitudMeseroBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller attaches getRoot wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSolicitudMeseroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only contributes layout params here; attaching happens in the next step, and a true
    // attachToParent with a null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_solicitud_mesero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSolicitudMeseroBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error below.
    int id;
    // Lookups run in field order: if btnVerDetalles and textFechaItem were both absent, only
    // btnVerDetalles would be reported, because the first failure ends the block.
    missingId: {
      id = R.id.btnVerDetalles;
      Button btnVerDetalles = ViewBindings.findChildViewById(rootView, id);
      if (btnVerDetalles == null) {
        break missingId;
      }

      // No lookup or null check: the root itself is the card. A root that is not a CardView passes
      // the button lookup, then fails here with ClassCastException instead of the missing-view
      // error.
      CardView cardSolicitud = (CardView) rootView;

      id = R.id.textDireccionItem;
      TextView textDireccionItem = ViewBindings.findChildViewById(rootView, id);
      if (textDireccionItem == null) {
        break missingId;
      }

      id = R.id.textFechaItem;
      TextView textFechaItem = ViewBindings.findChildViewById(rootView, id);
      if (textFechaItem == null) {
        break missingId;
      }

      id = R.id.textPropietarioItem;
      TextView textPropietarioItem = ViewBindings.findChildViewById(rootView, id);
      if (textPropietarioItem == null) {
        break missingId;
      }

      id = R.id.textRestauranteItem;
      TextView textRestauranteItem = ViewBindings.findChildViewById(rootView, id);
      if (textRestauranteItem == null) {
        break missingId;
      }

      return new ItemSolicitudMeseroBinding((CardView) rootView, btnVerDetalles, cardSolicitud,
          textDireccionItem, textFechaItem, textPropietarioItem, textRestauranteItem);
    }
    // Converts the id left by the failed lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
