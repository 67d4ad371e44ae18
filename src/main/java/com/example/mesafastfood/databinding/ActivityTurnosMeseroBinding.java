/*
 * Gives typed access to the views of the activity_turnos_mesero layout: a LinearLayout root, four
 * buttons, a progress bar, a RecyclerView and two text views. Callers get an instance from an
 * inflate overload or from bind. The one-argument inflate delegates to the three-argument one,
 * which inflates the layout, optionally attaches it and then calls bind. bind checks the eight
 * children in a fixed order and builds the holder only if all are present, so every public field
 * is non-null once construction succeeds.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityTurnosMeseroBinding implements ViewBinding {
  /**
   * The inflated root, exposed through getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAgregarDisponibilidad;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnFinalizarTurno;

  @NonNull
  public final Button btnIniciarTurno;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewTurnos;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textTurnoActual;

  /**
   * Private and reached only from bind, after each argument has been checked for null there.
   */
  private ActivityTurnosMeseroBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAgregarDisponibilidad, @NonNull Button btnBack,
      @NonNull Button btnFinalizarTurno, @NonNull Button btnIniciarTurno,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewTurnos,
      @NonNull TextView textEmpty, @NonNull TextView textTurnoActual) {
    this.rootView = rootView;
    this.btnAgregarDisponibilidad = btnAgregarDisponibilidad;
    this.btnBack = btnBack;
    this.btnFinalizarTurno = btnFinalizarTurno;
    this.btnIniciarTurno = btnIniciarTurno;
    this.progressBar = progressBar;
    this.recyclerViewTurnos = recyclerViewTurnos;
    this.textEmpty = textEmpty;
    this.textTurnoActual = textTurnoActual;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTurnosMeseroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTurnosMeseroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; attaching happens only through the
    // explicit addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_turnos_mesero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTurnosMeseroBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order: btnAgregarDisponibilidad, btnBack, btnFinalizarTurno,
    // btnIniciarTurno, progressBar, recyclerViewTurnos, textEmpty, textTurnoActual. The first one
    // that returns null stops the rest.
    missingId: {
      id = R.id.btnAgregarDisponibilidad;
      Button btnAgregarDisponibilidad = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregarDisponibilidad == null) {
        break missingId;
      }

      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnFinalizarTurno;
      Button btnFinalizarTurno = ViewBindings.findChildViewById(rootView, id);
      if (btnFinalizarTurno == null) {
        break missingId;
      }

      id = R.id.btnIniciarTurno;
      Button btnIniciarTurno = ViewBindings.findChildViewById(rootView, id);
      if (btnIniciarTurno == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewTurnos;
      RecyclerView recyclerViewTurnos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTurnos == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      id = R.id.textTurnoActual;
      TextView textTurnoActual = ViewBindings.findChildViewById(rootView, id);
      if (textTurnoActual == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a LinearLayout, even
      // when all children were found.
      return new ActivityTurnosMeseroBinding((LinearLayout) rootView, btnAgregarDisponibilidad,
          btnBack, btnFinalizarTurno, btnIniciarTurno, progressBar, recyclerViewTurnos, textEmpty,
          textTurnoActual);
    }
    // Example: if the first three buttons are found but btnIniciarTurno is not, the break leaves
    // id equal to R.id.btnIniciarTurno, and the message ends with package:id/btnIniciarTurno.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
