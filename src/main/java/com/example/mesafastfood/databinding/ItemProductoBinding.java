/*
 * Wraps the three text views of the item_producto layout in typed fields on a LinearLayout root.
 * inflate creates the row and passes it to bind. bind resolves each id and either returns a
 * binding with all three fields set or throws naming the first absent one.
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

public final class ItemProductoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textProductDescripcion;

  @NonNull
  public final TextView textProductNombre;

  @NonNull
  public final TextView textProductPrecio;

  private ItemProductoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView textProductDescripcion, @NonNull TextView textProductNombre,
      @NonNull TextView textProductPrecio) {
    this.rootView = rootView;
    this.textProductDescripcion = textProductDescripcion;
    this.textProductNombre = textProductNombre;
    this.textProductPrecio = textProductPrecio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductoBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row is neither sized for a container nor attached, so the caller must
    // add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false gives correct layout params without attaching. addView
    // below then attaches only when the flag asks for it, and a true flag with a null parent
    // throws NullPointerException there.
    View root = inflater.inflate(R.layout.item_producto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductoBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.textProductDescripcion;
      // A null result means no descendant of the root has this id. The root itself is not checked,
      // and a null breaks out to the throw.
      TextView textProductDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (textProductDescripcion == null) {
        break missingId;
      }

      id = R.id.textProductNombre;
      TextView textProductNombre = ViewBindings.findChildViewById(rootView, id);
      if (textProductNombre == null) {
        break missingId;
      }

      id = R.id.textProductPrecio;
      TextView textProductPrecio = ViewBindings.findChildViewById(rootView, id);
      if (textProductPrecio == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three lookups succeed. A root of another
      // class throws ClassCastException here.
      return new ItemProductoBinding((LinearLayout) rootView, textProductDescripcion,
          textProductNombre, textProductPrecio);
    }
    // If, say, only textProductPrecio is missing, the first two lookups pass, id ends as
    // R.id.textProductPrecio, and that is the name put in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
