/*
 * Wraps the views of the item_pedido_restaurante layout in typed fields: a card root with four
 * buttons and seven text views. Both inflate overloads build the view tree and pass it to bind,
 * which resolves every id before it calls the private constructor. Code that already has an
 * inflated row can call bind directly. Every public field is final and set once, so a binding
 * keeps pointing at the views that were present when bind ran.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemPedidoRestauranteBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to CardView, and is what getRoot hands out for placing the
   * row in a container.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnCambiarEstado;

  @NonNull
  public final Button btnConfirmarPago;

  @NonNull
  public final Button btnDetalles;

  @NonNull
  public final Button btnFiltrar;

  /**
   * This field is not looked up by id: bind fills it with the root itself, so it is the same
   * object getRoot returns.
   */
  @NonNull
  public final CardView cardPedido;

  @NonNull
  public final TextView textCliente;

  @NonNull
  public final TextView textCodigoPedido;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textMesa;

  @NonNull
  public final TextView textTotal;

  @NonNull
  public final TextView textTurno;

  /**
   * The constructor is private, so every instance comes from bind, which has already checked each
   * argument for null.
   */
  private ItemPedidoRestauranteBinding(@NonNull CardView rootView, @NonNull Button btnCambiarEstado,
      @NonNull Button btnConfirmarPago, @NonNull Button btnDetalles, @NonNull Button btnFiltrar,
      @NonNull CardView cardPedido, @NonNull TextView textCliente,
      @NonNull TextView textCodigoPedido, @NonNull TextView textEstado, @NonNull TextView textFecha,
      @NonNull TextView textMesa, @NonNull TextView textTotal, @NonNull TextView textTurno) {
    this.rootView = rootView;
    this.btnCambiarEstado = btnCambiarEstado;
    this.btnConfirmarPago = btnConfirmarPago;
    this.btnDetalles = btnDetalles;
    this.btnFiltrar = btnFiltrar;
    this.cardPedido = cardPedido;
    this.textCliente = textCliente;
    this.textCodigoPedido = textCodigoPedido;
    this.textEstado = textEstado;
    this.textFecha = textFecha;
    this.textMesa = textMesa;
    this.textTotal = textTotal;
    this.textTurno = textTurno;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPedidoRestauranteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build layout params from a container and nothing is
    // attached, so the caller must add getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPedidoRestauranteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater size the root for that parent without
    // attaching it. Attaching is then left to the flag below.
    View root = inflater.inflate(R.layout.item_pedido_restaurante, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException here, so attaching needs a real
      // parent.
      parent.addView(root);
    }
    // bind runs after addView, so if a view is missing the exception is thrown with the row
    // already inside parent.
    return bind(root);
  }

  @NonNull
  public static ItemPedidoRestauranteBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnCambiarEstado;
      // findChildViewById searches the root's descendants, not the root, and returns null when no
      // view has the id. A null skips past the return straight to the throw below.
      Button btnCambiarEstado = ViewBindings.findChildViewById(rootView, id);
      if (btnCambiarEstado == null) {
        break missingId;
      }

      id = R.id.btnConfirmarPago;
      Button btnConfirmarPago = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmarPago == null) {
        break missingId;
      }

      id = R.id.btnDetalles;
      Button btnDetalles = ViewBindings.findChildViewById(rootView, id);
      if (btnDetalles == null) {
        break missingId;
      }

      id = R.id.btnFiltrar;
      Button btnFiltrar = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrar == null) {
        break missingId;
      }

      // The root takes the card role, so no lookup is made. A root that is not a CardView throws
      // ClassCastException here, but only after the four buttons were found.
      CardView cardPedido = (CardView) rootView;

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

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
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

      id = R.id.textTotal;
      TextView textTotal = ViewBindings.findChildViewById(rootView, id);
      if (textTotal == null) {
        break missingId;
      }

      id = R.id.textTurno;
      TextView textTurno = ViewBindings.findChildViewById(rootView, id);
      if (textTurno == null) {
        break missingId;
      }

      // This point is reached only when all eleven lookups succeeded.
      return new ItemPedidoRestauranteBinding((CardView) rootView, btnCambiarEstado,
          btnConfirmarPago, btnDetalles, btnFiltrar, cardPedido, textCliente, textCodigoPedido,
          textEstado, textFecha, textMesa, textTotal, textTurno);
    }
    // id still holds the last value assigned, which is the failing one. For example, if only
    // textFecha is missing, the earlier lookups pass and the message names it as
    // com.example.mesafastfood:id/textFecha.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
