/*
 * Binds the dialog_verificacion_dos_pasos layout: a LinearLayout root holding a text view named
 * btnReenviarCodigo, a Material TextInputEditText and a message text view. inflate produces the
 * view tree and hands it to bind, which finds all three children by id before it builds the
 * object, so any returned instance has every field set.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogVerificacionDosPasosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a TextView, not a Button, so callers reach it only through the TextView API; any
   * click handling is set on it by the caller.
   */
  @NonNull
  public final TextView btnReenviarCodigo;

  @NonNull
  public final TextInputEditText editCodigoVerificacion;

  @NonNull
  public final TextView textMensajeVerificacion;

  private DialogVerificacionDosPasosBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnReenviarCodigo, @NonNull TextInputEditText editCodigoVerificacion,
      @NonNull TextView textMensajeVerificacion) {
    this.rootView = rootView;
    this.btnReenviarCodigo = btnReenviarCodigo;
    this.editCodigoVerificacion = editCodigoVerificacion;
    this.textMensajeVerificacion = textMensajeVerificacion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerificacionDosPasosBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, so the dialog content is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerificacionDosPasosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects, whatever
    // parent is passed.
    View root = inflater.inflate(R.layout.dialog_verificacion_dos_pasos, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true makes this line throw
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerificacionDosPasosBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Three lookups in order; a miss breaks out with id set to the view just tried. If
    // editCodigoVerificacion is absent, id is R.id.editCodigoVerificacion and
    // textMensajeVerificacion is never searched.
    missingId: {
      id = R.id.btnReenviarCodigo;
      TextView btnReenviarCodigo = ViewBindings.findChildViewById(rootView, id);
      if (btnReenviarCodigo == null) {
        break missingId;
      }

      id = R.id.editCodigoVerificacion;
      TextInputEditText editCodigoVerificacion = ViewBindings.findChildViewById(rootView, id);
      if (editCodigoVerificacion == null) {
        break missingId;
      }

      id = R.id.textMensajeVerificacion;
      TextView textMensajeVerificacion = ViewBindings.findChildViewById(rootView, id);
      if (textMensajeVerificacion == null) {
        break missingId;
      }

      // Reached only when all three were found; throws ClassCastException if the root is not a
      // LinearLayout.
      return new DialogVerificacionDosPasosBinding((LinearLayout) rootView, btnReenviarCodigo,
          editCodigoVerificacion, textMensajeVerificacion);
    }
    // Resolves the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
