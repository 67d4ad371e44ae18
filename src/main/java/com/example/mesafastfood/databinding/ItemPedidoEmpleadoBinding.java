/*
 * Binds the item_pedido_empleado layout, a CardView root holding three Buttons and four TextViews,
 * and exposes each as a typed final field. Both inflate overloads build the view tree and finish
 * in bind. bind searches the seven children by id in a fixed order, buttons first and then text
 * views, and either returns an instance with every field set or throws. The exception names the
 * first missing id, so a layout missing any of these views cannot be bound at all.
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

public final class ItemPedidoEmpleadoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnAccion1;

  @NonNull
  public final Button btnAccion2;

  @NonNull
  public final Button btnDetalles;

  @NonNull
  public final TextView textCodigoPedido;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textProductos;

  @NonNull
  public final TextView textTiempo;

  private ItemPedidoEmpleadoBinding(@NonNull CardView rootView, @NonNull Button btnAccion1,
      @NonNull Button btnAccion2, @NonNull Button btnDetalles, @NonNull TextView textCodigoPedido,
      @NonNull TextView textEstado, @NonNull TextView textProductos, @NonNull TextView textTiempo) {
    this.rootView = rootView;
    this.btnAccion1 = btnAccion1;
    this.btnAccion2 = btnAccion2;
    this.btnDetalles = btnDetalles;
    this.textCodigoPedido = textCodigoPedido;
    this.textEstado = textEstado;
    this.textProductos = textProductos;
    this.textTiempo = textTiempo;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPedidoEmpleadoBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached card inflated without parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPedidoEmpleadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so the returned view is the card and bind gets the right
    // root; parent only contributes layout parameters.
    View root = inflater.inflate(R.layout.item_pedido_empleado, parent, false);
    // Throws if attachToParent is true and parent is null, because addView is then called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPedidoEmpleadoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The search order is btnAccion1, btnAccion2, btnDetalles, textCodigoPedido, textEstado,
    // textProductos, textTiempo; each break leaves id on the view that failed.
    missingId: {
      id = R.id.btnAccion1;
      Button btnAccion1 = ViewBindings.findChildViewById(rootView, id);
      if (btnAccion1 == null) {
        break missingId;
      }

      id = R.id.btnAccion2;
      Button btnAccion2 = ViewBindings.findChildViewById(rootView, id);
      if (btnAccion2 == null) {
        break missingId;
      }

      id = R.id.btnDetalles;
      Button btnDetalles = ViewBindings.findChildViewById(rootView, id);
      if (btnDetalles == null) {
        break missingId;
      }

      // All three buttons have been found once control gets here; a later break therefore always
      // names a text view.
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

      id = R.id.textProductos;
      TextView textProductos = ViewBindings.findChildViewById(rootView, id);
      if (textProductos == null) {
        break missingId;
      }

      // If textTiempo is the only missing view, the six earlier lookups succeed and the error
      // still names R.id.textTiempo.
      id = R.id.textTiempo;
      TextView textTiempo = ViewBindings.findChildViewById(rootView, id);
      if (textTiempo == null) {
        break missingId;
      }

      // All seven lookups succeeded; the cast requires the root element to be a CardView, or it
      // throws ClassCastException.
      return new ItemPedidoEmpleadoBinding((CardView) rootView, btnAccion1, btnAccion2, btnDetalles,
          textCodigoPedido, textEstado, textProductos, textTiempo);
    }
    // Runs only after a break; getResourceName turns the failing id into a readable name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
