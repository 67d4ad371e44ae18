/*
 * Binds the item_categoria layout, a LinearLayout root holding two text views, one for an icon and
 * one for a name. inflate builds the row and passes it to bind, which finds both children by id
 * before it builds the object, so neither field is ever null on a returned instance.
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

public final class ItemCategoriaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView, not an ImageView, so whatever icon is shown here is set as text.
   */
  @NonNull
  public final TextView textCategoriaIcono;

  @NonNull
  public final TextView textCategoriaNombre;

  private ItemCategoriaBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textCategoriaIcono, @NonNull TextView textCategoriaNombre) {
    this.rootView = rootView;
    this.textCategoriaIcono = textCategoriaIcono;
    this.textCategoriaNombre = textCategoriaNombre;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoriaBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the row has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoriaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the row's own root, the view bind must search.
    View root = inflater.inflate(R.layout.item_categoria, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoriaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Two lookups in order; if textCategoriaIcono is missing, id stays R.id.textCategoriaIcono and
    // textCategoriaNombre is never searched.
    missingId: {
      id = R.id.textCategoriaIcono;
      TextView textCategoriaIcono = ViewBindings.findChildViewById(rootView, id);
      if (textCategoriaIcono == null) {
        break missingId;
      }

      id = R.id.textCategoriaNombre;
      TextView textCategoriaNombre = ViewBindings.findChildViewById(rootView, id);
      if (textCategoriaNombre == null) {
        break missingId;
      }

      // Both views were found; the cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new ItemCategoriaBinding((LinearLayout) rootView, textCategoriaIcono,
          textCategoriaNombre);
    }
    // Names the missing view in the exception through its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
