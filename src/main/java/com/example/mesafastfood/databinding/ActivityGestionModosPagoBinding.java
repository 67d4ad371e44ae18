/*
 * Inflates the activity_gestion_modos_pago layout and exposes its ScrollView root and ten child
 * views as final, non-null fields. inflate creates the view tree and hands it to bind, which looks
 * up each ID in order and either returns a fully filled binding or throws, naming the first ID it
 * could not find.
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

public final class ActivityGestionModosPagoBinding implements ViewBinding {
  /**
   * Private so the root is reached through getRoot, and typed as ScrollView to match the cast in
   * bind.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnForzarVerificacion;

  @NonNull
  public final Button btnVerEstadisticas;

  @NonNull
  public final Button btnVerTransiciones;

  /**
   * bind requires this container like every other view, so a layout lacking this ID fails at bind
   * time, not when the field is first used.
   */
  @NonNull
  public final LinearLayout layoutModos;

  @NonNull
  public final ProgressBar progressTope;

  @NonNull
  public final TextView textDeudaPendiente;

  @NonNull
  public final TextView textDiasVencidos;

  @NonNull
  public final TextView textEstadoActual;

  @NonNull
  public final TextView textPropinasAcumuladas;

  @NonNull
  public final TextView textTopeMensual;

  /**
   * Reached only from bind after all ten lookups succeed, so no argument can be null.
   */
  private ActivityGestionModosPagoBinding(@NonNull ScrollView rootView,
      @NonNull Button btnForzarVerificacion, @NonNull Button btnVerEstadisticas,
      @NonNull Button btnVerTransiciones, @NonNull LinearLayout layoutModos,
      @NonNull ProgressBar progressTope, @NonNull TextView textDeudaPendiente,
      @NonNull TextView textDiasVencidos, @NonNull TextView textEstadoActual,
      @NonNull TextView textPropinasAcumuladas, @NonNull TextView textTopeMensual) {
    this.rootView = rootView;
    this.btnForzarVerificacion = btnForzarVerificacion;
    this.btnVerEstadisticas = btnVerEstadisticas;
    this.btnVerTransiciones = btnVerTransiciones;
    this.layoutModos = layoutModos;
    this.progressTope = progressTope;
    this.textDeudaPendiente = textDeudaPendiente;
    this.textDiasVencidos = textDiasVencidos;
    this.textEstadoActual = textEstadoActual;
    this.textPropinasAcumuladas = textPropinasAcumuladas;
    this.textTopeMensual = textTopeMensual;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience overload that inflates detached; the caller must add getRoot() to a window or
   * parent itself.
   */
  @NonNull
  public static ActivityGestionModosPagoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestionModosPagoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false here keeps inflate returning the layout root; attachment, if wanted, is done by
    // addView below.
    View root = inflater.inflate(R.layout.activity_gestion_modos_pago, parent, false);
    // A null parent with attachToParent true ends in a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestionModosPagoBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // Each lookup that fails breaks out with id set to that lookup's ID, so the views after it are
    // never searched.
    missingId: {
      id = R.id.btnForzarVerificacion;
      Button btnForzarVerificacion = ViewBindings.findChildViewById(rootView, id);
      if (btnForzarVerificacion == null) {
        break missingId;
      }

      id = R.id.btnVerEstadisticas;
      Button btnVerEstadisticas = ViewBindings.findChildViewById(rootView, id);
      if (btnVerEstadisticas == null) {
        break missingId;
      }

      id = R.id.btnVerTransiciones;
      Button btnVerTransiciones = ViewBindings.findChildViewById(rootView, id);
      if (btnVerTransiciones == null) {
        break missingId;
      }

      id = R.id.layoutModos;
      LinearLayout layoutModos = ViewBindings.findChildViewById(rootView, id);
      if (layoutModos == null) {
        break missingId;
      }

      id = R.id.progressTope;
      ProgressBar progressTope = ViewBindings.findChildViewById(rootView, id);
      if (progressTope == null) {
        break missingId;
      }

      id = R.id.textDeudaPendiente;
      TextView textDeudaPendiente = ViewBindings.findChildViewById(rootView, id);
      if (textDeudaPendiente == null) {
        break missingId;
      }

      id = R.id.textDiasVencidos;
      TextView textDiasVencidos = ViewBindings.findChildViewById(rootView, id);
      if (textDiasVencidos == null) {
        break missingId;
      }

      id = R.id.textEstadoActual;
      TextView textEstadoActual = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoActual == null) {
        break missingId;
      }

      id = R.id.textPropinasAcumuladas;
      TextView textPropinasAcumuladas = ViewBindings.findChildViewById(rootView, id);
      if (textPropinasAcumuladas == null) {
        break missingId;
      }

      id = R.id.textTopeMensual;
      TextView textTopeMensual = ViewBindings.findChildViewById(rootView, id);
      if (textTopeMensual == null) {
        break missingId;
      }

      // Casting to ScrollView requires that the view passed to bind is the layout's root
      // ScrollView itself, not a child or a wrapper around it.
      return new ActivityGestionModosPagoBinding((ScrollView) rootView, btnForzarVerificacion,
          btnVerEstadisticas, btnVerTransiciones, layoutModos, progressTope, textDeudaPendiente,
          textDiasVencidos, textEstadoActual, textPropinasAcumuladas, textTopeMensual);
    }
    // Runs only on the failure path; getResourceName gives the full package:id/entry name instead
    // of the raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
