/*
 * Exposes the item_invitacion layout, a CardView with three buttons and three text views, as final
 * typed fields. Each inflate overload inflates the layout, optionally attaches it to the given
 * parent, and passes the root to bind. bind fetches the six children one by one and returns a new
 * binding only if every lookup succeeds; the first missing ID stops the search and its resource
 * name goes into a NullPointerException.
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

public final class ItemInvitacionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnAceptar;

  @NonNull
  public final Button btnDetalles;

  @NonNull
  public final Button btnRechazar;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textRestaurante;

  private ItemInvitacionBinding(@NonNull CardView rootView, @NonNull Button btnAceptar,
      @NonNull Button btnDetalles, @NonNull Button btnRechazar, @NonNull TextView textEstado,
      @NonNull TextView textFecha, @NonNull TextView textRestaurante) {
    this.rootView = rootView;
    this.btnAceptar = btnAceptar;
    this.btnDetalles = btnDetalles;
    this.btnRechazar = btnRechazar;
    this.textEstado = textEstado;
    this.textFecha = textFecha;
    this.textRestaurante = textRestaurante;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInvitacionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInvitacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent's layout params still apply, then attaches only on
    // request; a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.item_invitacion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInvitacionBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // Lookups run btnAceptar, btnDetalles, btnRechazar, then the text views; with both
      // btnRechazar and textFecha absent, the message names btnRechazar because the search stops
      // there.
      id = R.id.btnAceptar;
      Button btnAceptar = ViewBindings.findChildViewById(rootView, id);
      if (btnAceptar == null) {
        break missingId;
      }

      id = R.id.btnDetalles;
      Button btnDetalles = ViewBindings.findChildViewById(rootView, id);
      if (btnDetalles == null) {
        break missingId;
      }

      id = R.id.btnRechazar;
      Button btnRechazar = ViewBindings.findChildViewById(rootView, id);
      if (btnRechazar == null) {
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

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      // Only reached after all six lookups succeed.
      return new ItemInvitacionBinding((CardView) rootView, btnAceptar, btnDetalles, btnRechazar,
          textEstado, textFecha, textRestaurante);
    }
    // Converts the int ID held in id back to its resource name so the exception says which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
