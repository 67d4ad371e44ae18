/*
 * Binds the views of the activity_mapa_domicilio_sin_mapa layout, whose root is a ScrollView
 * holding four buttons and four text views. Inflation goes through bind, which searches for each
 * view in field order. It either constructs the binding with all of them or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityMapaDomicilioSinMapaBinding implements ViewBinding {
  /**
   * Typed as ScrollView so getRoot returns that type; bind casts the root accordingly.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnLlamar;

  @NonNull
  public final Button btnVerRuta;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final Button btnWhatsapp;

  @NonNull
  public final TextView textDistanciaTiempo;

  @NonNull
  public final TextView textEstadoEntrega;

  @NonNull
  public final TextView textInfoPedido;

  @NonNull
  public final TextView textTituloPedido;

  private ActivityMapaDomicilioSinMapaBinding(@NonNull ScrollView rootView,
      @NonNull Button btnLlamar, @NonNull Button btnVerRuta, @NonNull Button btnVolver,
      @NonNull Button btnWhatsapp, @NonNull TextView textDistanciaTiempo,
      @NonNull TextView textEstadoEntrega, @NonNull TextView textInfoPedido,
      @NonNull TextView textTituloPedido) {
    this.rootView = rootView;
    this.btnLlamar = btnLlamar;
    this.btnVerRuta = btnVerRuta;
    this.btnVolver = btnVolver;
    this.btnWhatsapp = btnWhatsapp;
    this.textDistanciaTiempo = textDistanciaTiempo;
    this.textEstadoEntrega = textEstadoEntrega;
    this.textInfoPedido = textInfoPedido;
    this.textTituloPedido = textTituloPedido;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapaDomicilioSinMapaBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, leaving the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapaDomicilioSinMapaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params for the
    // root without adding it; the add happens below if requested.
    View root = inflater.inflate(R.layout.activity_mapa_domicilio_sin_mapa, parent, false);
    // parent must not be null here, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapaDomicilioSinMapaBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Since a ScrollView hosts a single direct child, each lookup below searches within that
    // child's subtree. Example: with btnWhatsapp absent, the three earlier buttons resolve, id is
    // left at R.id.btnWhatsapp and the block is left before textDistanciaTiempo is tried.
    missingId: {
      id = R.id.btnLlamar;
      Button btnLlamar = ViewBindings.findChildViewById(rootView, id);
      if (btnLlamar == null) {
        break missingId;
      }

      id = R.id.btnVerRuta;
      Button btnVerRuta = ViewBindings.findChildViewById(rootView, id);
      if (btnVerRuta == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.btnWhatsapp;
      Button btnWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (btnWhatsapp == null) {
        break missingId;
      }

      id = R.id.textDistanciaTiempo;
      TextView textDistanciaTiempo = ViewBindings.findChildViewById(rootView, id);
      if (textDistanciaTiempo == null) {
        break missingId;
      }

      id = R.id.textEstadoEntrega;
      TextView textEstadoEntrega = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoEntrega == null) {
        break missingId;
      }

      id = R.id.textInfoPedido;
      TextView textInfoPedido = ViewBindings.findChildViewById(rootView, id);
      if (textInfoPedido == null) {
        break missingId;
      }

      id = R.id.textTituloPedido;
      TextView textTituloPedido = ViewBindings.findChildViewById(rootView, id);
      if (textTituloPedido == null) {
        break missingId;
      }

      // All eight views are non-null at this point; the cast to ScrollView can still throw
      // ClassCastException if the layout's top element is another type.
      return new ActivityMapaDomicilioSinMapaBinding((ScrollView) rootView, btnLlamar, btnVerRuta,
          btnVolver, btnWhatsapp, textDistanciaTiempo, textEstadoEntrega, textInfoPedido,
          textTituloPedido);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resolved resource name rather than the raw integer id, so the
    // failing view can be read directly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
