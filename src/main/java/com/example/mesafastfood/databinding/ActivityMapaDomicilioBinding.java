/*
 * Gives typed access to the views of the activity_mapa_domicilio layout: two buttons, a MapView
 * and six text views under a LinearLayout root. The inflate overloads create the tree and pass its
 * root to bind. bind resolves each required view in a fixed order and throws a
 * NullPointerException naming the first one not found. Otherwise it hands them all to the private
 * constructor, and because the fields are final and set only there, a binding keeps the references
 * it was built with.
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
import com.google.android.gms.maps.MapView;

public final class ActivityMapaDomicilioBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout; it is the view passed to bind, cast when the binding is
   * built.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActualizarMapa;

  @NonNull
  public final Button btnVolver;

  /**
   * Only the view reference is held here; nothing in this class calls any MapView method.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView textEstadoEntrega;

  @NonNull
  public final TextView textInfoPedido;

  @NonNull
  public final TextView textTiempoEstimado;

  @NonNull
  public final TextView textTituloPedido;

  @NonNull
  public final TextView textUbicacionCliente;

  @NonNull
  public final TextView textUbicacionDomiciliario;

  private ActivityMapaDomicilioBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnActualizarMapa, @NonNull Button btnVolver, @NonNull MapView mapView,
      @NonNull TextView textEstadoEntrega, @NonNull TextView textInfoPedido,
      @NonNull TextView textTiempoEstimado, @NonNull TextView textTituloPedido,
      @NonNull TextView textUbicacionCliente, @NonNull TextView textUbicacionDomiciliario) {
    this.rootView = rootView;
    this.btnActualizarMapa = btnActualizarMapa;
    this.btnVolver = btnVolver;
    this.mapView = mapView;
    this.textEstadoEntrega = textEstadoEntrega;
    this.textInfoPedido = textInfoPedido;
    this.textTiempoEstimado = textTiempoEstimado;
    this.textTituloPedido = textTituloPedido;
    this.textUbicacionCliente = textUbicacionCliente;
    this.textUbicacionDomiciliario = textUbicacionDomiciliario;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapaDomicilioBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attach, so the root gets no parent layout params and
    // must be added by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapaDomicilioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the view is added explicitly below and only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_mapa_domicilio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapaDomicilioBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Every check in this block jumps to the same exit, and id is reassigned just before each
    // lookup, so the exit knows which view failed. If mapView were missing, id would hold
    // R.id.mapView and the two buttons before it would already have resolved.
    missingId: {
      id = R.id.btnActualizarMapa;
      Button btnActualizarMapa = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizarMapa == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.mapView;
      // A view with this id that is not a MapView fails the implicit cast here with
      // ClassCastException, not with the missing-view error.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.textEstadoEntrega;
      TextView textEstadoEntrega = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoEntrega == null) {
        break missingId;
      }

      id = R.id.textInfoPedido;
      TextView textInfoPedido = ViewBindings.findChildViewById(rootView, id);
      if (textInfoPedido == null) {
        break missingId;
      }

      id = R.id.textTiempoEstimado;
      TextView textTiempoEstimado = ViewBindings.findChildViewById(rootView, id);
      if (textTiempoEstimado == null) {
        break missingId;
      }

      id = R.id.textTituloPedido;
      TextView textTituloPedido = ViewBindings.findChildViewById(rootView, id);
      if (textTituloPedido == null) {
        break missingId;
      }

      id = R.id.textUbicacionCliente;
      TextView textUbicacionCliente = ViewBindings.findChildViewById(rootView, id);
      if (textUbicacionCliente == null) {
        break missingId;
      }

      id = R.id.textUbicacionDomiciliario;
      TextView textUbicacionDomiciliario = ViewBindings.findChildViewById(rootView, id);
      if (textUbicacionDomiciliario == null) {
        break missingId;
      }

      // The root cast happens only after all nine lookups succeed, so a wrongly typed root is
      // reported only once the children are all present.
      return new ActivityMapaDomicilioBinding((LinearLayout) rootView, btnActualizarMapa,
          btnVolver, mapView, textEstadoEntrega, textInfoPedido, textTiempoEstimado,
          textTituloPedido, textUbicacionCliente, textUbicacionDomiciliario);
    }
    // Reached only by a break; the id is turned into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
