/*
 * Binds the item_notificacion layout, whose root is a CardView holding three TextViews. The
 * inflate overloads create the tree and always pass it to bind, which resolves textFecha,
 * textMensaje and textTitulo in that order. Construction succeeds only when all three are present;
 * otherwise an exception names the first missing id.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ItemNotificacionBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textMensaje;

  @NonNull
  public final TextView textTitulo;

  private ItemNotificacionBinding(@NonNull CardView rootView, @NonNull TextView textFecha,
      @NonNull TextView textMensaje, @NonNull TextView textTitulo) {
    this.rootView = rootView;
    this.textFecha = textFecha;
    this.textMensaje = textMensaje;
    this.textTitulo = textTitulo;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificacionBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached card with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotificacionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the returned view is the card itself and not parent; parent
    // is used only for layout parameters.
    View root = inflater.inflate(R.layout.item_notificacion, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificacionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup writes its id before searching, so a null result breaks out with the failing id
    // in hand; if textMensaje is missing, the message names it and textTitulo is not searched.
    missingId: {
      id = R.id.textFecha;
      TextView textFecha = ViewBindings.findChildViewById(rootView, id);
      if (textFecha == null) {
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

      // The cast needs the layout root to be a CardView; a different root type throws
      // ClassCastException.
      return new ItemNotificacionBinding((CardView) rootView, textFecha, textMensaje, textTitulo);
    }
    // Runs only after a break, turning the numeric id into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
