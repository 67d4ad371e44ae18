/*
 * Binds the dialog_propina_voluntaria layout, an EditText and a TextView under a LinearLayout
 * root, to final fields. The inflate overloads create the tree and pass its root to bind, which
 * finds both children in order before constructing the binding. The child IDs match those used by
 * DialogPropinaBinding, but each lookup searches only beneath the root it is given, so the two
 * bindings never reach each other's views.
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

public final class DialogPropinaVoluntariaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editPropina;

  @NonNull
  public final TextView textInfoPropina;

  /**
   * Private, so each instance comes from bind with both views already found.
   */
  private DialogPropinaVoluntariaBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editPropina, @NonNull TextView textInfoPropina) {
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
  public static DialogPropinaVoluntariaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPropinaVoluntariaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view the LinearLayout root rather than parent, which
    // is what bind casts.
    View root = inflater.inflate(R.layout.dialog_propina_voluntaria, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPropinaVoluntariaBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // First lookup. If it fails, id stays R.id.editPropina, and that is the ID the exception
      // reports even if textInfoPropina is absent too.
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

      // Requires the root to be a LinearLayout, otherwise ClassCastException is thrown.
      return new DialogPropinaVoluntariaBinding((LinearLayout) rootView, editPropina,
          textInfoPropina);
    }
    // Only a break reaches this line, so id is the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
