/*
 * Wraps the item_mesero_buscar layout, a LinearLayout root holding one Button and three TextViews,
 * so callers reach each view through a typed final field instead of looking it up again. Both
 * inflate overloads build the view tree and pass it to bind. bind resolves every child by id and
 * either returns a complete instance or throws, so a returned object never has a missing view.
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

public final class ItemMeseroBuscarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContratar;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textNombre;

  @NonNull
  public final TextView textTelefono;

  private ItemMeseroBuscarBinding(@NonNull LinearLayout rootView, @NonNull Button btnContratar,
      @NonNull TextView textEmail, @NonNull TextView textNombre, @NonNull TextView textTelefono) {
    this.rootView = rootView;
    this.btnContratar = btnContratar;
    this.textEmail = textEmail;
    this.textNombre = textNombre;
    this.textTelefono = textTelefono;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeseroBuscarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeseroBuscarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent, when given, only supplies layout parameters and the call
    // returns the item's own root rather than the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.item_mesero_buscar, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeseroBuscarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id being searched, so after a break it names the first missing view; if
    // textEmail is absent, id stays R.id.textEmail and textNombre and textTelefono are never
    // looked up.
    missingId: {
      id = R.id.btnContratar;
      Button btnContratar = ViewBindings.findChildViewById(rootView, id);
      if (btnContratar == null) {
        break missingId;
      }

      id = R.id.textEmail;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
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

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with ClassCastException.
      return new ItemMeseroBuscarBinding((LinearLayout) rootView, btnContratar, textEmail,
          textNombre, textTelefono);
    }
    // Reached only through a break; the exception message carries the resource name of the id that
    // was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
