/*
 * Binds the activity_mesas_asignadas layout: a LinearLayout root with back and refresh buttons, a
 * ProgressBar, a RecyclerView and two text views. bind looks up the six views in order and stops
 * at the first one missing, throwing a NullPointerException with its resource name. Otherwise it
 * builds the binding, and both inflate overloads end in bind.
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

public final class ActivityMesasAsignadasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Only the reference is bound; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerViewMesas;

  @NonNull
  public final TextView textEmpty;

  @NonNull
  public final TextView textResumen;

  private ActivityMesasAsignadasBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull Button btnRefresh, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewMesas, @NonNull TextView textEmpty,
      @NonNull TextView textResumen) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnRefresh = btnRefresh;
    this.progressBar = progressBar;
    this.recyclerViewMesas = recyclerViewMesas;
    this.textEmpty = textEmpty;
    this.textResumen = textResumen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMesasAsignadasBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMesasAsignadasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; when attachToParent is true the next step adds the root to parent,
    // which must then be non-null.
    View root = inflater.inflate(R.layout.activity_mesas_asignadas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMesasAsignadasBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which names it in the error.
    int id;
    // Each lookup overwrites id before searching, so when a break leaves this block id names the
    // view that failed. With textEmpty missing, the four views before it resolve, the error
    // reports textEmpty, and textResumen is never searched.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // If a view with this id is not a ProgressBar, the assignment's cast throws
      // ClassCastException rather than taking the missing-view path.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewMesas;
      RecyclerView recyclerViewMesas = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMesas == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      id = R.id.textResumen;
      TextView textResumen = ViewBindings.findChildViewById(rootView, id);
      if (textResumen == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views.
      return new ActivityMesasAsignadasBinding((LinearLayout) rootView, btnBack, btnRefresh,
          progressBar, recyclerViewMesas, textEmpty, textResumen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
