/*
 * Holds typed references to the eight required views of the activity_panel_domiciliario layout
 * under a ScrollView root. Both inflate overloads delegate to bind, and bind alone calls the
 * private constructor, so every instance has passed all eight lookups. After construction the
 * object only exposes getRoot and its final fields.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Any instance has all public fields non-null, since bind throws before construction on the first
 * failed lookup.
 */
public final class ActivityPanelDomiciliarioBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnHistorialPedidos;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final Button btnPedidosPendientes;

  @NonNull
  public final Button btnPerfil;

  @NonNull
  public final Button btnSolicitudes;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textPedidosPendientes;

  @NonNull
  public final TextView textWelcome;

  private ActivityPanelDomiciliarioBinding(@NonNull ScrollView rootView,
      @NonNull Button btnHistorialPedidos, @NonNull Button btnLogout,
      @NonNull Button btnPedidosPendientes, @NonNull Button btnPerfil,
      @NonNull Button btnSolicitudes, @NonNull ProgressBar progressBar,
      @NonNull TextView textPedidosPendientes, @NonNull TextView textWelcome) {
    this.rootView = rootView;
    this.btnHistorialPedidos = btnHistorialPedidos;
    this.btnLogout = btnLogout;
    this.btnPedidosPendientes = btnPedidosPendientes;
    this.btnPerfil = btnPerfil;
    this.btnSolicitudes = btnSolicitudes;
    this.progressBar = progressBar;
    this.textPedidosPendientes = textPedidosPendientes;
    this.textWelcome = textWelcome;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPanelDomiciliarioBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent returns a detached root whose layout parameters are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPanelDomiciliarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the inflated ScrollView rather than
    // parent; parent only provides layout parameters.
    View root = inflater.inflate(R.layout.activity_panel_domiciliario, parent, false);
    // Attaching here keeps the return value the inflated root; parent must be non-null whenever
    // this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPanelDomiciliarioBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    // Lookups run in declaration order and the first null breaks out. If btnPerfil and textWelcome
    // are both missing, three lookups succeed, the fourth breaks, and only btnPerfil is reported.
    missingId: {
      id = R.id.btnHistorialPedidos;
      Button btnHistorialPedidos = ViewBindings.findChildViewById(rootView, id);
      if (btnHistorialPedidos == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnPedidosPendientes;
      Button btnPedidosPendientes = ViewBindings.findChildViewById(rootView, id);
      if (btnPedidosPendientes == null) {
        break missingId;
      }

      id = R.id.btnPerfil;
      Button btnPerfil = ViewBindings.findChildViewById(rootView, id);
      if (btnPerfil == null) {
        break missingId;
      }

      id = R.id.btnSolicitudes;
      Button btnSolicitudes = ViewBindings.findChildViewById(rootView, id);
      if (btnSolicitudes == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textPedidosPendientes;
      TextView textPedidosPendientes = ViewBindings.findChildViewById(rootView, id);
      if (textPedidosPendientes == null) {
        break missingId;
      }

      id = R.id.textWelcome;
      TextView textWelcome = ViewBindings.findChildViewById(rootView, id);
      if (textWelcome == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a ScrollView; five Button arguments
      // share a type, so their order must match the constructor's.
      return new ActivityPanelDomiciliarioBinding((ScrollView) rootView, btnHistorialPedidos,
          btnLogout, btnPedidosPendientes, btnPerfil, btnSolicitudes, progressBar,
          textPedidosPendientes, textWelcome);
    }
    // Only reached via break, so id names the first missing view; getResourceName renders it as,
    // for example, com.example.mesafastfood:id/btnLogout inside the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
