/*
 * Holds typed references to the views of the activity_main layout, so callers reach its buttons
 * and text views without looking them up by id. Either inflate overload builds the view tree and
 * hands its root to bind. bind resolves every required child in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. Otherwise it passes all the references
 * to the private constructor. Because that constructor is private and every field is final,
 * instances come only from bind and do not change afterwards.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Typed as LinearLayout so getRoot can narrow its return type from View; bind casts the root to
   * this type, so a layout whose top element is something else fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBuscarPlato;

  @NonNull
  public final MaterialButton btnLogout;

  @NonNull
  public final MaterialButton btnNotificaciones;

  @NonNull
  public final MaterialButton btnProbarNotificaciones;

  @NonNull
  public final MaterialButton btnProfile;

  @NonNull
  public final MaterialButton btnProgresoTurnos;

  @NonNull
  public final MaterialButton btnPropinaVoluntaria;

  @NonNull
  public final MaterialButton btnRegistrarRestaurante;

  @NonNull
  public final MaterialButton btnRestaurantesCercanos;

  @NonNull
  public final MaterialButton btnScanQr;

  @NonNull
  public final MaterialButton btnViewLogs;

  /**
   * Unlike the other views, bind does not search for this one: it is rootView itself, so main and
   * getRoot() return the same object.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final TextView textContadorPedidos;

  @NonNull
  public final TextView textCredito;

  @NonNull
  public final TextView textWelcome;

  @NonNull
  public final TextView tvMesa;

  @NonNull
  public final TextView tvTitle;

  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnBuscarPlato, @NonNull MaterialButton btnLogout,
      @NonNull MaterialButton btnNotificaciones, @NonNull MaterialButton btnProbarNotificaciones,
      @NonNull MaterialButton btnProfile, @NonNull MaterialButton btnProgresoTurnos,
      @NonNull MaterialButton btnPropinaVoluntaria,
      @NonNull MaterialButton btnRegistrarRestaurante,
      @NonNull MaterialButton btnRestaurantesCercanos, @NonNull MaterialButton btnScanQr,
      @NonNull MaterialButton btnViewLogs, @NonNull LinearLayout main,
      @NonNull TextView textContadorPedidos, @NonNull TextView textCredito,
      @NonNull TextView textWelcome, @NonNull TextView tvMesa, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBuscarPlato = btnBuscarPlato;
    this.btnLogout = btnLogout;
    this.btnNotificaciones = btnNotificaciones;
    this.btnProbarNotificaciones = btnProbarNotificaciones;
    this.btnProfile = btnProfile;
    this.btnProgresoTurnos = btnProgresoTurnos;
    this.btnPropinaVoluntaria = btnPropinaVoluntaria;
    this.btnRegistrarRestaurante = btnRegistrarRestaurante;
    this.btnRestaurantesCercanos = btnRestaurantesCercanos;
    this.btnScanQr = btnScanQr;
    this.btnViewLogs = btnViewLogs;
    this.main = main;
    this.textContadorPedidos = textContadorPedidos;
    this.textCredito = textCredito;
    this.textWelcome = textWelcome;
    this.tvMesa = tvMesa;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; parent only lets it build layout params for the root, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // With attachToParent true, parent must be non-null, or addView on null throws
    // NullPointerException; the root is added before bind runs, so it stays in parent even if bind
    // then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Example: if btnLogout is absent, btnBuscarPlato resolves, id becomes R.id.btnLogout and the
    // break skips the return, so only btnLogout is reported even if later views are missing too.
    missingId: {
      id = R.id.btnBuscarPlato;
      // The generic lookup result is cast to the local's type, so a view with this id but another
      // class throws ClassCastException instead of being reported as missing.
      MaterialButton btnBuscarPlato = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscarPlato == null) {
        break missingId;
      }

      id = R.id.btnLogout;
      MaterialButton btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      id = R.id.btnNotificaciones;
      MaterialButton btnNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (btnNotificaciones == null) {
        break missingId;
      }

      id = R.id.btnProbarNotificaciones;
      MaterialButton btnProbarNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (btnProbarNotificaciones == null) {
        break missingId;
      }

      id = R.id.btnProfile;
      MaterialButton btnProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnProfile == null) {
        break missingId;
      }

      id = R.id.btnProgresoTurnos;
      MaterialButton btnProgresoTurnos = ViewBindings.findChildViewById(rootView, id);
      if (btnProgresoTurnos == null) {
        break missingId;
      }

      id = R.id.btnPropinaVoluntaria;
      MaterialButton btnPropinaVoluntaria = ViewBindings.findChildViewById(rootView, id);
      if (btnPropinaVoluntaria == null) {
        break missingId;
      }

      id = R.id.btnRegistrarRestaurante;
      MaterialButton btnRegistrarRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistrarRestaurante == null) {
        break missingId;
      }

      id = R.id.btnRestaurantesCercanos;
      MaterialButton btnRestaurantesCercanos = ViewBindings.findChildViewById(rootView, id);
      if (btnRestaurantesCercanos == null) {
        break missingId;
      }

      id = R.id.btnScanQr;
      MaterialButton btnScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      id = R.id.btnViewLogs;
      MaterialButton btnViewLogs = ViewBindings.findChildViewById(rootView, id);
      if (btnViewLogs == null) {
        break missingId;
      }

      // Taken by cast before the text view lookups, so a root that is not a LinearLayout throws
      // here while those views are still unchecked.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.textContadorPedidos;
      TextView textContadorPedidos = ViewBindings.findChildViewById(rootView, id);
      if (textContadorPedidos == null) {
        break missingId;
      }

      id = R.id.textCredito;
      TextView textCredito = ViewBindings.findChildViewById(rootView, id);
      if (textCredito == null) {
        break missingId;
      }

      id = R.id.textWelcome;
      TextView textWelcome = ViewBindings.findChildViewById(rootView, id);
      if (textWelcome == null) {
        break missingId;
      }

      id = R.id.tvMesa;
      TextView tvMesa = ViewBindings.findChildViewById(rootView, id);
      if (tvMesa == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order; many neighbouring parameters
      // share a type, so a swap would still compile and bind the wrong views.
      return new ActivityMainBinding((LinearLayout) rootView, btnBuscarPlato, btnLogout,
          btnNotificaciones, btnProbarNotificaciones, btnProfile, btnProgresoTurnos,
          btnPropinaVoluntaria, btnRegistrarRestaurante, btnRestaurantesCercanos, btnScanQr,
          btnViewLogs, main, textContadorPedidos, textCredito, textWelcome, tvMesa, tvTitle);
    }
    // getResourceName turns the numeric id into its package:id/entry name, such as
    // com.example.mesafastfood:id/btnLogout, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers only ever get a binding with every
    // reference filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
