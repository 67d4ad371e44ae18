/*
 * Wraps the item_mesa_gestion layout, a LinearLayout with three buttons and four text views, in
 * final typed fields. The inflate overloads inflate the layout, optionally attach it to a parent,
 * and hand the root to bind. bind walks the seven child IDs in a fixed order, building the binding
 * only if all are found, and otherwise throws a NullPointerException with the resource name of the
 * first one absent.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemMesaGestionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEditar;

  @NonNull
  public final Button btnEstado;

  @NonNull
  public final Button btnQR;

  @NonNull
  public final TextView textCapacidad;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textNumeroMesa;

  @NonNull
  public final TextView textTipoMesa;

  private ItemMesaGestionBinding(@NonNull LinearLayout rootView, @NonNull Button btnEditar,
      @NonNull Button btnEstado, @NonNull Button btnQR, @NonNull TextView textCapacidad,
      @NonNull TextView textEstado, @NonNull TextView textNumeroMesa,
      @NonNull TextView textTipoMesa) {
    this.rootView = rootView;
    this.btnEditar = btnEditar;
    this.btnEstado = btnEstado;
    this.btnQR = btnQR;
    this.textCapacidad = textCapacidad;
    this.textEstado = textEstado;
    this.textNumeroMesa = textNumeroMesa;
    this.textTipoMesa = textTipoMesa;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMesaGestionBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMesaGestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only; the addView below does the attaching and throws if asked
    // to attach with a null parent.
    View root = inflater.inflate(R.layout.item_mesa_gestion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMesaGestionBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // The seven lookups go buttons first, then text views; the first null leaves id at that view
      // and jumps past the constructor call.
      id = R.id.btnEditar;
      Button btnEditar = ViewBindings.findChildViewById(rootView, id);
      if (btnEditar == null) {
        break missingId;
      }

      id = R.id.btnEstado;
      Button btnEstado = ViewBindings.findChildViewById(rootView, id);
      if (btnEstado == null) {
        break missingId;
      }

      id = R.id.btnQR;
      Button btnQR = ViewBindings.findChildViewById(rootView, id);
      if (btnQR == null) {
        break missingId;
      }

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

      id = R.id.textTipoMesa;
      TextView textTipoMesa = ViewBindings.findChildViewById(rootView, id);
      if (textTipoMesa == null) {
        break missingId;
      }

      // Reached only with all seven children present.
      return new ItemMesaGestionBinding((LinearLayout) rootView, btnEditar, btnEstado, btnQR,
          textCapacidad, textEstado, textNumeroMesa, textTipoMesa);
    }
    // Turns the failed ID into its resource name, e.g. one ending in id/btnQR when that button is
    // the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
