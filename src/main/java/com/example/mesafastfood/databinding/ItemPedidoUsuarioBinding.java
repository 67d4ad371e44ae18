/*
 * Wraps the views of the item_pedido_usuario layout in typed fields: a LinearLayout root with
 * seven buttons, two nested LinearLayout sections and eleven text views. Both inflate overloads
 * create the tree and end in bind. bind looks up all twenty ids in the order the fields are
 * declared and builds the binding only if every one resolves. Otherwise it throws, naming the
 * first id it could not find. The fields are final and set once by the private constructor, so a
 * binding stays tied to one inflated row.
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

public final class ItemPedidoUsuarioBinding implements ViewBinding {
  /**
   * Holds the view bind received, cast to LinearLayout; it is the object returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancelar;

  @NonNull
  public final Button btnDetalles;

  @NonNull
  public final Button btnEntregado;

  @NonNull
  public final Button btnLlamar;

  @NonNull
  public final Button btnMapa;

  @NonNull
  public final Button btnPagar;

  @NonNull
  public final Button btnWhatsApp;

  /**
   * This container is found by id like the text and button views, rather than being the root. A
   * view of another class under this id fails with ClassCastException when bind assigns the lookup
   * result.
   */
  @NonNull
  public final LinearLayout layoutDomicilio;

  @NonNull
  public final LinearLayout layoutPago;

  @NonNull
  public final TextView textCodigo;

  @NonNull
  public final TextView textDireccion;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textInstrucciones;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textTiempo;

  @NonNull
  public final TextView textTipo;

  @NonNull
  public final TextView textTotal;

  @NonNull
  public final TextView textTurno;

  @NonNull
  public final TextView textUbicacionDomiciliario;

  /**
   * The constructor is private: bind is the only caller, and it passes views already checked
   * against null.
   */
  private ItemPedidoUsuarioBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancelar,
      @NonNull Button btnDetalles, @NonNull Button btnEntregado, @NonNull Button btnLlamar,
      @NonNull Button btnMapa, @NonNull Button btnPagar, @NonNull Button btnWhatsApp,
      @NonNull LinearLayout layoutDomicilio, @NonNull LinearLayout layoutPago,
      @NonNull TextView textCodigo, @NonNull TextView textDireccion, @NonNull TextView textEstado,
      @NonNull TextView textFecha, @NonNull TextView textInstrucciones,
      @NonNull TextView textRestaurante, @NonNull TextView textTiempo, @NonNull TextView textTipo,
      @NonNull TextView textTotal, @NonNull TextView textTurno,
      @NonNull TextView textUbicacionDomiciliario) {
    this.rootView = rootView;
    this.btnCancelar = btnCancelar;
    this.btnDetalles = btnDetalles;
    this.btnEntregado = btnEntregado;
    this.btnLlamar = btnLlamar;
    this.btnMapa = btnMapa;
    this.btnPagar = btnPagar;
    this.btnWhatsApp = btnWhatsApp;
    this.layoutDomicilio = layoutDomicilio;
    this.layoutPago = layoutPago;
    this.textCodigo = textCodigo;
    this.textDireccion = textDireccion;
    this.textEstado = textEstado;
    this.textFecha = textFecha;
    this.textInstrucciones = textInstrucciones;
    this.textRestaurante = textRestaurante;
    this.textTiempo = textTiempo;
    this.textTipo = textTipo;
    this.textTotal = textTotal;
    this.textTurno = textTurno;
    this.textUbicacionDomiciliario = textUbicacionDomiciliario;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPedidoUsuarioBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the returned root has no layout params from a container and is
    // not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPedidoUsuarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater. The parent is used only for layout params,
    // and adding the view is done explicitly below.
    View root = inflater.inflate(R.layout.item_pedido_usuario, parent, false);
    if (attachToParent) {
      // A true flag with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    // Because binding follows addView, a missing view makes bind throw while the new row is
    // already a child of parent.
    return bind(root);
  }

  @NonNull
  public static ItemPedidoUsuarioBinding bind(@NonNull View rootView) {
    // Leaves the labeled block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btnCancelar;
      // The lookup covers the root's descendants but not the root. The result is cast to the
      // declared type, so a view of the wrong class throws ClassCastException on assignment, while
      // an absent one gives null.
      Button btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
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

      id = R.id.btnLlamar;
      Button btnLlamar = ViewBindings.findChildViewById(rootView, id);
      if (btnLlamar == null) {
        break missingId;
      }

      id = R.id.btnMapa;
      Button btnMapa = ViewBindings.findChildViewById(rootView, id);
      if (btnMapa == null) {
        break missingId;
      }

      id = R.id.btnPagar;
      Button btnPagar = ViewBindings.findChildViewById(rootView, id);
      if (btnPagar == null) {
        break missingId;
      }

      id = R.id.btnWhatsApp;
      Button btnWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatsApp == null) {
        break missingId;
      }

      // These two section containers must exist just like the text views. A row missing either one
      // fails to bind, even if every text view is present.
      id = R.id.layoutDomicilio;
      LinearLayout layoutDomicilio = ViewBindings.findChildViewById(rootView, id);
      if (layoutDomicilio == null) {
        break missingId;
      }

      id = R.id.layoutPago;
      LinearLayout layoutPago = ViewBindings.findChildViewById(rootView, id);
      if (layoutPago == null) {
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

      id = R.id.textFecha;
      TextView textFecha = ViewBindings.findChildViewById(rootView, id);
      if (textFecha == null) {
        break missingId;
      }

      id = R.id.textInstrucciones;
      TextView textInstrucciones = ViewBindings.findChildViewById(rootView, id);
      if (textInstrucciones == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textTiempo;
      TextView textTiempo = ViewBindings.findChildViewById(rootView, id);
      if (textTiempo == null) {
        break missingId;
      }

      id = R.id.textTipo;
      TextView textTipo = ViewBindings.findChildViewById(rootView, id);
      if (textTipo == null) {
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

      // This is the last of twenty checks. Because they run in field order, when several views are
      // missing the error reports the earliest one, for example btnLlamar before textTotal.
      id = R.id.textUbicacionDomiciliario;
      TextView textUbicacionDomiciliario = ViewBindings.findChildViewById(rootView, id);
      if (textUbicacionDomiciliario == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A non-LinearLayout root therefore fails
      // with ClassCastException only when every child id was found.
      return new ItemPedidoUsuarioBinding((LinearLayout) rootView, btnCancelar, btnDetalles,
          btnEntregado, btnLlamar, btnMapa, btnPagar, btnWhatsApp, layoutDomicilio, layoutPago,
          textCodigo, textDireccion, textEstado, textFecha, textInstrucciones, textRestaurante,
          textTiempo, textTipo, textTotal, textTurno, textUbicacionDomiciliario);
    }
    // id holds whichever value was assigned just before the break, so getResourceName turns that
    // one id into a readable name such as com.example.mesafastfood:id/textTipo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
