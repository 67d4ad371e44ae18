/*
 * Gives typed access to the views of the dialog_buscar_plato layout: a LinearLayout root with two
 * buttons, a text field, a progress bar, a RecyclerView for results and a message text. Instances
 * come from the inflate overloads, which both end in bind, or from bind on an existing root. bind
 * searches for the six children in order and throws a NullPointerException naming the first absent
 * id, so a returned holder always has every field set.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogBuscarPlatoBinding implements ViewBinding {
  /**
   * The root, exposed through getRoot and cast to LinearLayout in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBuscar;

  @NonNull
  public final Button btnCancelar;

  @NonNull
  public final EditText editBuscarPlato;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerResultados;

  @NonNull
  public final TextView textMensaje;

  /**
   * Private; bind is the only caller and passes only non-null views.
   */
  private DialogBuscarPlatoBinding(@NonNull LinearLayout rootView, @NonNull Button btnBuscar,
      @NonNull Button btnCancelar, @NonNull EditText editBuscarPlato,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recyclerResultados,
      @NonNull TextView textMensaje) {
    this.rootView = rootView;
    this.btnBuscar = btnBuscar;
    this.btnCancelar = btnCancelar;
    this.editBuscarPlato = editBuscarPlato;
    this.progressBar = progressBar;
    this.recyclerResultados = recyclerResultados;
    this.textMensaje = textMensaje;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBuscarPlatoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBuscarPlatoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_buscar_plato, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBuscarPlatoBinding bind(@NonNull View rootView) {
    int id;
    // Order of checks: btnBuscar, btnCancelar, editBuscarPlato, progressBar, recyclerResultados,
    // textMensaje. id is updated before each one so that the error path knows which failed.
    missingId: {
      id = R.id.btnBuscar;
      Button btnBuscar = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscar == null) {
        break missingId;
      }

      id = R.id.btnCancelar;
      Button btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.editBuscarPlato;
      EditText editBuscarPlato = ViewBindings.findChildViewById(rootView, id);
      if (editBuscarPlato == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerResultados;
      RecyclerView recyclerResultados = ViewBindings.findChildViewById(rootView, id);
      if (recyclerResultados == null) {
        break missingId;
      }

      id = R.id.textMensaje;
      TextView textMensaje = ViewBindings.findChildViewById(rootView, id);
      if (textMensaje == null) {
        break missingId;
      }

      // Built only after all six lookups succeed; a root that is not a LinearLayout throws
      // ClassCastException on the cast.
      return new DialogBuscarPlatoBinding((LinearLayout) rootView, btnBuscar, btnCancelar,
          editBuscarPlato, progressBar, recyclerResultados, textMensaje);
    }
    // Example: with both buttons and editBuscarPlato present but progressBar missing, id is
    // R.id.progressBar and the message ends with package:id/progressBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
