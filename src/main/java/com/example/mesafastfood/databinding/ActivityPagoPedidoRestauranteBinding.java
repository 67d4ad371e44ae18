/*
 * Holds typed references to the thirteen required views of the activity_pago_pedido_restaurante
 * layout, whose top-level view is a ScrollView. Instances come only from bind, which both inflate
 * overloads call after inflating, so a caller can either build a fresh tree or wrap one already
 * inflated. Once built, the object only returns getRoot and its final fields and never looks views
 * up again.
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
 * All public fields are non-null for the life of the object, because bind throws before
 * construction when any lookup fails.
 */
public final class ActivityPagoPedidoRestauranteBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCancelar;

  @NonNull
  public final Button btnPagar;

  @NonNull
  public final ListView listViewProductos;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textCodigoPedido;

  @NonNull
  public final TextView textDomicilio;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textIva;

  @NonNull
  public final TextView textModoPago;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textSubtotal;

  @NonNull
  public final TextView textTipoPedido;

  @NonNull
  public final TextView textTotal;

  /**
   * Private so bind is the only entry point; nine TextView parameters share a type, so argument
   * order in bind must match this order exactly or fields silently point at the wrong views.
   */
  private ActivityPagoPedidoRestauranteBinding(@NonNull ScrollView rootView,
      @NonNull Button btnCancelar, @NonNull Button btnPagar, @NonNull ListView listViewProductos,
      @NonNull ProgressBar progressBar, @NonNull TextView textCodigoPedido,
      @NonNull TextView textDomicilio, @NonNull TextView textFecha, @NonNull TextView textIva,
      @NonNull TextView textModoPago, @NonNull TextView textRestaurante,
      @NonNull TextView textSubtotal, @NonNull TextView textTipoPedido,
      @NonNull TextView textTotal) {
    this.rootView = rootView;
    this.btnCancelar = btnCancelar;
    this.btnPagar = btnPagar;
    this.listViewProductos = listViewProductos;
    this.progressBar = progressBar;
    this.textCodigoPedido = textCodigoPedido;
    this.textDomicilio = textDomicilio;
    this.textFecha = textFecha;
    this.textIva = textIva;
    this.textModoPago = textModoPago;
    this.textRestaurante = textRestaurante;
    this.textSubtotal = textSubtotal;
    this.textTipoPedido = textTipoPedido;
    this.textTotal = textTotal;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPagoPedidoRestauranteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPagoPedidoRestauranteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the ScrollView root instead of parent; parent
    // only shapes layout parameters.
    View root = inflater.inflate(R.layout.activity_pago_pedido_restaurante, parent, false);
    // Attachment is done here so the returned root stays the inflated view; parent must be
    // non-null when the flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPagoPedidoRestauranteBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    // Each lookup updates id before searching, so when a lookup returns null the break leaves id
    // pointing at that view. With textFecha missing, the first six lookups succeed and the seventh
    // breaks with id equal to R.id.textFecha.
    missingId: {
      id = R.id.btnCancelar;
      Button btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnPagar;
      Button btnPagar = ViewBindings.findChildViewById(rootView, id);
      if (btnPagar == null) {
        break missingId;
      }

      id = R.id.listViewProductos;
      // The assignment casts to ListView; a view of another class under this ID raises a
      // ClassCastException rather than the missing-view message.
      ListView listViewProductos = ViewBindings.findChildViewById(rootView, id);
      if (listViewProductos == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textCodigoPedido;
      TextView textCodigoPedido = ViewBindings.findChildViewById(rootView, id);
      if (textCodigoPedido == null) {
        break missingId;
      }

      id = R.id.textDomicilio;
      TextView textDomicilio = ViewBindings.findChildViewById(rootView, id);
      if (textDomicilio == null) {
        break missingId;
      }

      id = R.id.textFecha;
      TextView textFecha = ViewBindings.findChildViewById(rootView, id);
      if (textFecha == null) {
        break missingId;
      }

      id = R.id.textIva;
      TextView textIva = ViewBindings.findChildViewById(rootView, id);
      if (textIva == null) {
        break missingId;
      }

      id = R.id.textModoPago;
      TextView textModoPago = ViewBindings.findChildViewById(rootView, id);
      if (textModoPago == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textSubtotal;
      TextView textSubtotal = ViewBindings.findChildViewById(rootView, id);
      if (textSubtotal == null) {
        break missingId;
      }

      id = R.id.textTipoPedido;
      TextView textTipoPedido = ViewBindings.findChildViewById(rootView, id);
      if (textTipoPedido == null) {
        break missingId;
      }

      id = R.id.textTotal;
      TextView textTotal = ViewBindings.findChildViewById(rootView, id);
      if (textTotal == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView, matching the return type of getRoot.
      return new ActivityPagoPedidoRestauranteBinding((ScrollView) rootView, btnCancelar, btnPagar,
          listViewProductos, progressBar, textCodigoPedido, textDomicilio, textFecha, textIva,
          textModoPago, textRestaurante, textSubtotal, textTipoPedido, textTotal);
    }
    // Only reachable through a break, so id always names the first missing view; getResourceName
    // yields a form like com.example.mesafastfood:id/btnPagar, and the NullPointerException
    // carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
