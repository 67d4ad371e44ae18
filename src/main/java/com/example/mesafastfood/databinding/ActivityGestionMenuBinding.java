/*
 * Gives typed access to the views of the activity_gestion_menu layout, whose root is a ScrollView.
 * Both inflate overloads inflate that layout and pass the result to bind. bind resolves ten
 * required children by id in a fixed order and constructs the binding only if none is missing. The
 * layout holds two ProgressBar views under different ids, progressBar and spinnerLoading, and each
 * is bound to its own field.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Instances exist only through bind, because the constructor is private.
 */
public final class ActivityGestionMenuBinding implements ViewBinding {
  /**
   * Returned by getRoot as a ScrollView, so callers can use scroll methods without casting.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnActualizar;

  @NonNull
  public final Button btnAgregarCategoria;

  @NonNull
  public final Button btnAgregarProducto;

  @NonNull
  public final Button btnSubirMenuPDF;

  @NonNull
  public final Button btnVolver;

  /**
   * Shares its type with spinnerLoading; the two are told apart only by their ids, so swapping the
   * ids in the layout would swap which field each view lands in.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerCategorias;

  @NonNull
  public final RecyclerView recyclerProductos;

  @NonNull
  public final ProgressBar spinnerLoading;

  @NonNull
  public final TextView textRestaurante;

  /**
   * Takes the already-validated views from bind in the same order it looks them up.
   */
  private ActivityGestionMenuBinding(@NonNull ScrollView rootView, @NonNull Button btnActualizar,
      @NonNull Button btnAgregarCategoria, @NonNull Button btnAgregarProducto,
      @NonNull Button btnSubirMenuPDF, @NonNull Button btnVolver, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerCategorias, @NonNull RecyclerView recyclerProductos,
      @NonNull ProgressBar spinnerLoading, @NonNull TextView textRestaurante) {
    this.rootView = rootView;
    this.btnActualizar = btnActualizar;
    this.btnAgregarCategoria = btnAgregarCategoria;
    this.btnAgregarProducto = btnAgregarProducto;
    this.btnSubirMenuPDF = btnSubirMenuPDF;
    this.btnVolver = btnVolver;
    this.progressBar = progressBar;
    this.recyclerCategorias = recyclerCategorias;
    this.recyclerProductos = recyclerProductos;
    this.spinnerLoading = spinnerLoading;
    this.textRestaurante = textRestaurante;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent container, so the root is neither attached nor given layout
   * params by a parent.
   */
  @NonNull
  public static ActivityGestionMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestionMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the returned view is the ScrollView itself, which bind casts;
    // attaching is done by hand on the next lines.
    View root = inflater.inflate(R.layout.activity_gestion_menu, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers must pass a parent
    // whenever they ask to attach.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestionMenuBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Any failed lookup breaks out past the return; because id was set just before that lookup,
    // the code after the block knows which view was absent.
    missingId: {
      id = R.id.btnActualizar;
      Button btnActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar == null) {
        break missingId;
      }

      id = R.id.btnAgregarCategoria;
      Button btnAgregarCategoria = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregarCategoria == null) {
        break missingId;
      }

      id = R.id.btnAgregarProducto;
      Button btnAgregarProducto = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregarProducto == null) {
        break missingId;
      }

      id = R.id.btnSubirMenuPDF;
      Button btnSubirMenuPDF = ViewBindings.findChildViewById(rootView, id);
      if (btnSubirMenuPDF == null) {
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

      id = R.id.recyclerCategorias;
      RecyclerView recyclerCategorias = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCategorias == null) {
        break missingId;
      }

      id = R.id.recyclerProductos;
      RecyclerView recyclerProductos = ViewBindings.findChildViewById(rootView, id);
      if (recyclerProductos == null) {
        break missingId;
      }

      id = R.id.spinnerLoading;
      ProgressBar spinnerLoading = ViewBindings.findChildViewById(rootView, id);
      if (spinnerLoading == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      // Reached only when all ten views were found; rootView must be a ScrollView or this cast
      // throws ClassCastException.
      return new ActivityGestionMenuBinding((ScrollView) rootView, btnActualizar,
          btnAgregarCategoria, btnAgregarProducto, btnSubirMenuPDF, btnVolver, progressBar,
          recyclerCategorias, recyclerProductos, spinnerLoading, textRestaurante);
    }
    // With btnVolver absent, for example, id is R.id.btnVolver here and the message ends with
    // com.example.mesafastfood:id/btnVolver.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
