/*
 * Binds item_turno_mesero, a CardView root holding six text views, to typed final references plus
 * cardBackground, which is the root itself. inflate creates the view tree and passes its root to
 * bind. bind casts the root, then finds the text views one by one and throws on the first absent
 * id. Because cardBackground and getRoot are one object, styling either changes the whole card.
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

public final class ItemTurnoMeseroBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView, assigned by bind through a cast rather than an id search.
   */
  @NonNull
  public final CardView cardBackground;

  @NonNull
  public final TextView textEstado;

  @NonNull
  public final TextView textFecha;

  @NonNull
  public final TextView textHorario;

  @NonNull
  public final TextView textMesas;

  @NonNull
  public final TextView textRestaurante;

  @NonNull
  public final TextView textSeccion;

  private ItemTurnoMeseroBinding(@NonNull CardView rootView, @NonNull CardView cardBackground,
      @NonNull TextView textEstado, @NonNull TextView textFecha, @NonNull TextView textHorario,
      @NonNull TextView textMesas, @NonNull TextView textRestaurante,
      @NonNull TextView textSeccion) {
    this.rootView = rootView;
    this.cardBackground = cardBackground;
    this.textEstado = textEstado;
    this.textFecha = textFecha;
    this.textHorario = textHorario;
    this.textMesas = textMesas;
    this.textRestaurante = textRestaurante;
    this.textSeccion = textSeccion;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTurnoMeseroBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller adds getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTurnoMeseroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params to the inflater; addView below attaches, and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_turno_mesero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTurnoMeseroBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id for the error below.
    int id;
    missingId: {
      // The cast runs before any lookup and never takes the break path: a non-CardView root throws
      // ClassCastException before id is set, so the missing-view error covers only the six text
      // views.
      CardView cardBackground = (CardView) rootView;

      id = R.id.textEstado;
      TextView textEstado = ViewBindings.findChildViewById(rootView, id);
      if (textEstado == null) {
        break missingId;
      }

      id = R.id.textFecha;
      TextView textFecha = ViewBindings.findChildViewById(rootView, id);
      if (textFecha == null) {
        break missingId;
      }

      id = R.id.textHorario;
      TextView textHorario = ViewBindings.findChildViewById(rootView, id);
      if (textHorario == null) {
        break missingId;
      }

      id = R.id.textMesas;
      TextView textMesas = ViewBindings.findChildViewById(rootView, id);
      if (textMesas == null) {
        break missingId;
      }

      id = R.id.textRestaurante;
      TextView textRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (textRestaurante == null) {
        break missingId;
      }

      id = R.id.textSeccion;
      TextView textSeccion = ViewBindings.findChildViewById(rootView, id);
      if (textSeccion == null) {
        break missingId;
      }

      return new ItemTurnoMeseroBinding((CardView) rootView, cardBackground, textEstado, textFecha,
          textHorario, textMesas, textRestaurante, textSeccion);
    }
    // If textMesas alone is absent, id here is R.id.textMesas, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
