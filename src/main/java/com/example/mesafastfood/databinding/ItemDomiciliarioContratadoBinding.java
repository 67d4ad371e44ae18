/*
 * Gives typed access to the item_domiciliario_contratado layout, a CardView holding one button and
 * four text views. Inflation and binding form one path: each inflate overload inflates the layout,
 * optionally adds it to a parent, then hands the root to bind. bind checks the five child IDs in
 * order and constructs the binding only when all are present; otherwise it throws a
 * NullPointerException carrying the resource name of the first absent ID.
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

public final class ItemDomiciliarioContratadoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnDesvincular;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textNombre;

  @NonNull
  public final TextView textTelefono;

  private ItemDomiciliarioContratadoBinding(@NonNull CardView rootView,
      @NonNull Button btnDesvincular, @NonNull TextView textEmail, @NonNull TextView textEstado,
      @NonNull TextView textNombre, @NonNull TextView textTelefono) {
    this.rootView = rootView;
    this.btnDesvincular = btnDesvincular;
    this.textEmail = textEmail;
    this.textEstado = textEstado;
    this.textNombre = textNombre;
    this.textTelefono = textTelefono;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDomiciliarioContratadoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing no parent and no attachment, so the returned root has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDomiciliarioContratadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing false lets the parent's layout params apply without attaching
    // yet; the conditional addView then attaches, and would throw if attachToParent were true with
    // a null parent.
    View root = inflater.inflate(R.layout.item_domiciliario_contratado, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDomiciliarioContratadoBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      // Order matters for reporting: if btnDesvincular and textNombre were both absent, only
      // btnDesvincular is named, since the first failed lookup ends the search.
      id = R.id.btnDesvincular;
      Button btnDesvincular = ViewBindings.findChildViewById(rootView, id);
      if (btnDesvincular == null) {
        break missingId;
      }

      id = R.id.textEmail;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textNombre;
      TextView textNombre = ViewBindings.findChildViewById(rootView, id);
      if (textNombre == null) {
        break missingId;
      }

      id = R.id.textTelefono;
      TextView textTelefono = ViewBindings.findChildViewById(rootView, id);
      if (textTelefono == null) {
        break missingId;
      }

      return new ItemDomiciliarioContratadoBinding((CardView) rootView, btnDesvincular, textEmail,
          textEstado, textNombre, textTelefono);
    }
    // getResourceName turns the failed int ID back into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
