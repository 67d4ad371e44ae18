/*
 * Gives typed access to the item_mesero_contratado layout: a LinearLayout root with one Button and
 * three TextViews. inflate creates the tree, optionally adds it to a parent, and always finishes
 * in bind, which checks the four required children in a fixed order. Any missing child stops
 * construction with an exception naming it, so every field of a built instance refers to a real
 * view.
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

public final class ItemMeseroContratadoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDesvincular;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textNombre;

  @NonNull
  public final TextView textTelefono;

  private ItemMeseroContratadoBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnDesvincular, @NonNull TextView textEmail, @NonNull TextView textNombre,
      @NonNull TextView textTelefono) {
    this.rootView = rootView;
    this.btnDesvincular = btnDesvincular;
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
  public static ItemMeseroContratadoBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached item with no parent, so no parent layout parameters are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeseroContratadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attachment is done separately below so the
    // returned root is always this item's LinearLayout.
    View root = inflater.inflate(R.layout.item_mesero_contratado, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeseroContratadoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run btnDesvincular, textEmail, textNombre, textTelefono; the first null breaks out
    // with id still set to that view's id, skipping all later lookups.
    missingId: {
      id = R.id.btnDesvincular;
      Button btnDesvincular = ViewBindings.findChildViewById(rootView, id);
      if (btnDesvincular == null) {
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

      // Reached only when all four lookups succeeded; the cast assumes the layout's root element
      // is a LinearLayout.
      return new ItemMeseroContratadoBinding((LinearLayout) rootView, btnDesvincular, textEmail,
          textNombre, textTelefono);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Signals a layout that lacks a required id, naming the resource so the mismatch is easy to
    // find.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
