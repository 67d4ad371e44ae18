/*
 * Binds the item_categoria_gestion layout: a LinearLayout root holding two buttons and a name text
 * view. inflate creates the row from the layout and hands it to bind, which resolves the three
 * children by id before it builds the object, so all public fields are set on any instance
 * returned. Click listeners and texts are left for the caller to attach.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemCategoriaGestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEditar;

  @NonNull
  public final Button btnEliminar;

  @NonNull
  public final TextView textCategoriaNombre;

  private ItemCategoriaGestionBinding(@NonNull LinearLayout rootView, @NonNull Button btnEditar,
      @NonNull Button btnEliminar, @NonNull TextView textCategoriaNombre) {
    this.rootView = rootView;
    this.btnEditar = btnEditar;
    this.btnEliminar = btnEliminar;
    this.textCategoriaNombre = textCategoriaNombre;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoriaGestionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the row is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoriaGestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the row root rather than the parent,
    // keeping bind's search on the right view.
    View root = inflater.inflate(R.layout.item_categoria_gestion, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this line throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoriaGestionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Three lookups in order, each setting id before its search. If btnEditar is found but
    // btnEliminar is not, id holds R.id.btnEliminar and textCategoriaNombre is never looked up.
    missingId: {
      id = R.id.btnEditar;
      Button btnEditar = ViewBindings.findChildViewById(rootView, id);
      if (btnEditar == null) {
        break missingId;
      }

      id = R.id.btnEliminar;
      Button btnEliminar = ViewBindings.findChildViewById(rootView, id);
      if (btnEliminar == null) {
        break missingId;
      }

      id = R.id.textCategoriaNombre;
      TextView textCategoriaNombre = ViewBindings.findChildViewById(rootView, id);
      if (textCategoriaNombre == null) {
        break missingId;
      }

      // Only reached with all three views present; the cast needs a LinearLayout root, otherwise
      // ClassCastException.
      return new ItemCategoriaGestionBinding((LinearLayout) rootView, btnEditar, btnEliminar,
          textCategoriaNombre);
    }
    // Resolves the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
