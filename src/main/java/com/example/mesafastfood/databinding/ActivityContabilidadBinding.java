/*
 * Holds typed references to the views of the activity_contabilidad layout, so callers can use
 * fields instead of repeated findViewById lookups. Both inflate methods inflate the layout and
 * pass its root to bind. bind looks up every required child by id, throws at the first one that is
 * absent, and otherwise builds one instance through the private constructor. The root must be a
 * ScrollView, because bind casts it and getRoot returns it with that type. Every field is final
 * and set once, so an instance keeps pointing at the views it was bound to.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Instances come only from bind, so every public field is non-null once an object is returned; a
 * partly bound instance cannot exist.
 */
public final class ActivityContabilidadBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, as the ViewBinding interface requires; it is the
   * same object that was passed to bind, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnActualizar;

  @NonNull
  public final Button btnBuscar;

  @NonNull
  public final Button btnEnviarPropinas;

  @NonNull
  public final Button btnHoy;

  @NonNull
  public final Button btnMes;

  @NonNull
  public final Button btnSemana;

  @NonNull
  public final Button btnVerDistribuciones;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final EditText editFechaFin;

  @NonNull
  public final EditText editFechaInicio;

  @NonNull
  public final LinearLayout linearLayoutBotonesDinamicos;

  /**
   * Bound to the view whose id is main_layout; the field name drops the underscore, so search the
   * layout for main_layout, not mainLayout.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TextView textEstadoModoPago;

  @NonNull
  public final TextView textEstadoPropinas;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textFechaCorte;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textTotalGastos;

  @NonNull
  public final TextView textTotalIngresos;

  @NonNull
  public final TextView textTotalPropinas;

  @NonNull
  public final TextView textUtilidad;

  private ActivityContabilidadBinding(@NonNull ScrollView rootView, @NonNull Button btnActualizar,
      @NonNull Button btnBuscar, @NonNull Button btnEnviarPropinas, @NonNull Button btnHoy,
      @NonNull Button btnMes, @NonNull Button btnSemana, @NonNull Button btnVerDistribuciones,
      @NonNull Button btnVolver, @NonNull EditText editFechaFin, @NonNull EditText editFechaInicio,
      @NonNull LinearLayout linearLayoutBotonesDinamicos, @NonNull LinearLayout mainLayout,
      @NonNull ProgressBar progressBar, @NonNull TableLayout tableLayout,
      @NonNull TextView textEstadoModoPago, @NonNull TextView textEstadoPropinas,
      @NonNull TextView textFecha, @NonNull TextView textFechaCorte,
      @NonNull TextView textRestaurante, @NonNull TextView textTotalGastos,
      @NonNull TextView textTotalIngresos, @NonNull TextView textTotalPropinas,
      @NonNull TextView textUtilidad) {
    this.rootView = rootView;
    this.btnActualizar = btnActualizar;
    this.btnBuscar = btnBuscar;
    this.btnEnviarPropinas = btnEnviarPropinas;
    this.btnHoy = btnHoy;
    this.btnMes = btnMes;
    this.btnSemana = btnSemana;
    this.btnVerDistribuciones = btnVerDistribuciones;
    this.btnVolver = btnVolver;
    this.editFechaFin = editFechaFin;
    this.editFechaInicio = editFechaInicio;
    this.linearLayoutBotonesDinamicos = linearLayoutBotonesDinamicos;
    this.mainLayout = mainLayout;
    this.progressBar = progressBar;
    this.tableLayout = tableLayout;
    this.textEstadoModoPago = textEstadoModoPago;
    this.textEstadoPropinas = textEstadoPropinas;
    this.textFecha = textFecha;
    this.textFechaCorte = textFechaCorte;
    this.textRestaurante = textRestaurante;
    this.textTotalGastos = textTotalGastos;
    this.textTotalIngresos = textTotalIngresos;
    this.textTotalPropinas = textTotalPropinas;
    this.textUtilidad = textUtilidad;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView given to bind; add this view to the screen, not a fresh inflation, or
    // the fields will point at views that are never shown.
    return rootView;
  }

  @NonNull
  public static ActivityContabilidadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is detached and the caller must add it to a
    // window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContabilidadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters that fit it; false keeps
    // inflate returning the layout's own root rather than the parent, and attaching is left to the
    // next step.
    View root = inflater.inflate(R.layout.activity_contabilidad, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds every id below, whether freshly inflated or already shown.
   * The checks run in field order and the first absent id ends them, so if btnHoy and textUtilidad
   * are both missing, only btnHoy is reported.
   */
  @NonNull
  public static ActivityContabilidadBinding bind(@NonNull View rootView) {
    // When a view is missing, id keeps the id that was not found.
    int id;
    // Each break jumps past the return to the throw below, so the constructor is reached only
    // after all 23 lookups succeed.
    missingId: {
      id = R.id.btnActualizar;
      // findChildViewById searches below rootView and returns null when the id is absent; a view
      // of another class under this id fails with ClassCastException on this assignment rather
      // than taking the null path.
      Button btnActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar == null) {
        break missingId;
      }

      id = R.id.btnBuscar;
      Button btnBuscar = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscar == null) {
        break missingId;
      }

      id = R.id.btnEnviarPropinas;
      Button btnEnviarPropinas = ViewBindings.findChildViewById(rootView, id);
      if (btnEnviarPropinas == null) {
        break missingId;
      }

      id = R.id.btnHoy;
      Button btnHoy = ViewBindings.findChildViewById(rootView, id);
      if (btnHoy == null) {
        break missingId;
      }

      id = R.id.btnMes;
      Button btnMes = ViewBindings.findChildViewById(rootView, id);
      if (btnMes == null) {
        break missingId;
      }

      id = R.id.btnSemana;
      Button btnSemana = ViewBindings.findChildViewById(rootView, id);
      if (btnSemana == null) {
        break missingId;
      }

      id = R.id.btnVerDistribuciones;
      Button btnVerDistribuciones = ViewBindings.findChildViewById(rootView, id);
      if (btnVerDistribuciones == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.editFechaFin;
      EditText editFechaFin = ViewBindings.findChildViewById(rootView, id);
      if (editFechaFin == null) {
        break missingId;
      }

      id = R.id.editFechaInicio;
      EditText editFechaInicio = ViewBindings.findChildViewById(rootView, id);
      if (editFechaInicio == null) {
        break missingId;
      }

      id = R.id.linearLayoutBotonesDinamicos;
      LinearLayout linearLayoutBotonesDinamicos = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBotonesDinamicos == null) {
        break missingId;
      }

      // The resource id keeps its underscore here while the local variable and field use
      // mainLayout.
      id = R.id.main_layout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.textEstadoModoPago;
      TextView textEstadoModoPago = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoModoPago == null) {
        break missingId;
      }

      id = R.id.textEstadoPropinas;
      TextView textEstadoPropinas = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoPropinas == null) {
        break missingId;
      }

      id = R.id.textFecha;
      TextView textFecha = ViewBindings.findChildViewById(rootView, id);
      if (textFecha == null) {
        break missingId;
      }

      id = R.id.textFechaCorte;
      TextView textFechaCorte = ViewBindings.findChildViewById(rootView, id);
      if (textFechaCorte == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textTotalGastos;
      TextView textTotalGastos = ViewBindings.findChildViewById(rootView, id);
      if (textTotalGastos == null) {
        break missingId;
      }

      id = R.id.textTotalIngresos;
      TextView textTotalIngresos = ViewBindings.findChildViewById(rootView, id);
      if (textTotalIngresos == null) {
        break missingId;
      }

      id = R.id.textTotalPropinas;
      TextView textTotalPropinas = ViewBindings.findChildViewById(rootView, id);
      if (textTotalPropinas == null) {
        break missingId;
      }

      id = R.id.textUtilidad;
      TextView textUtilidad = ViewBindings.findChildViewById(rootView, id);
      if (textUtilidad == null) {
        break missingId;
      }

      // The cast needs the root to be a ScrollView; any other root type throws ClassCastException
      // here even after every child was found.
      return new ActivityContabilidadBinding((ScrollView) rootView, btnActualizar, btnBuscar,
          btnEnviarPropinas, btnHoy, btnMes, btnSemana, btnVerDistribuciones, btnVolver,
          editFechaFin, editFechaInicio, linearLayoutBotonesDinamicos, mainLayout, progressBar,
          tableLayout, textEstadoModoPago, textEstadoPropinas, textFecha, textFechaCorte,
          textRestaurante, textTotalGastos, textTotalIngresos, textTotalPropinas, textUtilidad);
    }
    // Turns the numeric id into a readable package:id/name string, for example
    // com.example.mesafastfood:id/btnBuscar when btnBuscar was the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so a caller never gets a binding with a null field; the
    // message carries the resource name from the previous line.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
