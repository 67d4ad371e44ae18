/*
 * Binds the item_pedido_domicilio layout, a CardView root holding five Buttons and nine TextViews,
 * and exposes all fourteen as final fields. inflate creates the tree without attaching it, adds it
 * to a parent only on request, and always hands the root to bind. bind looks up every child by id
 * in a fixed order and builds the object only when all fourteen exist; the first missing one ends
 * the search with an exception naming it. Callers must therefore keep the layout and these ids in
 * step, or every bind of this item fails.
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

public final class ItemPedidoDomicilioBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final Button btnAceptar;

  @NonNull
  public final Button btnDetalles;

  @NonNull
  public final Button btnEntregado;

  @NonNull
  public final Button btnIniciarEntrega;

  @NonNull
  public final Button btnLlegando;

  @NonNull
  public final TextView textCliente;

  @NonNull
  public final TextView textCodigo;

  @NonNull
  public final TextView textDireccion;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textLlamar;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textTelefono;

  @NonNull
  public final TextView textTotal;

  @NonNull
  public final TextView textWhatsApp;

  private ItemPedidoDomicilioBinding(@NonNull CardView rootView, @NonNull Button btnAceptar,
      @NonNull Button btnDetalles, @NonNull Button btnEntregado,
      @NonNull Button btnIniciarEntrega, @NonNull Button btnLlegando,
      @NonNull TextView textCliente, @NonNull TextView textCodigo, @NonNull TextView textDireccion,
      @NonNull TextView textEstado, @NonNull TextView textLlamar,
      @NonNull TextView textRestaurante, @NonNull TextView textTelefono,
      @NonNull TextView textTotal, @NonNull TextView textWhatsApp) {
    this.rootView = rootView;
    this.btnAceptar = btnAceptar;
    this.btnDetalles = btnDetalles;
    this.btnEntregado = btnEntregado;
    this.btnIniciarEntrega = btnIniciarEntrega;
    this.btnLlegando = btnLlegando;
    this.textCliente = textCliente;
    this.textCodigo = textCodigo;
    this.textDireccion = textDireccion;
    this.textEstado = textEstado;
    this.textLlamar = textLlamar;
    this.textRestaurante = textRestaurante;
    this.textTelefono = textTelefono;
    this.textTotal = textTotal;
    this.textWhatsApp = textWhatsApp;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPedidoDomicilioBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPedidoDomicilioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, parent only provides layout parameters and the result is always the
    // card, never the parent.
    View root = inflater.inflate(R.layout.item_pedido_domicilio, parent, false);
    // If attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPedidoDomicilioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run over the five buttons, then the nine text views, each group in alphabetical
    // order of id name; id is reassigned before each search, so it always holds the current id.
    missingId: {
      // A missing btnAceptar ends the search immediately and none of the other thirteen ids is
      // checked.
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

      id = R.id.btnEntregado;
      Button btnEntregado = ViewBindings.findChildViewById(rootView, id);
      if (btnEntregado == null) {
        break missingId;
      }

      id = R.id.btnIniciarEntrega;
      Button btnIniciarEntrega = ViewBindings.findChildViewById(rootView, id);
      if (btnIniciarEntrega == null) {
        break missingId;
      }

      id = R.id.btnLlegando;
      Button btnLlegando = ViewBindings.findChildViewById(rootView, id);
      if (btnLlegando == null) {
        break missingId;
      }

      // Reaching here means all five buttons were found; from now on a missing view is always one
      // of the text views.
      id = R.id.textCliente;
      TextView textCliente = ViewBindings.findChildViewById(rootView, id);
      if (textCliente == null) {
        break missingId;
      }

      id = R.id.textCodigo;
      TextView textCodigo = ViewBindings.findChildViewById(rootView, id);
      if (textCodigo == null) {
        break missingId;
      }

      id = R.id.textDireccion;
      TextView textDireccion = ViewBindings.findChildViewById(rootView, id);
      if (textDireccion == null) {
        break missingId;
      }

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textLlamar;
      TextView textLlamar = ViewBindings.findChildViewById(rootView, id);
      if (textLlamar == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textTelefono;
      TextView textTelefono = ViewBindings.findChildViewById(rootView, id);
      if (textTelefono == null) {
        break missingId;
      }

      id = R.id.textTotal;
      TextView textTotal = ViewBindings.findChildViewById(rootView, id);
      if (textTotal == null) {
        break missingId;
      }

      // If only textWhatsApp is absent, all thirteen earlier lookups succeed and the break still
      // reports R.id.textWhatsApp, because id was set just before this search.
      id = R.id.textWhatsApp;
      TextView textWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (textWhatsApp == null) {
        break missingId;
      }

      // Arguments follow the same order as the lookups and the constructor parameters; the cast
      // assumes the layout root is a CardView and throws ClassCastException otherwise.
      return new ItemPedidoDomicilioBinding((CardView) rootView, btnAceptar, btnDetalles,
          btnEntregado, btnIniciarEntrega, btnLlegando, textCliente, textCodigo, textDireccion,
          textEstado, textLlamar, textRestaurante, textTelefono, textTotal, textWhatsApp);
    }
    // Reached only by a break; the resource name is built from whichever id was last assigned, so
    // when several views are missing the first one in lookup order is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
