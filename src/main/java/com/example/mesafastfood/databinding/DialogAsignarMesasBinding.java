/*
 * Binds the dialog_asignar_mesas layout, a LinearLayout root holding a single ListView. bind
 * returns the holder when listViewMesas is found under the root and otherwise throws a
 * NullPointerException that names the id.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogAsignarMesasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewMesas;

  private DialogAsignarMesasBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewMesas) {
    this.rootView = rootView;
    this.listViewMesas = listViewMesas;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAsignarMesasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAsignarMesasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_asignar_mesas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAsignarMesasBinding bind(@NonNull View rootView) {
    int id;
    // With one required child, the break can only come from the listViewMesas lookup, so the error
    // message always names that id.
    missingId: {
      id = R.id.listViewMesas;
      ListView listViewMesas = ViewBindings.findChildViewById(rootView, id);
      if (listViewMesas == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise the cast throws ClassCastException.
      return new DialogAsignarMesasBinding((LinearLayout) rootView, listViewMesas);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
