/*
 * Binds the item_header_restaurante layout, a LinearLayout with three text views, to final fields
 * so callers avoid per-use lookups. The inflate overloads inflate the layout and pass its root to
 * bind, which finds the three children by ID and builds the binding, or throws naming the first
 * one missing. Fields never change after construction.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemHeaderRestauranteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textDireccionRest;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textTelefonoRest;

  private ItemHeaderRestauranteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textDireccionRest, @NonNull TextView textRestaurante,
      @NonNull TextView textTelefonoRest) {
    this.rootView = rootView;
    this.textDireccionRest = textDireccionRest;
    this.textRestaurante = textRestaurante;
    this.textTelefonoRest = textTelefonoRest;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderRestauranteBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderRestauranteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params here; attaching is left to the addView call, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_header_restaurante, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderRestauranteBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // Three lookups run in ID order; the first null result skips the rest and jumps to the throw
      // after the labeled block.
      id = R.id.textDireccionRest;
      TextView textDireccionRest = ViewBindings.findChildViewById(rootView, id);
      if (textDireccionRest == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textTelefonoRest;
      TextView textTelefonoRest = ViewBindings.findChildViewById(rootView, id);
      if (textTelefonoRest == null) {
        break missingId;
      }

      // All three children were found, so the binding is built with non-null views.
      return new ItemHeaderRestauranteBinding((LinearLayout) rootView, textDireccionRest,
          textRestaurante, textTelefonoRest);
    }
    // id names whichever lookup last ran, so a missing textTelefonoRest gives a message ending in
    // id/textTelefonoRest.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
