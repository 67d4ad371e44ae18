/*
 * Holds typed references to the views of the activity_notificaciones layout, so callers read final
 * fields instead of repeating ID lookups. Both inflate overloads end in bind, the only caller of
 * the private constructor, so an instance exists only once all six required views were found.
 * Nothing changes after construction.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

/**
 * Each public field stays non-null for the object's life, because bind throws before construction
 * if any lookup fails.
 */
public final class ActivityNotificacionesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfigNotificaciones;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerNotificaciones;

  @NonNull
  public final Switch switchFiltro;

  @NonNull
  public final TextView textSinNotificaciones;

  /**
   * Kept private so bind's checks cannot be bypassed; it only stores references and does no
   * lookups.
   */
  private ActivityNotificacionesBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnConfigNotificaciones, @NonNull Button btnVolver,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerNotificaciones,
      @NonNull Switch switchFiltro, @NonNull TextView textSinNotificaciones) {
    this.rootView = rootView;
    this.btnConfigNotificaciones = btnConfigNotificaciones;
    this.btnVolver = btnVolver;
    this.progressBar = progressBar;
    this.recyclerNotificaciones = recyclerNotificaciones;
    this.switchFiltro = switchFiltro;
    this.textSinNotificaciones = textSinNotificaciones;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificacionesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout parameters are not resolved against any container, and
    // the tree stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificacionesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root rather than parent, and
    // parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_notificaciones, parent, false);
    // Attaching here keeps the returned root the inflated view; parent must be non-null whenever
    // this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificacionesBinding bind(@NonNull View rootView) {
    // Look up each required view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.btnConfigNotificaciones;
      Button btnConfigNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigNotificaciones == null) {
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

      id = R.id.recyclerNotificaciones;
      RecyclerView recyclerNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (recyclerNotificaciones == null) {
        break missingId;
      }

      id = R.id.switchFiltro;
      Switch switchFiltro = ViewBindings.findChildViewById(rootView, id);
      if (switchFiltro == null) {
        break missingId;
      }

      id = R.id.textSinNotificaciones;
      TextView textSinNotificaciones = ViewBindings.findChildViewById(rootView, id);
      if (textSinNotificaciones == null) {
        break missingId;
      }

      // The cast assumes the layout's top-level view is a LinearLayout; any other root fails with
      // a ClassCastException.
      return new ActivityNotificacionesBinding((LinearLayout) rootView, btnConfigNotificaciones,
          btnVolver, progressBar, recyclerNotificaciones, switchFiltro, textSinNotificaciones);
    }
    // Reached only through a break, so id holds the first ID whose lookup returned null. If
    // btnVolver and progressBar are both absent, btnVolver is checked first and reported by name,
    // for example com.example.mesafastfood:id/btnVolver.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
