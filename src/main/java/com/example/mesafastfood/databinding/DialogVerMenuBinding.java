/*
 * Holds typed references to the views of the dialog_ver_menu layout: a LinearLayout root with two
 * buttons, an image and a title text view. inflate builds the tree from the layout and passes it
 * to bind, which looks up each child by id and only then builds the binding, so every public field
 * is non-null on any instance returned.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogVerMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCerrarMenu;

  @NonNull
  public final Button btnDescargarMenu;

  @NonNull
  public final ImageView imageMenu;

  @NonNull
  public final TextView textTituloMenu;

  private DialogVerMenuBinding(@NonNull LinearLayout rootView, @NonNull Button btnCerrarMenu,
      @NonNull Button btnDescargarMenu, @NonNull ImageView imageMenu,
      @NonNull TextView textTituloMenu) {
    this.rootView = rootView;
    this.btnCerrarMenu = btnCerrarMenu;
    this.btnDescargarMenu = btnDescargarMenu;
    this.imageMenu = imageMenu;
    this.textTituloMenu = textTituloMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form with no parent: the root comes back unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the call returns the layout's own root, which is what bind needs;
    // parent only shapes the layout params.
    View root = inflater.inflate(R.layout.dialog_ver_menu, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerMenuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The four lookups run in declaration order and the first null one jumps past the return with
    // id still holding that view's id; a missing imageMenu, for instance, ends the search before
    // textTituloMenu is tried.
    missingId: {
      id = R.id.btnCerrarMenu;
      Button btnCerrarMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrarMenu == null) {
        break missingId;
      }

      id = R.id.btnDescargarMenu;
      Button btnDescargarMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnDescargarMenu == null) {
        break missingId;
      }

      id = R.id.imageMenu;
      ImageView imageMenu = ViewBindings.findChildViewById(rootView, id);
      if (imageMenu == null) {
        break missingId;
      }

      id = R.id.textTituloMenu;
      TextView textTituloMenu = ViewBindings.findChildViewById(rootView, id);
      if (textTituloMenu == null) {
        break missingId;
      }

      // Only reached with all four views present; throws ClassCastException if the root is not a
      // LinearLayout.
      return new DialogVerMenuBinding((LinearLayout) rootView, btnCerrarMenu, btnDescargarMenu,
          imageMenu, textTituloMenu);
    }
    // Looks up the name of the failing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
