/*
 * Binds the activity_detalles_pedido layout to one object holding typed references to its buttons,
 * cards, list, labels and separator. The inflate overloads inflate the layout and defer to bind,
 * which checks each required id in turn below the root, throws on the first miss, and otherwise
 * passes all views to the private constructor. The root is cast to ScrollView, so the layout's top
 * element must be one. Besides platform widgets the binding depends on the androidx CardView and
 * RecyclerView classes, whose types the fields and lookups use.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * A successful bind is the only way to get an instance, so code holding one may use every field
 * without null checks.
 */
public final class ActivityDetallesPedidoBinding implements ViewBinding {
  /**
   * The top-level view, handed out by getRoot; it is the exact object given to bind, not a copy.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCambiarEstado;

  @NonNull
  public final Button btnConfirmarPago;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final CardView cardEstado;

  @NonNull
  public final CardView cardPago;

  @NonNull
  public final CardView cardResumen;

  @NonNull
  public final LinearLayout layoutNoProductos;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Only the reference is stored here; its adapter and layout manager are not set in this class.
   */
  @NonNull
  public final RecyclerView recyclerProductos;

  @NonNull
  public final TextView textCliente;

  @NonNull
  public final TextView textCodigoPedido;

  @NonNull
  public final TextView textError;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textEstadoPago;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textMesa;

  @NonNull
  public final TextView textObservaciones;

  @NonNull
  public final TextView textPropina;

  @NonNull
  public final TextView textResumenProductos;

  @NonNull
  public final TextView textSubtotal;

  @NonNull
  public final TextView textTotal;

  @NonNull
  public final TextView textTotalFinal;

  /**
   * Typed as a plain View, so the element with this id may be of any view class without breaking
   * the lookup.
   */
  @NonNull
  public final View viewSeparador;

  /**
   * Reached only from bind after all 23 views were found, which keeps each final field non-null.
   */
  private ActivityDetallesPedidoBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCambiarEstado, @NonNull Button btnConfirmarPago,
      @NonNull Button btnVolver, @NonNull CardView cardEstado, @NonNull CardView cardPago,
      @NonNull CardView cardResumen, @NonNull LinearLayout layoutNoProductos,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerProductos,
      @NonNull TextView textCliente, @NonNull TextView textCodigoPedido,
      @NonNull TextView textError, @NonNull TextView textEstado, @NonNull TextView textEstadoPago,
      @NonNull TextView textFecha, @NonNull TextView textMesa, @NonNull TextView textObservaciones,
      @NonNull TextView textPropina, @NonNull TextView textResumenProductos,
      @NonNull TextView textSubtotal, @NonNull TextView textTotal,
      @NonNull TextView textTotalFinal, @NonNull View viewSeparador) {
    this.rootView = rootView;
    this.btnCambiarEstado = btnCambiarEstado;
    this.btnConfirmarPago = btnConfirmarPago;
    this.btnVolver = btnVolver;
    this.cardEstado = cardEstado;
    this.cardPago = cardPago;
    this.cardResumen = cardResumen;
    this.layoutNoProductos = layoutNoProductos;
    this.progressBar = progressBar;
    this.recyclerProductos = recyclerProductos;
    this.textCliente = textCliente;
    this.textCodigoPedido = textCodigoPedido;
    this.textError = textError;
    this.textEstado = textEstado;
    this.textEstadoPago = textEstadoPago;
    this.textFecha = textFecha;
    this.textMesa = textMesa;
    this.textObservaciones = textObservaciones;
    this.textPropina = textPropina;
    this.textResumenProductos = textResumenProductos;
    this.textSubtotal = textSubtotal;
    this.textTotal = textTotal;
    this.textTotalFinal = textTotalFinal;
    this.viewSeparador = viewSeparador;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView root; attach this view, not a new inflation, so the fields refer to
    // what is on screen.
    return rootView;
  }

  @NonNull
  public static ActivityDetallesPedidoBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the root detached for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetallesPedidoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent lets the inflater compute suitable layout parameters, while false keeps
    // the returned view as the layout root instead of the parent.
    View root = inflater.inflate(R.layout.activity_detalles_pedido, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the order of the fields below, so when several ids are missing the error
   * names the earliest one; if cardPago and textTotal are both absent, the message names cardPago.
   */
  @NonNull
  public static ActivityDetallesPedidoBinding bind(@NonNull View rootView) {
    // When a view is missing, id keeps the id that was not found.
    int id;
    // Leaving this block by break skips the constructor call and goes straight to building the
    // error from the id that was last assigned.
    missingId: {
      id = R.id.btnCambiarEstado;
      // A null result means no view below rootView carries this id; a view of the wrong class
      // under the id fails with ClassCastException on this assignment instead.
      Button btnCambiarEstado = ViewBindings.findChildViewById(rootView, id);
      if (btnCambiarEstado == null) {
        break missingId;
      }

      id = R.id.btnConfirmarPago;
      Button btnConfirmarPago = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarPago == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.cardEstado;
      CardView cardEstado = ViewBindings.findChildViewById(rootView, id);
      if (cardEstado == null) {
        break missingId;
      }

      id = R.id.cardPago;
      CardView cardPago = ViewBindings.findChildViewById(rootView, id);
      if (cardPago == null) {
        break missingId;
      }

      id = R.id.cardResumen;
      CardView cardResumen = ViewBindings.findChildViewById(rootView, id);
      if (cardResumen == null) {
        break missingId;
      }

      id = R.id.layoutNoProductos;
      LinearLayout layoutNoProductos = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoProductos == null) {
        break missingId;
      }

      // R.id.progressBar is one app-wide id that other layouts also use; the lookup searches only
      // below rootView, so it returns this tree's progress bar.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerProductos;
      RecyclerView recyclerProductos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerProductos == null) {
        break missingId;
      }

      id = R.id.textCliente;
      TextView textCliente = ViewBindings.findChildViewById(rootView, id);
      if (textCliente == null) {
        break missingId;
      }

      id = R.id.textCodigoPedido;
      TextView textCodigoPedido = ViewBindings.findChildViewById(rootView, id);
      if (textCodigoPedido == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textEstadoPago;
      TextView textEstadoPago = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoPago == null) {
        break missingId;
      }

      id = R.id.textFecha;
      TextView textFecha = ViewBindings.findChildViewById(rootView, id);
      if (textFecha == null) {
        break missingId;
      }

      id = R.id.textMesa;
      TextView textMesa = ViewBindings.findChildViewById(rootView, id);
      if (textMesa == null) {
        break missingId;
      }

      id = R.id.textObservaciones;
      TextView textObservaciones = ViewBindings.findChildViewById(rootView, id);
      if (textObservaciones == null) {
        break missingId;
      }

      id = R.id.textPropina;
      TextView textPropina = ViewBindings.findChildViewById(rootView, id);
      if (textPropina == null) {
        break missingId;
      }

      id = R.id.textResumenProductos;
      TextView textResumenProductos = ViewBindings.findChildViewById(rootView, id);
      if (textResumenProductos == null) {
        break missingId;
      }

      id = R.id.textSubtotal;
      TextView textSubtotal = ViewBindings.findChildViewById(rootView, id);
      if (textSubtotal == null) {
        break missingId;
      }

      id = R.id.textTotal;
      TextView textTotal = ViewBindings.findChildViewById(rootView, id);
      if (textTotal == null) {
        break missingId;
      }

      id = R.id.textTotalFinal;
      TextView textTotalFinal = ViewBindings.findChildViewById(rootView, id);
      if (textTotalFinal == null) {
        break missingId;
      }

      id = R.id.viewSeparador;
      // The final check; after it passes every local is non-null and the constructor call can
      // proceed.
      View viewSeparador = ViewBindings.findChildViewById(rootView, id);
      if (viewSeparador == null) {
        break missingId;
      }

      // Casting the root to ScrollView throws ClassCastException if the layout's top element is of
      // another type, even when all children exist.
      return new ActivityDetallesPedidoBinding((ScrollView) rootView, btnCambiarEstado,
          btnConfirmarPago, btnVolver, cardEstado, cardPago, cardResumen, layoutNoProductos,
          progressBar, recyclerProductos, textCliente, textCodigoPedido, textError, textEstado,
          textEstadoPago, textFecha, textMesa, textObservaciones, textPropina, textResumenProductos,
          textSubtotal, textTotal, textTotalFinal, viewSeparador);
    }
    // The numeric id becomes a name of the form package:id/entry, for example
    // com.example.mesafastfood:id/recyclerProductos.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException with the resource name is thrown instead of returning a partial
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
