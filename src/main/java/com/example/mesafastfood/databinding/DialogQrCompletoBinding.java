/*
 * Binds the dialog_qr_completo layout to typed references: a LinearLayout root holding two
 * buttons, an image and two text views. Callers get an instance from inflate, which builds the
 * view tree and passes it to bind, or from bind on a tree they already have. bind finds every
 * child by id before it builds the object, so a returned instance never holds a null view.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogQrCompletoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCerrar;

  @NonNull
  public final Button btnCompartir;

  @NonNull
  public final ImageView imageQR;

  @NonNull
  public final TextView textMensaje;

  @NonNull
  public final TextView textTitulo;

  private DialogQrCompletoBinding(@NonNull LinearLayout rootView, @NonNull Button btnCerrar,
      @NonNull Button btnCompartir, @NonNull ImageView imageQR, @NonNull TextView textMensaje,
      @NonNull TextView textTitulo) {
    this.rootView = rootView;
    this.btnCerrar = btnCerrar;
    this.btnCompartir = btnCompartir;
    this.imageQR = imageQR;
    this.textMensaje = textMensaje;
    this.textTitulo = textTitulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrCompletoBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attach, so the root gets no layout params from a parent and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrCompletoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, which is the view bind must search; parent, when given, only supplies layout
    // params.
    View root = inflater.inflate(R.layout.dialog_qr_completo, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrCompletoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id first, so on a break id names the view that was missing. For
    // example, if btnCerrar is found but btnCompartir is not, id holds R.id.btnCompartir and the
    // three later views are never looked up.
    missingId: {
      id = R.id.btnCerrar;
      Button btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      id = R.id.btnCompartir;
      Button btnCompartir = ViewBindings.findChildViewById(rootView, id);
      if (btnCompartir == null) {
        break missingId;
      }

      id = R.id.imageQR;
      ImageView imageQR = ViewBindings.findChildViewById(rootView, id);
      if (imageQR == null) {
        break missingId;
      }

      id = R.id.textMensaje;
      TextView textMensaje = ViewBindings.findChildViewById(rootView, id);
      if (textMensaje == null) {
        break missingId;
      }

      id = R.id.textTitulo;
      TextView textTitulo = ViewBindings.findChildViewById(rootView, id);
      if (textTitulo == null) {
        break missingId;
      }

      // Reached only when all five views were found; the cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new DialogQrCompletoBinding((LinearLayout) rootView, btnCerrar, btnCompartir, imageQR,
          textMensaje, textTitulo);
    }
    // Turns the numeric id into its resource name, such as
    // com.example.mesafastfood:id/btnCompartir, so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
