/*
 * Wraps the views of the item_producto_pedido layout in typed fields: a CardView root, also
 * exposed as cardProducto, and seven text views. Both inflate overloads create the tree and pass
 * it to bind. bind first takes the root as the card, then looks up the seven text ids in order,
 * throwing on the first that is absent. The private constructor is reached only with every view
 * resolved, and the final fields keep those references.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemProductoPedidoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * cardProducto is the same object as rootView and getRoot, not a separate nested card.
   */
  @NonNull
  public final CardView cardProducto;

  @NonNull
  public final TextView textCantidad;

  @NonNull
  public final TextView textCategoria;

  @NonNull
  public final TextView textDescripcion;

  @NonNull
  public final TextView textNombreProducto;

  @NonNull
  public final TextView textObservacionesProducto;

  @NonNull
  public final TextView textPrecioTotal;

  @NonNull
  public final TextView textPrecioUnitario;

  /**
   * The constructor is private, so instances exist only through bind, after its checks.
   */
  private ItemProductoPedidoBinding(@NonNull CardView rootView, @NonNull CardView cardProducto,
      @NonNull TextView textCantidad, @NonNull TextView textCategoria,
      @NonNull TextView textDescripcion, @NonNull TextView textNombreProducto,
      @NonNull TextView textObservacionesProducto, @NonNull TextView textPrecioTotal,
      @NonNull TextView textPrecioUnitario) {
    this.rootView = rootView;
    this.cardProducto = cardProducto;
    this.textCantidad = textCantidad;
    this.textCategoria = textCategoria;
    this.textDescripcion = textDescripcion;
    this.textNombreProducto = textNombreProducto;
    this.textObservacionesProducto = textObservacionesProducto;
    this.textPrecioTotal = textPrecioTotal;
    this.textPrecioUnitario = textPrecioUnitario;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductoPedidoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row has no container layout params and is not attached; the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoPedidoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; the parent only shapes layout params, and the
    // flag below decides on addView.
    View root = inflater.inflate(R.layout.item_producto_pedido, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    // A missing view makes bind throw after the row has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ItemProductoPedidoBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first missing view.
    int id;
    missingId: {
      // The cast comes first here, before any lookup. A root that is not a CardView fails with
      // ClassCastException even if every text view exists, and it never reaches the missing-id
      // message.
      CardView cardProducto = (CardView) rootView;

      id = R.id.textCantidad;
      // The search covers the root's descendants, not the root; null means no such id under it.
      TextView textCantidad = ViewBindings.findChildViewById(rootView, id);
      if (textCantidad == null) {
        break missingId;
      }

      id = R.id.textCategoria;
      TextView textCategoria = ViewBindings.findChildViewById(rootView, id);
      if (textCategoria == null) {
        break missingId;
      }

      id = R.id.textDescripcion;
      TextView textDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (textDescripcion == null) {
        break missingId;
      }

      id = R.id.textNombreProducto;
      TextView textNombreProducto = ViewBindings.findChildViewById(rootView, id);
      if (textNombreProducto == null) {
        break missingId;
      }

      id = R.id.textObservacionesProducto;
      TextView textObservacionesProducto = ViewBindings.findChildViewById(rootView, id);
      if (textObservacionesProducto == null) {
        break missingId;
      }

      id = R.id.textPrecioTotal;
      TextView textPrecioTotal = ViewBindings.findChildViewById(rootView, id);
      if (textPrecioTotal == null) {
        break missingId;
      }

      // This is the seventh and last lookup. When several views are missing, the earliest in this
      // order is the one reported, for example textCantidad before textPrecioTotal.
      id = R.id.textPrecioUnitario;
      TextView textPrecioUnitario = ViewBindings.findChildViewById(rootView, id);
      if (textPrecioUnitario == null) {
        break missingId;
      }

      return new ItemProductoPedidoBinding((CardView) rootView, cardProducto, textCantidad,
          textCategoria, textDescripcion, textNombreProducto, textObservacionesProducto,
          textPrecioTotal, textPrecioUnitario);
    }
    // id still holds the failing value. If only textObservacionesProducto is missing, the message
    // names it by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
