/*
 * Gives typed access to the activity_domiciliario layout: five buttons, a ListView, a progress bar
 * and two labels under a ScrollView root. The inflate overloads inflate the layout and call bind,
 * which finds each of the nine required views below the root, throws with the missing id's name on
 * the first failure, and otherwise builds one instance whose final fields never change.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Only bind creates instances, and it does so only after every view is found, so no field is ever
 * null.
 */
public final class ActivityDomiciliarioBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnActualizarUbicacion;

  @NonNull
  public final Button btnConfirmarPedido;

  @NonNull
  public final Button btnEnCamino;

  @NonNull
  public final Button btnEntregado;

  @NonNull
  public final Button btnLlegando;

  @NonNull
  public final ListView listPedidos;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textPedidosActivos;

  /**
   * Private so that the all-found check in bind cannot be bypassed.
   */
  private ActivityDomiciliarioBinding(@NonNull ScrollView rootView,
      @NonNull Button btnActualizarUbicacion, @NonNull Button btnConfirmarPedido,
      @NonNull Button btnEnCamino, @NonNull Button btnEntregado, @NonNull Button btnLlegando,
      @NonNull ListView listPedidos, @NonNull ProgressBar progressBar,
      @NonNull TextView textEstado, @NonNull TextView textPedidosActivos) {
    this.rootView = rootView;
    this.btnActualizarUbicacion = btnActualizarUbicacion;
    this.btnConfirmarPedido = btnConfirmarPedido;
    this.btnEnCamino = btnEnCamino;
    this.btnEntregado = btnEntregado;
    this.btnLlegando = btnLlegando;
    this.listPedidos = listPedidos;
    this.progressBar = progressBar;
    this.textEstado = textEstado;
    this.textPedidosActivos = textPedidosActivos;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView given to bind; place this view on screen so the fields match what is
    // shown.
    return rootView;
  }

  @NonNull
  public static ActivityDomiciliarioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDomiciliarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout parameters; false keeps the returned view as the layout
    // root, and attaching happens below when requested.
    View root = inflater.inflate(R.layout.activity_domiciliario, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the nine ids in field order; if listPedidos and textEstado are both absent, the error
   * names listPedidos, the earlier check.
   */
  @NonNull
  public static ActivityDomiciliarioBinding bind(@NonNull View rootView) {
    // When a view is missing, id keeps the id that was not found.
    int id;
    missingId: {
      id = R.id.btnActualizarUbicacion;
      // Null here means no view below rootView has this id, and the break skips straight to the
      // throw.
      Button btnActualizarUbicacion = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizarUbicacion == null) {
        break missingId;
      }

      id = R.id.btnConfirmarPedido;
      Button btnConfirmarPedido = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarPedido == null) {
        break missingId;
      }

      id = R.id.btnEnCamino;
      Button btnEnCamino = ViewBindings.findChildViewById(rootView, id);
      if (btnEnCamino == null) {
        break missingId;
      }

      id = R.id.btnEntregado;
      Button btnEntregado = ViewBindings.findChildViewById(rootView, id);
      if (btnEntregado == null) {
        break missingId;
      }

      id = R.id.btnLlegando;
      Button btnLlegando = ViewBindings.findChildViewById(rootView, id);
      if (btnLlegando == null) {
        break missingId;
      }

      id = R.id.listPedidos;
      ListView listPedidos = ViewBindings.findChildViewById(rootView, id);
      if (listPedidos == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textPedidosActivos;
      TextView textPedidosActivos = ViewBindings.findChildViewById(rootView, id);
      if (textPedidosActivos == null) {
        break missingId;
      }

      // The ScrollView cast fails with ClassCastException if the layout's top element is any other
      // type.
      return new ActivityDomiciliarioBinding((ScrollView) rootView, btnActualizarUbicacion,
          btnConfirmarPedido, btnEnCamino, btnEntregado, btnLlegando, listPedidos, progressBar,
          textEstado, textPedidosActivos);
    }
    // Converts the id into a package:id/name string such as
    // com.example.mesafastfood:id/btnLlegando, so the error message names the view instead of
    // giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
