/*
 * Binds the three child views of the dialog_pago_propina layout, whose root is a LinearLayout, to
 * final fields. The inflate overloads build the tree and delegate to bind. bind finds the
 * EditText, then the Switch, then the TextView, and throws NullPointerException naming the first
 * one absent instead of returning a partial binding.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogPagoPropinaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editMontoPago;

  @NonNull
  public final Switch switchPagoCompleto;

  @NonNull
  public final TextView textInfoRestaurante;

  /**
   * Receives only views that bind has already found, so it performs no checks.
   */
  private DialogPagoPropinaBinding(@NonNull LinearLayout rootView,
      @NonNull EditText editMontoPago, @NonNull Switch switchPagoCompleto,
      @NonNull TextView textInfoRestaurante) {
    this.rootView = rootView;
    this.editMontoPago = editMontoPago;
    this.switchPagoCompleto = switchPagoCompleto;
    this.textInfoRestaurante = textInfoRestaurante;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPagoPropinaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPagoPropinaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the parent shape the root's layout parameters, and the
    // layout root rather than parent is what reaches bind.
    View root = inflater.inflate(R.layout.dialog_pago_propina, parent, false);
    // A true attachToParent requires a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPagoPropinaBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Order decides which ID is reported. If switchPagoCompleto and textInfoRestaurante were
      // both absent, the break would happen with id equal to R.id.switchPagoCompleto, so only that
      // ID is named.
      id = R.id.editMontoPago;
      EditText editMontoPago = ViewBindings.findChildViewById(rootView, id);
      if (editMontoPago == null) {
        break missingId;
      }

      id = R.id.switchPagoCompleto;
      Switch switchPagoCompleto = ViewBindings.findChildViewById(rootView, id);
      if (switchPagoCompleto == null) {
        break missingId;
      }

      id = R.id.textInfoRestaurante;
      TextView textInfoRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textInfoRestaurante == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout. Any other root type throws
      // ClassCastException.
      return new DialogPagoPropinaBinding((LinearLayout) rootView, editMontoPago,
          switchPagoCompleto, textInfoRestaurante);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
