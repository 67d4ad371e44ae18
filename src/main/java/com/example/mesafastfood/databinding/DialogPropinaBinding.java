/*
 * Binds the two child views of the dialog_propina layout, an EditText and a TextView under a
 * LinearLayout root, to final fields. inflate creates the tree and hands its root to bind. bind
 * finds both children in order and either constructs the binding or throws NullPointerException
 * naming the first absent ID.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogPropinaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editPropina;

  @NonNull
  public final TextView textInfoPropina;

  /**
   * Only bind calls this, after both views were found, so neither field is null.
   */
  private DialogPropinaBinding(@NonNull LinearLayout rootView, @NonNull EditText editPropina,
      @NonNull TextView textInfoPropina) {
    this.rootView = rootView;
    this.editPropina = editPropina;
    this.textInfoPropina = textInfoPropina;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPropinaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPropinaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root that bind needs. Any attach is
    // done by the next line.
    View root = inflater.inflate(R.layout.dialog_propina, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPropinaBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // If both views were absent, the break would occur here with id equal to R.id.editPropina,
      // so only that ID is reported.
      id = R.id.editPropina;
      EditText editPropina = ViewBindings.findChildViewById(rootView, id);
      if (editPropina == null) {
        break missingId;
      }

      id = R.id.textInfoPropina;
      TextView textInfoPropina = ViewBindings.findChildViewById(rootView, id);
      if (textInfoPropina == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root. Another root type throws ClassCastException.
      return new DialogPropinaBinding((LinearLayout) rootView, editPropina, textInfoPropina);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
