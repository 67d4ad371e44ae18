/*
 * Holds typed references to the views of the activity_solicitudes_mesero layout: a LinearLayout
 * root with a back button, a progress bar, a RecyclerView and an empty-state text. Both inflate
 * overloads end in bind, which can also wrap a root that already exists. bind looks up each
 * required child by id and builds the holder only when every lookup succeeds; otherwise it throws,
 * naming the first view it could not find.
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

public final class ActivitySolicitudesMeseroBinding implements ViewBinding {
  /**
   * Private, so callers reach it only through getRoot; it is typed LinearLayout because bind casts
   * the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewSolicitudes;

  @NonNull
  public final TextView textEmpty;

  private ActivitySolicitudesMeseroBinding(@NonNull LinearLayout rootView, @NonNull Button btnBack,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerViewSolicitudes,
      @NonNull TextView textEmpty) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.progressBar = progressBar;
    this.recyclerViewSolicitudes = recyclerViewSolicitudes;
    this.textEmpty = textEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySolicitudesMeseroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent with attach set to false lets the parent supply layout parameters while the
   * attaching is done only by the addView below; attachToParent true with a null parent fails at
   * that addView.
   */
  @NonNull
  public static ActivitySolicitudesMeseroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_solicitudes_mesero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySolicitudesMeseroBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labelled block to the error path, and id is set before
    // each lookup so that it still holds the id that was not found.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewSolicitudes;
      RecyclerView recyclerViewSolicitudes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewSolicitudes == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      return new ActivitySolicitudesMeseroBinding((LinearLayout) rootView, btnBack, progressBar,
          recyclerViewSolicitudes, textEmpty);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
