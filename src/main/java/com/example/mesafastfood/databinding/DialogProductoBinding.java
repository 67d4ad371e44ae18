/*
 * Binds the dialog_producto layout, a ScrollView root holding two Buttons, an EditText, a
 * NumberPicker and four TextViews, to final fields. inflate builds the tree and passes its root to
 * bind. bind confirms all eight children in field order before calling the private constructor, so
 * a returned binding never holds a null field. Callers reach the tree through getRoot and the
 * fields, which are assigned once and never replaced.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogProductoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAgregarCarrito;

  @NonNull
  public final Button btnCancelar;

  @NonNull
  public final EditText editNotes;

  /**
   * Only the reference is bound. This class sets no minimum, maximum or current value on the
   * picker.
   */
  @NonNull
  public final NumberPicker numberPicker;

  @NonNull
  public final TextView textIngredients;

  @NonNull
  public final TextView textProductDescription;

  @NonNull
  public final TextView textProductName;

  @NonNull
  public final TextView textProductPrice;

  /**
   * Stores views that bind has already checked; it does no validation of its own.
   */
  private DialogProductoBinding(@NonNull ScrollView rootView,
      @NonNull Button btnAgregarCarrito, @NonNull Button btnCancelar, @NonNull EditText editNotes,
      @NonNull NumberPicker numberPicker, @NonNull TextView textIngredients,
      @NonNull TextView textProductDescription, @NonNull TextView textProductName,
      @NonNull TextView textProductPrice) {
    this.rootView = rootView;
    this.btnAgregarCarrito = btnAgregarCarrito;
    this.btnCancelar = btnCancelar;
    this.editNotes = editNotes;
    this.numberPicker = numberPicker;
    this.textIngredients = textIngredients;
    this.textProductDescription = textProductDescription;
    this.textProductName = textProductName;
    this.textProductPrice = textProductPrice;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * The no-parent form returns a detached ScrollView that the caller must place somewhere.
   */
  @NonNull
  public static DialogProductoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProductoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is kept false here because with true the inflater would return parent itself,
    // which would then reach bind and fail the ScrollView cast.
    View root = inflater.inflate(R.layout.dialog_producto, parent, false);
    // parent must be non-null whenever this branch runs, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductoBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // The first null lookup ends the search. For example, if btnCancelar and editNotes were both
      // absent, id would still be R.id.btnCancelar at the break, so the message names btnCancelar
      // only.
      id = R.id.btnAgregarCarrito;
      Button btnAgregarCarrito = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregarCarrito == null) {
        break missingId;
      }

      id = R.id.btnCancelar;
      Button btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.editNotes;
      EditText editNotes = ViewBindings.findChildViewById(rootView, id);
      if (editNotes == null) {
        break missingId;
      }

      id = R.id.numberPicker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.textIngredients;
      TextView textIngredients = ViewBindings.findChildViewById(rootView, id);
      if (textIngredients == null) {
        break missingId;
      }

      id = R.id.textProductDescription;
      TextView textProductDescription = ViewBindings.findChildViewById(rootView, id);
      if (textProductDescription == null) {
        break missingId;
      }

      id = R.id.textProductName;
      TextView textProductName = ViewBindings.findChildViewById(rootView, id);
      if (textProductName == null) {
        break missingId;
      }

      id = R.id.textProductPrice;
      TextView textProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (textProductPrice == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView, otherwise ClassCastException is
      // thrown even with every child present.
      return new DialogProductoBinding((ScrollView) rootView, btnAgregarCarrito, btnCancelar,
          editNotes, numberPicker, textIngredients, textProductDescription, textProductName,
          textProductPrice);
    }
    // id here is always the ID of the lookup that returned null, because this line is reachable
    // only by a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
