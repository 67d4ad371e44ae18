/*
 * Binds the activity_perfil_restaurante layout to one object holding a ScrollView root and
 * twenty-six required child views: nine buttons, two layout containers, a progress bar, a switch
 * and thirteen text views. inflate builds the tree from that layout and passes its root to bind.
 * bind looks up each child by id in a fixed order and hands all of them to the private
 * constructor, or throws a NullPointerException naming the first id it could not find. Callers
 * reach the views through public final fields and the root through getRoot. The binding stores
 * nothing else.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityPerfilRestauranteBinding implements ViewBinding {
  /**
   * Typed ScrollView because bind casts the root to that type; if the layout's root element
   * changes, this type and the cast must change together.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnConfigDomicilios;

  @NonNull
  public final Button btnConfiguracion;

  @NonNull
  public final Button btnGestionarMenu;

  @NonNull
  public final Button btnGestionarMesas;

  @NonNull
  public final Button btnGuardarIVA;

  @NonNull
  public final Button btnLlamar;

  @NonNull
  public final Button btnModosPago;

  @NonNull
  public final Button btnVerPedidos;

  @NonNull
  public final Button btnVolver;

  /**
   * Only a reference to the grid in the layout; the binding neither adds nor removes its children.
   */
  @NonNull
  public final GridLayout gridLayout;

  /**
   * Held as a plain LinearLayout reference. The binding puts no views into it, so whatever it
   * contains comes from the layout or from the caller.
   */
  @NonNull
  public final LinearLayout linearLayoutBotonesDinamicos;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared as the platform Switch class. findChildViewById returns whatever type the assignment
   * asks for, so if the layout used a different widget class here, the assignment in bind would
   * fail with ClassCastException instead of returning null.
   */
  @NonNull
  public final Switch switchIVA;

  @NonNull
  public final TextView textDescripcion;

  @NonNull
  public final TextView textDetallePagos;

  @NonNull
  public final TextView textDireccion;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textEstadoModoPago;

  @NonNull
  public final TextView textEstadoPagos;

  @NonNull
  public final TextView textEstadoPropinas;

  @NonNull
  public final TextView textHorario;

  @NonNull
  public final TextView textNombreRestaurante;

  @NonNull
  public final TextView textPropinasPendientes;

  @NonNull
  public final TextView textTelefono;

  @NonNull
  public final TextView textTipoEstablecimiento;

  @NonNull
  public final TextView textTotalPropinas;

  /**
   * Many parameters share the type TextView or Button, so swapping two of them here or in the call
   * in bind would still compile but wire a field to the wrong view. Keep the parameter order, the
   * assignments and the call in bind in the same order.
   */
  private ActivityPerfilRestauranteBinding(@NonNull ScrollView rootView,
      @NonNull Button btnConfigDomicilios, @NonNull Button btnConfiguracion,
      @NonNull Button btnGestionarMenu, @NonNull Button btnGestionarMesas,
      @NonNull Button btnGuardarIVA, @NonNull Button btnLlamar, @NonNull Button btnModosPago,
      @NonNull Button btnVerPedidos, @NonNull Button btnVolver, @NonNull GridLayout gridLayout,
      @NonNull LinearLayout linearLayoutBotonesDinamicos, @NonNull ProgressBar progressBar,
      @NonNull Switch switchIVA, @NonNull TextView textDescripcion,
      @NonNull TextView textDetallePagos, @NonNull TextView textDireccion,
      @NonNull TextView textEstado, @NonNull TextView textEstadoModoPago,
      @NonNull TextView textEstadoPagos, @NonNull TextView textEstadoPropinas,
      @NonNull TextView textHorario, @NonNull TextView textNombreRestaurante,
      @NonNull TextView textPropinasPendientes, @NonNull TextView textTelefono,
      @NonNull TextView textTipoEstablecimiento, @NonNull TextView textTotalPropinas) {
    this.rootView = rootView;
    this.btnConfigDomicilios = btnConfigDomicilios;
    this.btnConfiguracion = btnConfiguracion;
    this.btnGestionarMenu = btnGestionarMenu;
    this.btnGestionarMesas = btnGestionarMesas;
    this.btnGuardarIVA = btnGuardarIVA;
    this.btnLlamar = btnLlamar;
    this.btnModosPago = btnModosPago;
    this.btnVerPedidos = btnVerPedidos;
    this.btnVolver = btnVolver;
    this.gridLayout = gridLayout;
    this.linearLayoutBotonesDinamicos = linearLayoutBotonesDinamicos;
    this.progressBar = progressBar;
    this.switchIVA = switchIVA;
    this.textDescripcion = textDescripcion;
    this.textDetallePagos = textDetallePagos;
    this.textDireccion = textDireccion;
    this.textEstado = textEstado;
    this.textEstadoModoPago = textEstadoModoPago;
    this.textEstadoPagos = textEstadoPagos;
    this.textEstadoPropinas = textEstadoPropinas;
    this.textHorario = textHorario;
    this.textNombreRestaurante = textNombreRestaurante;
    this.textPropinasPendientes = textPropinasPendientes;
    this.textTelefono = textTelefono;
    this.textTipoEstablecimiento = textTipoEstablecimiento;
    this.textTotalPropinas = textTotalPropinas;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPerfilRestauranteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPerfilRestauranteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflated root as the return value while still letting parent supply its
    // layout params. The addView below attaches it and dereferences parent, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_perfil_restaurante, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPerfilRestauranteBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // Stores each id before its lookup and breaks out at the first null, skipping the return.
    // Lookups run in field order, so if btnConfigDomicilios through gridLayout are found but
    // linearLayoutBotonesDinamicos is not, the loop stops with id set to
    // R.id.linearLayoutBotonesDinamicos, and the views after it are never looked up.
    missingId: {
      id = R.id.btnConfigDomicilios;
      Button btnConfigDomicilios = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigDomicilios == null) {
        break missingId;
      }

      id = R.id.btnConfiguracion;
      Button btnConfiguracion = ViewBindings.findChildViewById(rootView, id);
      if (btnConfiguracion == null) {
        break missingId;
      }

      id = R.id.btnGestionarMenu;
      Button btnGestionarMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnGestionarMenu == null) {
        break missingId;
      }

      id = R.id.btnGestionarMesas;
      Button btnGestionarMesas = ViewBindings.findChildViewById(rootView, id);
      if (btnGestionarMesas == null) {
        break missingId;
      }

      id = R.id.btnGuardarIVA;
      Button btnGuardarIVA = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarIVA == null) {
        break missingId;
      }

      id = R.id.btnLlamar;
      Button btnLlamar = ViewBindings.findChildViewById(rootView, id);
      if (btnLlamar == null) {
        break missingId;
      }

      id = R.id.btnModosPago;
      Button btnModosPago = ViewBindings.findChildViewById(rootView, id);
      if (btnModosPago == null) {
        break missingId;
      }

      id = R.id.btnVerPedidos;
      Button btnVerPedidos = ViewBindings.findChildViewById(rootView, id);
      if (btnVerPedidos == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      // A lookup returns null only when no view has this id. A view with the id but of another
      // class is not caught here and surfaces as a ClassCastException at the assignment.
      id = R.id.gridLayout;
      GridLayout gridLayout = ViewBindings.findChildViewById(rootView, id);
      if (gridLayout == null) {
        break missingId;
      }

      id = R.id.linearLayoutBotonesDinamicos;
      LinearLayout linearLayoutBotonesDinamicos = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBotonesDinamicos == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.switchIVA;
      Switch switchIVA = ViewBindings.findChildViewById(rootView, id);
      if (switchIVA == null) {
        break missingId;
      }

      id = R.id.textDescripcion;
      TextView textDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (textDescripcion == null) {
        break missingId;
      }

      id = R.id.textDetallePagos;
      TextView textDetallePagos = ViewBindings.findChildViewById(rootView, id);
      if (textDetallePagos == null) {
        break missingId;
      }

      id = R.id.textDireccion;
      TextView textDireccion = ViewBindings.findChildViewById(rootView, id);
      if (textDireccion == null) {
        break missingId;
      }

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textEstadoModoPago;
      TextView textEstadoModoPago = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoModoPago == null) {
        break missingId;
      }

      id = R.id.textEstadoPagos;
      TextView textEstadoPagos = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoPagos == null) {
        break missingId;
      }

      id = R.id.textEstadoPropinas;
      TextView textEstadoPropinas = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoPropinas == null) {
        break missingId;
      }

      id = R.id.textHorario;
      TextView textHorario = ViewBindings.findChildViewById(rootView, id);
      if (textHorario == null) {
        break missingId;
      }

      id = R.id.textNombreRestaurante;
      TextView textNombreRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textNombreRestaurante == null) {
        break missingId;
      }

      id = R.id.textPropinasPendientes;
      TextView textPropinasPendientes = ViewBindings.findChildViewById(rootView, id);
      if (textPropinasPendientes == null) {
        break missingId;
      }

      id = R.id.textTelefono;
      TextView textTelefono = ViewBindings.findChildViewById(rootView, id);
      if (textTelefono == null) {
        break missingId;
      }

      id = R.id.textTipoEstablecimiento;
      TextView textTipoEstablecimiento = ViewBindings.findChildViewById(rootView, id);
      if (textTipoEstablecimiento == null) {
        break missingId;
      }

      id = R.id.textTotalPropinas;
      TextView textTotalPropinas = ViewBindings.findChildViewById(rootView, id);
      if (textTotalPropinas == null) {
        break missingId;
      }

      // Reached only after all twenty-six lookups returned non-null views. The cast throws
      // ClassCastException if the root passed to bind is not a ScrollView.
      return new ActivityPerfilRestauranteBinding((ScrollView) rootView, btnConfigDomicilios,
          btnConfiguracion, btnGestionarMenu, btnGestionarMesas, btnGuardarIVA, btnLlamar,
          btnModosPago, btnVerPedidos, btnVolver, gridLayout, linearLayoutBotonesDinamicos,
          progressBar, switchIVA, textDescripcion, textDetallePagos, textDireccion, textEstado,
          textEstadoModoPago, textEstadoPagos, textEstadoPropinas, textHorario, textNombreRestaurante,
          textPropinasPendientes, textTelefono, textTipoEstablecimiento, textTotalPropinas);
    }
    // Converts the id left by the last lookup into its package:type/entry resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
