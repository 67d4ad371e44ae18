/*
 * Binds the activity_pedidos_restaurante layout to one object. inflate builds the view tree from
 * that layout and hands its root to bind, which looks up ten required child views by id and passes
 * them with the root to the private constructor. Callers then reach each view through a public
 * final field and the root through getRoot. The object holds only references to views already in
 * the tree. A layout lacking any of the ten ids makes bind throw rather than return a partly
 * filled binding.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityPedidosRestauranteBinding implements ViewBinding {
  /**
   * Typed LinearLayout because bind casts the root to that type; it is private and reached through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActualizar;

  @NonNull
  public final Button btnExportarExcel;

  @NonNull
  public final Button btnFiltrarFecha;

  @NonNull
  public final Button btnFiltroCiclico;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerPedidos;

  @NonNull
  public final TextView textContadores;

  @NonNull
  public final TextView textNoPedidos;

  @NonNull
  public final TextView textRestaurante;

  /**
   * Private, so instances come only from bind, which has already checked each argument against
   * null.
   */
  private ActivityPedidosRestauranteBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnActualizar, @NonNull Button btnExportarExcel,
      @NonNull Button btnFiltrarFecha, @NonNull Button btnFiltroCiclico,
      @NonNull Button btnVolver, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerPedidos, @NonNull TextView textContadores,
      @NonNull TextView textNoPedidos, @NonNull TextView textRestaurante) {
    this.rootView = rootView;
    this.btnActualizar = btnActualizar;
    this.btnExportarExcel = btnExportarExcel;
    this.btnFiltrarFecha = btnFiltrarFecha;
    this.btnFiltroCiclico = btnFiltroCiclico;
    this.btnVolver = btnVolver;
    this.progressBar = progressBar;
    this.recyclerPedidos = recyclerPedidos;
    this.textContadores = textContadores;
    this.textNoPedidos = textNoPedidos;
    this.textRestaurante = textRestaurante;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPedidosRestauranteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPedidosRestauranteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when attaching lets the inflater use parent only to build layout params
    // for the root, so the view returned is the inflated root rather than parent. The addView
    // below then does the attaching, and it dereferences parent, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_pedidos_restaurante, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPedidosRestauranteBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // Each lookup stores its id first and leaves the block at the first null. Checks run in field
    // order, so if btnActualizar is found but btnExportarExcel is not, id still holds
    // R.id.btnExportarExcel when control reaches the throw.
    missingId: {
      id = R.id.btnActualizar;
      Button btnActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar == null) {
        break missingId;
      }

      id = R.id.btnExportarExcel;
      Button btnExportarExcel = ViewBindings.findChildViewById(rootView, id);
      if (btnExportarExcel == null) {
        break missingId;
      }

      id = R.id.btnFiltrarFecha;
      Button btnFiltrarFecha = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltrarFecha == null) {
        break missingId;
      }

      id = R.id.btnFiltroCiclico;
      Button btnFiltroCiclico = ViewBindings.findChildViewById(rootView, id);
      if (btnFiltroCiclico == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerPedidos;
      RecyclerView recyclerPedidos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPedidos == null) {
        break missingId;
      }

      id = R.id.textContadores;
      TextView textContadores = ViewBindings.findChildViewById(rootView, id);
      if (textContadores == null) {
        break missingId;
      }

      id = R.id.textNoPedidos;
      TextView textNoPedidos = ViewBindings.findChildViewById(rootView, id);
      if (textNoPedidos == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast throws ClassCastException if the
      // root passed in is not a LinearLayout.
      return new ActivityPedidosRestauranteBinding((LinearLayout) rootView, btnActualizar,
          btnExportarExcel, btnFiltrarFecha, btnFiltroCiclico, btnVolver, progressBar,
          recyclerPedidos, textContadores, textNoPedidos, textRestaurante);
    }
    // getResourceName turns the numeric id into its full package:type/entry name, so the message
    // shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
