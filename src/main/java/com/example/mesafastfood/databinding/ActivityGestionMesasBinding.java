/*
 * Binds the views of the activity_gestion_mesas layout, rooted at a ScrollView, to typed fields.
 * The inflate overloads inflate that layout and delegate to bind. bind locates the eight required
 * children one by one and either returns a complete binding or throws, naming the first id it
 * could not find.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Only bind can create an instance, since the constructor is private.
 */
public final class ActivityGestionMesasBinding implements ViewBinding {
  /**
   * Exposed through getRoot typed as ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAgregarMesa;

  @NonNull
  public final Button btnGenerarQRApp;

  @NonNull
  public final Button btnGenerarQRMesa;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerMesas;

  /**
   * An android.widget.Spinner selection widget, distinct from the ProgressBar fields.
   */
  @NonNull
  public final Spinner spinnerTipoMesa;

  @NonNull
  public final TextView textRestaurante;

  /**
   * Receives views that bind has already confirmed are present.
   */
  private ActivityGestionMesasBinding(@NonNull ScrollView rootView, @NonNull Button btnAgregarMesa,
      @NonNull Button btnGenerarQRApp, @NonNull Button btnGenerarQRMesa, @NonNull Button btnVolver,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerMesas,
      @NonNull Spinner spinnerTipoMesa, @NonNull TextView textRestaurante) {
    this.rootView = rootView;
    this.btnAgregarMesa = btnAgregarMesa;
    this.btnGenerarQRApp = btnGenerarQRApp;
    this.btnGenerarQRMesa = btnGenerarQRMesa;
    this.btnVolver = btnVolver;
    this.progressBar = progressBar;
    this.recyclerMesas = recyclerMesas;
    this.spinnerTipoMesa = spinnerTipoMesa;
    this.textRestaurante = textRestaurante;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent container, leaving the root detached and without parent layout
   * params.
   */
  @NonNull
  public static ActivityGestionMesasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestionMesasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the ScrollView itself for bind to cast; attaching,
    // if requested, happens afterwards.
    View root = inflater.inflate(R.layout.activity_gestion_mesas, parent, false);
    // parent must not be null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestionMesasBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The label lets each null check jump straight to the exception code with id still set to the
    // lookup that failed.
    missingId: {
      id = R.id.btnAgregarMesa;
      Button btnAgregarMesa = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregarMesa == null) {
        break missingId;
      }

      id = R.id.btnGenerarQRApp;
      Button btnGenerarQRApp = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerarQRApp == null) {
        break missingId;
      }

      id = R.id.btnGenerarQRMesa;
      Button btnGenerarQRMesa = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerarQRMesa == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerMesas;
      RecyclerView recyclerMesas = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMesas == null) {
        break missingId;
      }

      id = R.id.spinnerTipoMesa;
      Spinner spinnerTipoMesa = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTipoMesa == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      // Runs only after all eight lookups succeed; a rootView that is not a ScrollView makes this
      // cast throw ClassCastException.
      return new ActivityGestionMesasBinding((ScrollView) rootView, btnAgregarMesa, btnGenerarQRApp,
          btnGenerarQRMesa, btnVolver, progressBar, recyclerMesas, spinnerTipoMesa, textRestaurante);
    }
    // If spinnerTipoMesa were the first missing view, id would be R.id.spinnerTipoMesa and the
    // message would end with com.example.mesafastfood:id/spinnerTipoMesa.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
