/*
 * Binds the hiring requests screen: a back button, a progress bar, a RecyclerView for the list and
 * a TextView for the empty case. inflate inflates R.layout.activity_solicitudes_contratacion and
 * hands the root to bind, which looks up all four children and builds the object only if none is
 * missing. getRoot returns the LinearLayout at the top of that layout. The binding only holds
 * references; filling the RecyclerView and switching between list, progress and empty text is up
 * to its callers.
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

public final class ActivitySolicitudesContratacionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnVolver;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the AndroidX RecyclerView, so the view in the layout must be that class for the
   * lookup's cast to succeed.
   */
  @NonNull
  public final RecyclerView recyclerSolicitudes;

  /**
   * Kept alongside recyclerSolicitudes so callers can show a message when the list has no items.
   */
  @NonNull
  public final TextView textEmpty;

  private ActivitySolicitudesContratacionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnVolver, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerSolicitudes, @NonNull TextView textEmpty) {
    this.rootView = rootView;
    this.btnVolver = btnVolver;
    this.progressBar = progressBar;
    this.recyclerSolicitudes = recyclerSolicitudes;
    this.textEmpty = textEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySolicitudesContratacionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since the view is added with addView after
   * inflation rather than by the inflater; either way bind receives the layout root.
   */
  @NonNull
  public static ActivitySolicitudesContratacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_solicitudes_contratacion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout because of the cast when constructing. Lookups run btnVolver,
   * progressBar, recyclerSolicitudes, textEmpty and stop at the first absent one, so if
   * progressBar and textEmpty are both missing only progressBar is reported.
   */
  @NonNull
  public static ActivitySolicitudesContratacionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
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

      id = R.id.recyclerSolicitudes;
      RecyclerView recyclerSolicitudes = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSolicitudes == null) {
        break missingId;
      }

      id = R.id.textEmpty;
      TextView textEmpty = ViewBindings.findChildViewById(rootView, id);
      if (textEmpty == null) {
        break missingId;
      }

      // Reached only after all four lookups found their views.
      return new ActivitySolicitudesContratacionBinding((LinearLayout) rootView, btnVolver,
          progressBar, recyclerSolicitudes, textEmpty);
    }
    // getResourceName maps the id left by the failed lookup to a name such as
    // com.example.mesafastfood:id/textEmpty, making the thrown message point to the missing layout
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
