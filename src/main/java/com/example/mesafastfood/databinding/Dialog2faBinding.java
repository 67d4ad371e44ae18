/*
 * Holds the views of the dialog_2fa layout: a LinearLayout root containing an EditText and two
 * TextViews. inflate builds the view tree and passes it to bind, and bind looks up editCodigo2FA,
 * textMensaje2FA and textTitulo2FA in that order. It builds the holder only if all three are found
 * and otherwise throws with the name of the missing id.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class Dialog2faBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText editCodigo2FA;

  @NonNull
  public final TextView textMensaje2FA;

  @NonNull
  public final TextView textTitulo2FA;

  private Dialog2faBinding(@NonNull LinearLayout rootView, @NonNull EditText editCodigo2FA,
      @NonNull TextView textMensaje2FA, @NonNull TextView textTitulo2FA) {
    this.rootView = rootView;
    this.editCodigo2FA = editCodigo2FA;
    this.textMensaje2FA = textMensaje2FA;
    this.textTitulo2FA = textTitulo2FA;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Dialog2faBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Dialog2faBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_2fa, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Dialog2faBinding bind(@NonNull View rootView) {
    int id;
    // A null result from any lookup jumps past the constructor to the error path, where id still
    // holds the id just searched.
    missingId: {
      id = R.id.editCodigo2FA;
      EditText editCodigo2FA = ViewBindings.findChildViewById(rootView, id);
      if (editCodigo2FA == null) {
        break missingId;
      }

      id = R.id.textMensaje2FA;
      TextView textMensaje2FA = ViewBindings.findChildViewById(rootView, id);
      if (textMensaje2FA == null) {
        break missingId;
      }

      id = R.id.textTitulo2FA;
      TextView textTitulo2FA = ViewBindings.findChildViewById(rootView, id);
      if (textTitulo2FA == null) {
        break missingId;
      }

      return new Dialog2faBinding((LinearLayout) rootView, editCodigo2FA, textMensaje2FA,
          textTitulo2FA);
    }
    // Example: if editCodigo2FA and textMensaje2FA are found but textTitulo2FA is not, the
    // exception text ends in package:id/textTitulo2FA.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
