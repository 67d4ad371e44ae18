/*
 * Binds the item_metodo_pago layout, whose LinearLayout root holds two TextViews, and exposes them
 * as final fields. Either inflate overload builds the tree and delegates to bind; bind finds both
 * children by id and throws, naming the first missing one, instead of returning a partly filled
 * object.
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

public final class ItemMetodoPagoBinding implements ViewBinding {
  /**
   * The inflated root, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textNombreMetodo;

  @NonNull
  public final TextView textNumeroMetodo;

  private ItemMetodoPagoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textNombreMetodo, @NonNull TextView textNumeroMetodo) {
    this.rootView = rootView;
    this.textNombreMetodo = textNombreMetodo;
    this.textNumeroMetodo = textNumeroMetodo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMetodoPagoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMetodoPagoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the inflater only borrows parent's layout parameters; adding the view is
    // left to the next step.
    View root = inflater.inflate(R.layout.item_metodo_pago, parent, false);
    // attachToParent set to true requires a non-null parent, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMetodoPagoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so when textNombreMetodo is found but textNumeroMetodo
    // is not, the error names textNumeroMetodo.
    missingId: {
      id = R.id.textNombreMetodo;
      TextView textNombreMetodo = ViewBindings.findChildViewById(rootView, id);
      if (textNombreMetodo == null) {
        break missingId;
      }

      id = R.id.textNumeroMetodo;
      TextView textNumeroMetodo = ViewBindings.findChildViewById(rootView, id);
      if (textNumeroMetodo == null) {
        break missingId;
      }

      // The cast to LinearLayout holds only if the layout's root is that type; otherwise a
      // ClassCastException is thrown.
      return new ItemMetodoPagoBinding((LinearLayout) rootView, textNombreMetodo, textNumeroMetodo);
    }
    // Only a failed lookup reaches this point; the resource name is resolved from the id left in
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
