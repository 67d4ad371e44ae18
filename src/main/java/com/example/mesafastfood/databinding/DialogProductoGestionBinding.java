/*
 * Binds the dialog_producto_gestion layout, a ScrollView root with four EditTexts, a Spinner and
 * three Switches, to final fields. inflate builds the tree and passes its root to bind, which
 * checks every child ID in field order before constructing the binding. The class only holds
 * references: it reads no text, parses no price and sets no switch state. A failed lookup throws
 * instead of producing a binding with null fields.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogProductoGestionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText editDescripcion;

  @NonNull
  public final EditText editIngredientes;

  @NonNull
  public final EditText editNombre;

  /**
   * A plain EditText reference. Any conversion of its text to a number happens outside this class.
   */
  @NonNull
  public final EditText editPrecio;

  /**
   * Bound without an adapter, so this class supplies neither entries nor a selection.
   */
  @NonNull
  public final Spinner spinnerCategoria;

  @NonNull
  public final Switch switchPicante;

  @NonNull
  public final Switch switchVegano;

  @NonNull
  public final Switch switchVegetariano;

  /**
   * Reached only from bind, after all eight views were found.
   */
  private DialogProductoGestionBinding(@NonNull ScrollView rootView,
      @NonNull EditText editDescripcion, @NonNull EditText editIngredientes,
      @NonNull EditText editNombre, @NonNull EditText editPrecio, @NonNull Spinner spinnerCategoria,
      @NonNull Switch switchPicante, @NonNull Switch switchVegano, @NonNull Switch switchVegetariano) {
    this.rootView = rootView;
    this.editDescripcion = editDescripcion;
    this.editIngredientes = editIngredientes;
    this.editNombre = editNombre;
    this.editPrecio = editPrecio;
    this.spinnerCategoria = spinnerCategoria;
    this.switchPicante = switchPicante;
    this.switchVegano = switchVegano;
    this.switchVegetariano = switchVegetariano;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProductoGestionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root gets no layout parameters from a container, and the caller must
    // attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProductoGestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the root afterwards keeps the returned view the ScrollView
    // root, which bind casts. With true, the inflater would return parent instead.
    View root = inflater.inflate(R.layout.dialog_producto_gestion, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductoGestionBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null. For example, if switchVegano and
      // switchVegetariano were both absent, the exception would name switchVegano because its ID
      // is in id at the break.
      id = R.id.editDescripcion;
      EditText editDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (editDescripcion == null) {
        break missingId;
      }

      id = R.id.editIngredientes;
      EditText editIngredientes = ViewBindings.findChildViewById(rootView, id);
      if (editIngredientes == null) {
        break missingId;
      }

      id = R.id.editNombre;
      EditText editNombre = ViewBindings.findChildViewById(rootView, id);
      if (editNombre == null) {
        break missingId;
      }

      id = R.id.editPrecio;
      EditText editPrecio = ViewBindings.findChildViewById(rootView, id);
      if (editPrecio == null) {
        break missingId;
      }

      id = R.id.spinnerCategoria;
      Spinner spinnerCategoria = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCategoria == null) {
        break missingId;
      }

      id = R.id.switchPicante;
      Switch switchPicante = ViewBindings.findChildViewById(rootView, id);
      if (switchPicante == null) {
        break missingId;
      }

      id = R.id.switchVegano;
      Switch switchVegano = ViewBindings.findChildViewById(rootView, id);
      if (switchVegano == null) {
        break missingId;
      }

      id = R.id.switchVegetariano;
      Switch switchVegetariano = ViewBindings.findChildViewById(rootView, id);
      if (switchVegetariano == null) {
        break missingId;
      }

      // The ScrollView cast fails with ClassCastException if the layout root is of another type.
      return new DialogProductoGestionBinding((ScrollView) rootView, editDescripcion,
          editIngredientes, editNombre, editPrecio, spinnerCategoria, switchPicante, switchVegano,
          switchVegetariano);
    }
    // Converts the int ID to its resource name so the message names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
