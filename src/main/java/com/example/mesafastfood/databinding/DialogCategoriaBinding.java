/*
 * Binds the dialog_categoria layout, a ScrollView root with two EditTexts and a NumberPicker. The
 * inflate overloads create the views and pass the root to bind. bind finds editDescripcion,
 * editNombre and numberOrden in that order and returns the holder only when all three are present;
 * otherwise it throws, naming the first missing id.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogCategoriaBinding implements ViewBinding {
  /**
   * The ScrollView root, returned by getRoot; bind casts the given view to this type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText editDescripcion;

  @NonNull
  public final EditText editNombre;

  @NonNull
  public final NumberPicker numberOrden;

  private DialogCategoriaBinding(@NonNull ScrollView rootView, @NonNull EditText editDescripcion,
      @NonNull EditText editNombre, @NonNull NumberPicker numberOrden) {
    this.rootView = rootView;
    this.editDescripcion = editDescripcion;
    this.editNombre = editNombre;
    this.numberOrden = numberOrden;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCategoriaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCategoriaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_categoria, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCategoriaBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so a break from this block leaves the id that was not found
    // ready for the error message.
    missingId: {
      id = R.id.editDescripcion;
      EditText editDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (editDescripcion == null) {
        break missingId;
      }

      id = R.id.editNombre;
      EditText editNombre = ViewBindings.findChildViewById(rootView, id);
      if (editNombre == null) {
        break missingId;
      }

      id = R.id.numberOrden;
      NumberPicker numberOrden = ViewBindings.findChildViewById(rootView, id);
      if (numberOrden == null) {
        break missingId;
      }

      return new DialogCategoriaBinding((ScrollView) rootView, editDescripcion, editNombre,
          numberOrden);
    }
    // Example: if only numberOrden is absent, id is R.id.numberOrden and the message ends with
    // package:id/numberOrden.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
