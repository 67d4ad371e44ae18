/*
 * Holds typed references to the twelve required views of the activity_order layout under a
 * LinearLayout root. A caller either inflates a fresh tree with inflate or wraps an existing one
 * with bind; both paths go through bind's lookups, the only route to the private constructor.
 * After that the object just hands out getRoot and its final fields, so it carries no state beyond
 * those references.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Every public field is guaranteed non-null once an instance exists, since bind throws before
 * calling the constructor if any view is missing.
 */
public final class ActivityOrderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnVerCarrito;

  @NonNull
  public final Button btnVerMenuDia;

  @NonNull
  public final Button btnVerMenuEstandar;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final ImageView imageLogoRestaurante;

  @NonNull
  public final ProgressBar progressBarProductos;

  @NonNull
  public final RecyclerView recyclerCategorias;

  @NonNull
  public final RecyclerView recyclerProductos;

  @NonNull
  public final TextView textLinkMenuPDF;

  @NonNull
  public final TextView textMesaInfo;

  @NonNull
  public final TextView textRestaurantName;

  @NonNull
  public final TextView textWelcomeUser;

  /**
   * Private, so no instance can skip bind's checks; parameter order must match the arguments
   * passed in bind, since four Buttons and four TextViews share types and a swap would still
   * compile.
   */
  private ActivityOrderBinding(@NonNull LinearLayout rootView, @NonNull Button btnVerCarrito,
      @NonNull Button btnVerMenuDia, @NonNull Button btnVerMenuEstandar,
      @NonNull Button btnVolver, @NonNull ImageView imageLogoRestaurante,
      @NonNull ProgressBar progressBarProductos, @NonNull RecyclerView recyclerCategorias,
      @NonNull RecyclerView recyclerProductos, @NonNull TextView textLinkMenuPDF,
      @NonNull TextView textMesaInfo, @NonNull TextView textRestaurantName,
      @NonNull TextView textWelcomeUser) {
    this.rootView = rootView;
    this.btnVerCarrito = btnVerCarrito;
    this.btnVerMenuDia = btnVerMenuDia;
    this.btnVerMenuEstandar = btnVerMenuEstandar;
    this.btnVolver = btnVolver;
    this.imageLogoRestaurante = imageLogoRestaurante;
    this.progressBarProductos = progressBarProductos;
    this.recyclerCategorias = recyclerCategorias;
    this.recyclerProductos = recyclerProductos;
    this.textLinkMenuPDF = textLinkMenuPDF;
    this.textMesaInfo = textMesaInfo;
    this.textRestaurantName = textRestaurantName;
    this.textWelcomeUser = textWelcomeUser;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout parameters and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach so its return value is the inflated root itself rather
    // than parent; parent still shapes the root's layout parameters.
    View root = inflater.inflate(R.layout.activity_order, parent, false);
    // Manual attach after inflating; a true flag with a null parent fails here with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    // Lookups run in declaration order and stop at the first miss. If textLinkMenuPDF is missing,
    // eight lookups succeed, the ninth returns null, and id is left holding R.id.textLinkMenuPDF
    // for the error message.
    missingId: {
      id = R.id.btnVerCarrito;
      // The typed assignment casts the found view; a view of another class under this ID raises a
      // ClassCastException instead of the missing-view error.
      Button btnVerCarrito = ViewBindings.findChildViewById(rootView, id);
      if (btnVerCarrito == null) {
        break missingId;
      }

      id = R.id.btnVerMenuDia;
      Button btnVerMenuDia = ViewBindings.findChildViewById(rootView, id);
      if (btnVerMenuDia == null) {
        break missingId;
      }

      id = R.id.btnVerMenuEstandar;
      Button btnVerMenuEstandar = ViewBindings.findChildViewById(rootView, id);
      if (btnVerMenuEstandar == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.imageLogoRestaurante;
      ImageView imageLogoRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (imageLogoRestaurante == null) {
        break missingId;
      }

      id = R.id.progressBarProductos;
      ProgressBar progressBarProductos = ViewBindings.findChildViewById(rootView, id);
      if (progressBarProductos == null) {
        break missingId;
      }

      id = R.id.recyclerCategorias;
      RecyclerView recyclerCategorias = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCategorias == null) {
        break missingId;
      }

      id = R.id.recyclerProductos;
      // Both RecyclerViews are told apart only by ID, so recyclerCategorias and recyclerProductos
      // must keep distinct IDs in the layout.
      RecyclerView recyclerProductos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerProductos == null) {
        break missingId;
      }

      id = R.id.textLinkMenuPDF;
      TextView textLinkMenuPDF = ViewBindings.findChildViewById(rootView, id);
      if (textLinkMenuPDF == null) {
        break missingId;
      }

      id = R.id.textMesaInfo;
      TextView textMesaInfo = ViewBindings.findChildViewById(rootView, id);
      if (textMesaInfo == null) {
        break missingId;
      }

      id = R.id.textRestaurantName;
      TextView textRestaurantName = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurantName == null) {
        break missingId;
      }

      id = R.id.textWelcomeUser;
      TextView textWelcomeUser = ViewBindings.findChildViewById(rootView, id);
      if (textWelcomeUser == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a LinearLayout, the declared type of
      // getRoot.
      return new ActivityOrderBinding((LinearLayout) rootView, btnVerCarrito, btnVerMenuDia,
          btnVerMenuEstandar, btnVolver, imageLogoRestaurante, progressBarProductos,
          recyclerCategorias, recyclerProductos, textLinkMenuPDF, textMesaInfo, textRestaurantName,
          textWelcomeUser);
    }
    // Only reachable via break, so id names the first view not found; getResourceName turns it
    // into a readable name such as com.example.mesafastfood:id/btnVolver.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
