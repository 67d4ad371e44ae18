/*
 * Provides typed references to the views of the activity_gestion_meseros layout, rooted at a
 * LinearLayout. It has the same ten view ids and types as the domiciliarios binding but inflates a
 * different layout resource. The inflate overloads inflate activity_gestion_meseros and pass the
 * root to bind. bind resolves every child by id and returns a binding only when all are present,
 * otherwise it throws.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * The private constructor means every instance passed through bind's checks.
 */
public final class ActivityGestionMeserosBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBuscar;

  @NonNull
  public final Button btnContratados;

  @NonNull
  public final LinearLayout layoutBuscar;

  @NonNull
  public final LinearLayout layoutContratados;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Each RecyclerView here has a matching TextView field (textEmptyBuscar, textEmptyContratados)
   * bound from the same layout.
   */
  @NonNull
  public final RecyclerView recyclerBuscar;

  @NonNull
  public final RecyclerView recyclerContratados;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView textEmptyBuscar;

  @NonNull
  public final TextView textEmptyContratados;

  /**
   * Assigns the views found by bind; none can be null at this point.
   */
  private ActivityGestionMeserosBinding(@NonNull LinearLayout rootView, @NonNull Button btnBuscar,
      @NonNull Button btnContratados, @NonNull LinearLayout layoutBuscar,
      @NonNull LinearLayout layoutContratados, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerBuscar, @NonNull RecyclerView recyclerContratados,
      @NonNull SearchView searchView, @NonNull TextView textEmptyBuscar,
      @NonNull TextView textEmptyContratados) {
    this.rootView = rootView;
    this.btnBuscar = btnBuscar;
    this.btnContratados = btnContratados;
    this.layoutBuscar = layoutBuscar;
    this.layoutContratados = layoutContratados;
    this.progressBar = progressBar;
    this.recyclerBuscar = recyclerBuscar;
    this.recyclerContratados = recyclerContratados;
    this.searchView = searchView;
    this.textEmptyBuscar = textEmptyBuscar;
    this.textEmptyContratados = textEmptyContratados;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root is not attached and gets no layout params from a
   * container.
   */
  @NonNull
  public static ActivityGestionMeserosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestionMeserosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout root instead of the parent, which is what bind
    // expects; parent is used only for layout params.
    View root = inflater.inflate(R.layout.activity_gestion_meseros, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGestionMeserosBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Before each lookup id is overwritten, so a break leaves it naming the view that failed; if
    // searchView is missing, id is R.id.searchView and textEmptyBuscar and textEmptyContratados
    // are never searched.
    missingId: {
      id = R.id.btnBuscar;
      Button btnBuscar = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscar == null) {
        break missingId;
      }

      id = R.id.btnContratados;
      Button btnContratados = ViewBindings.findChildViewById(rootView, id);
      if (btnContratados == null) {
        break missingId;
      }

      id = R.id.layoutBuscar;
      LinearLayout layoutBuscar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBuscar == null) {
        break missingId;
      }

      id = R.id.layoutContratados;
      LinearLayout layoutContratados = ViewBindings.findChildViewById(rootView, id);
      if (layoutContratados == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerBuscar;
      RecyclerView recyclerBuscar = ViewBindings.findChildViewById(rootView, id);
      if (recyclerBuscar == null) {
        break missingId;
      }

      id = R.id.recyclerContratados;
      RecyclerView recyclerContratados = ViewBindings.findChildViewById(rootView, id);
      if (recyclerContratados == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.textEmptyBuscar;
      TextView textEmptyBuscar = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyBuscar == null) {
        break missingId;
      }

      id = R.id.textEmptyContratados;
      TextView textEmptyContratados = ViewBindings.findChildViewById(rootView, id);
      if (textEmptyContratados == null) {
        break missingId;
      }

      // Only reached with all ten views found; rootView must be a LinearLayout or the cast throws
      // ClassCastException.
      return new ActivityGestionMeserosBinding((LinearLayout) rootView, btnBuscar, btnContratados,
          layoutBuscar, layoutContratados, progressBar, recyclerBuscar, recyclerContratados,
          searchView, textEmptyBuscar, textEmptyContratados);
    }
    // getResourceName turns the int id into its package:type/entry name, such as
    // com.example.mesafastfood:id/searchView, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
