/*
 * Inflates the activity_historial_pedidos layout and binds its LinearLayout root to a ListView and
 * a TextView, the two views bind requires. If either ID is missing, bind throws instead of
 * returning a partly filled binding.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityHistorialPedidosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listHistorial;

  @NonNull
  public final TextView textTitle;

  /**
   * Private: instances come only from bind, so listHistorial and textTitle are never null.
   */
  private ActivityHistorialPedidosBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listHistorial, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.listHistorial = listHistorial;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistorialPedidosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistorialPedidosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned root is this layout's LinearLayout even when a
    // parent is given; attachment follows only when requested.
    View root = inflater.inflate(R.layout.activity_historial_pedidos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistorialPedidosBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // listHistorial is checked first, so when both IDs are missing the exception names
      // listHistorial.
      id = R.id.listHistorial;
      ListView listHistorial = ViewBindings.findChildViewById(rootView, id);
      if (listHistorial == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a LinearLayout.
      return new ActivityHistorialPedidosBinding((LinearLayout) rootView, listHistorial, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
