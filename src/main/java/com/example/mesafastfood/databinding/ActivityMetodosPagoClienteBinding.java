/*
 * Binds the activity_metodos_pago_cliente layout: a ScrollView root containing a submit button, a
 * LinearLayout container, a ProgressBar and three text views. The inflate overloads build the view
 * tree, and bind resolves each of those six views by id. It builds the binding when all of them
 * exist and otherwise throws a NullPointerException that names the first missing id.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityMetodosPagoClienteBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnEnviarSolicitud;

  /**
   * A nested LinearLayout found by id, not the root; the root of this layout is the ScrollView in
   * rootView.
   */
  @NonNull
  public final LinearLayout layoutMetodosPago;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textCodigoPedido;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textTotal;

  private ActivityMetodosPagoClienteBinding(@NonNull ScrollView rootView,
      @NonNull Button btnEnviarSolicitud, @NonNull LinearLayout layoutMetodosPago,
      @NonNull ProgressBar progressBar, @NonNull TextView textCodigoPedido,
      @NonNull TextView textRestaurante, @NonNull TextView textTotal) {
    this.rootView = rootView;
    this.btnEnviarSolicitud = btnEnviarSolicitud;
    this.layoutMetodosPago = layoutMetodosPago;
    this.progressBar = progressBar;
    this.textCodigoPedido = textCodigoPedido;
    this.textRestaurante = textRestaurante;
    this.textTotal = textTotal;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMetodosPagoClienteBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMetodosPagoClienteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off during inflation and done afterwards by addView, so a true
    // attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_metodos_pago_cliente, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMetodosPagoClienteBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // The order of the lookups decides which id is reported when several are missing: if
    // layoutMetodosPago and textTotal were both absent, only layoutMetodosPago would be named.
    missingId: {
      id = R.id.btnEnviarSolicitud;
      Button btnEnviarSolicitud = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarSolicitud == null) {
        break missingId;
      }

      id = R.id.layoutMetodosPago;
      // The lookup result is cast to LinearLayout on assignment, so a different view type under
      // this id throws ClassCastException.
      LinearLayout layoutMetodosPago = ViewBindings.findChildViewById(rootView, id);
      if (layoutMetodosPago == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textCodigoPedido;
      TextView textCodigoPedido = ViewBindings.findChildViewById(rootView, id);
      if (textCodigoPedido == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textTotal;
      TextView textTotal = ViewBindings.findChildViewById(rootView, id);
      if (textTotal == null) {
        break missingId;
      }

      // The root is cast to ScrollView only here, after every child has been found.
      return new ActivityMetodosPagoClienteBinding((ScrollView) rootView, btnEnviarSolicitud,
          layoutMetodosPago, progressBar, textCodigoPedido, textRestaurante, textTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName converts the integer id into the view's resource name, which the
    // NullPointerException message carries.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
