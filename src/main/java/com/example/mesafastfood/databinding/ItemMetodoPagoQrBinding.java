/*
 * Holds the views of the item_metodo_pago_qr layout: a LinearLayout root with one ImageView and
 * one TextView. inflate builds the tree and, when asked, adds it to a parent, then bind looks up
 * both children by id. A successful bind fills every field; a missing child ends in an exception
 * naming its resource id.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemMetodoPagoQrBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageQR;

  @NonNull
  public final TextView textNombreQR;

  private ItemMetodoPagoQrBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageQR,
      @NonNull TextView textNombreQR) {
    this.rootView = rootView;
    this.imageQR = imageQR;
    this.textNombreQR = textNombreQR;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMetodoPagoQrBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the item gets no parent layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMetodoPagoQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the returned view is the item root and can be passed
    // straight to bind.
    View root = inflater.inflate(R.layout.item_metodo_pago_qr, parent, false);
    if (attachToParent) {
      // Fails if parent is null, since attachToParent being true leads straight to this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMetodoPagoQrBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // imageQR is checked before textNombreQR; if both are missing, only imageQR is reported
    // because the first break ends the lookups.
    missingId: {
      id = R.id.imageQR;
      ImageView imageQR = ViewBindings.findChildViewById(rootView, id);
      if (imageQR == null) {
        break missingId;
      }

      id = R.id.textNombreQR;
      TextView textNombreQR = ViewBindings.findChildViewById(rootView, id);
      if (textNombreQR == null) {
        break missingId;
      }

      // Requires the root element to be a LinearLayout, or the cast throws ClassCastException.
      return new ItemMetodoPagoQrBinding((LinearLayout) rootView, imageQR, textNombreQR);
    }
    // The name is resolved from the last id assigned, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
