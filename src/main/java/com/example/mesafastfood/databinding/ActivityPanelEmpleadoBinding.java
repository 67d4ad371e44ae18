/*
 * Holds typed references to the five required views of the activity_panel_empleado layout under a
 * LinearLayout root. Both inflate overloads delegate to bind, the only caller of the private
 * constructor, so each instance has found all five views. Afterwards it just returns getRoot and
 * its final fields.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Public fields are non-null on every instance, because bind throws before construction if any
 * lookup fails.
 */
public final class ActivityPanelEmpleadoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerPedidos;

  @NonNull
  public final Spinner spinnerFiltro;

  @NonNull
  public final TextView textNoPedidos;

  @NonNull
  public final TextView textRestaurante;

  private ActivityPanelEmpleadoBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerPedidos,
      @NonNull Spinner spinnerFiltro, @NonNull TextView textNoPedidos,
      @NonNull TextView textRestaurante) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recyclerPedidos = recyclerPedidos;
    this.spinnerFiltro = spinnerFiltro;
    this.textNoPedidos = textNoPedidos;
    this.textRestaurante = textRestaurante;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPanelEmpleadoBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent yields a detached root with no parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPanelEmpleadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the inflated root rather than parent.
    View root = inflater.inflate(R.layout.activity_panel_empleado, parent, false);
    // Attaching is done here instead; parent must be non-null when this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPanelEmpleadoBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerPedidos;
      RecyclerView recyclerPedidos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPedidos == null) {
        break missingId;
      }

      id = R.id.spinnerFiltro;
      // The assignment casts to Spinner; a view of another class under this ID raises a
      // ClassCastException, not the missing-view error.
      Spinner spinnerFiltro = ViewBindings.findChildViewById(rootView, id);
      if (spinnerFiltro == null) {
        break missingId;
      }

      id = R.id.textNoPedidos;
      TextView textNoPedidos = ViewBindings.findChildViewById(rootView, id);
      if (textNoPedidos == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a LinearLayout, matching getRoot's
      // return type.
      return new ActivityPanelEmpleadoBinding((LinearLayout) rootView, progressBar, recyclerPedidos,
          spinnerFiltro, textNoPedidos, textRestaurante);
    }
    // Only reached through a break, so id names the first missing view; with recyclerPedidos
    // absent, the second lookup breaks and the message shows a name like
    // com.example.mesafastfood:id/recyclerPedidos.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
