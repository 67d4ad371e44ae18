/*
 * Binds the order tracking layout, giving typed access to its back button and two text views.
 * inflate inflates R.layout.activity_seguimiento_pedidos and passes the root to bind, which finds
 * the three children by id and throws if any is absent. The root is a LinearLayout, returned by
 * getRoot.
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

public final class ActivitySeguimientoPedidosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Final like the other view fields, all of them set once by the private constructor.
   */
  @NonNull
  public final Button btnVolver;

  @NonNull
  public final TextView textDetalle;

  @NonNull
  public final TextView textTitulo;

  private ActivitySeguimientoPedidosBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnVolver, @NonNull TextView textDetalle, @NonNull TextView textTitulo) {
    this.rootView = rootView;
    this.btnVolver = btnVolver;
    this.textDetalle = textDetalle;
    this.textTitulo = textTitulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySeguimientoPedidosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Does not attach during inflation; when attachToParent is true it calls addView itself, which
   * needs a non-null parent, and bind always gets the layout root.
   */
  @NonNull
  public static ActivitySeguimientoPedidosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_seguimiento_pedidos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Root must be a LinearLayout for the cast below. The three lookups stop at the first missing
   * id, and the loop-free labeled block leaves that id in place for the error message.
   */
  @NonNull
  public static ActivitySeguimientoPedidosBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.textDetalle;
      TextView textDetalle = ViewBindings.findChildViewById(rootView, id);
      if (textDetalle == null) {
        break missingId;
      }

      id = R.id.textTitulo;
      TextView textTitulo = ViewBindings.findChildViewById(rootView, id);
      if (textTitulo == null) {
        break missingId;
      }

      return new ActivitySeguimientoPedidosBinding((LinearLayout) rootView, btnVolver, textDetalle,
          textTitulo);
    }
    // Turns the failed id into a readable name like com.example.mesafastfood:id/textTitulo for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
