/*
 * Binds the item_mesa_asignada layout to typed fields: a CardView root plus six text views. The
 * inflate overloads inflate the layout and feed its root to bind. Unlike a plain lookup of every
 * child, bind takes cardBackground from the root itself by a cast and then finds only the six text
 * views by ID, throwing with the name of the first one missing. Fields are final and set once.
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

public final class ItemMesaAsignadaBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardBackground;

  @NonNull
  public final TextView textCapacidad;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textNumeroMesa;

  @NonNull
  public final TextView textPedidosActivos;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textTurno;

  private ItemMesaAsignadaBinding(@NonNull CardView rootView, @NonNull CardView cardBackground,
      @NonNull TextView textCapacidad, @NonNull TextView textEstado,
      @NonNull TextView textNumeroMesa, @NonNull TextView textPedidosActivos,
      @NonNull TextView textRestaurante, @NonNull TextView textTurno) {
    this.rootView = rootView;
    this.cardBackground = cardBackground;
    this.textCapacidad = textCapacidad;
    this.textEstado = textEstado;
    this.textNumeroMesa = textNumeroMesa;
    this.textPedidosActivos = textPedidosActivos;
    this.textRestaurante = textRestaurante;
    this.textTurno = textTurno;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMesaAsignadaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMesaAsignadaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params only; addView attaches afterwards when requested, and
    // needs a non-null parent in that case.
    View root = inflater.inflate(R.layout.item_mesa_asignada, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMesaAsignadaBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // The cast runs before any lookup, so a non-CardView root throws ClassCastException rather
      // than the missing-ID NullPointerException.
      CardView cardBackground = (CardView) rootView;

      // Six text views are checked in this order; the first null ends the block with id left at
      // that view's ID.
      id = R.id.textCapacidad;
      TextView textCapacidad = ViewBindings.findChildViewById(rootView, id);
      if (textCapacidad == null) {
        break missingId;
      }

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textNumeroMesa;
      TextView textNumeroMesa = ViewBindings.findChildViewById(rootView, id);
      if (textNumeroMesa == null) {
        break missingId;
      }

      id = R.id.textPedidosActivos;
      TextView textPedidosActivos = ViewBindings.findChildViewById(rootView, id);
      if (textPedidosActivos == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textTurno;
      TextView textTurno = ViewBindings.findChildViewById(rootView, id);
      if (textTurno == null) {
        break missingId;
      }

      // Reached only when every text view was found; the root is passed twice, once as root and
      // once as cardBackground.
      return new ItemMesaAsignadaBinding((CardView) rootView, cardBackground, textCapacidad,
          textEstado, textNumeroMesa, textPedidosActivos, textRestaurante, textTurno);
    }
    // For a missing textTurno, id still holds R.id.textTurno and the message ends in id/textTurno.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
