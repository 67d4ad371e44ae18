/*
 * Wraps the item_domiciliario_buscar layout so callers reach its button and four text views
 * through typed final fields instead of repeated findViewById calls. Both inflate overloads end in
 * bind, which looks each child up by ID and either builds the binding or throws, naming the first
 * ID it could not find. The constructor is private and sets every field once, so an instance can
 * only come from inflate or bind and never changes afterwards.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemDomiciliarioBuscarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnContratar;

  @NonNull
  public final TextView textDireccion;

  @NonNull
  public final TextView textEmail;

  @NonNull
  public final TextView textNombre;

  @NonNull
  public final TextView textTelefono;

  private ItemDomiciliarioBuscarBinding(@NonNull LinearLayout rootView, @NonNull Button btnContratar,
      @NonNull TextView textDireccion, @NonNull TextView textEmail, @NonNull TextView textNombre,
      @NonNull TextView textTelefono) {
    this.rootView = rootView;
    this.btnContratar = btnContratar;
    this.textDireccion = textDireccion;
    this.textEmail = textEmail;
    this.textNombre = textNombre;
    this.textTelefono = textTelefono;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDomiciliarioBuscarBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDomiciliarioBuscarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, so the parent only supplies layout params; attachment happens
    // through addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_domiciliario_buscar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDomiciliarioBuscarBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its ID.
    int id;
    missingId: {
      id = R.id.btnContratar;
      Button btnContratar = ViewBindings.findChildViewById(rootView, id);
      if (btnContratar == null) {
        break missingId;
      }

      id = R.id.textDireccion;
      TextView textDireccion = ViewBindings.findChildViewById(rootView, id);
      if (textDireccion == null) {
        break missingId;
      }

      id = R.id.textEmail;
      TextView textEmail = ViewBindings.findChildViewById(rootView, id);
      if (textEmail == null) {
        break missingId;
      }

      id = R.id.textNombre;
      TextView textNombre = ViewBindings.findChildViewById(rootView, id);
      if (textNombre == null) {
        break missingId;
      }

      id = R.id.textTelefono;
      TextView textTelefono = ViewBindings.findChildViewById(rootView, id);
      if (textTelefono == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views, so every field of the new binding is
      // non-null.
      return new ItemDomiciliarioBuscarBinding((LinearLayout) rootView, btnContratar,
          textDireccion, textEmail, textNombre, textTelefono);
    }
    // id still holds the lookup that failed; a missing textEmail, for example, yields a resource
    // name ending in id/textEmail, which becomes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
