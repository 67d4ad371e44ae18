/*
 * Inflates the activity_gestion_meseros_completa layout and keeps typed references to its root
 * LinearLayout and fourteen child views, so callers reach them through fields instead of repeated
 * findViewById calls. Both inflate overloads end in bind, and bind can also be used on a view tree
 * inflated elsewhere. bind resolves each required ID in a fixed order and either builds the
 * binding with every field filled or throws, so an instance never holds a null view. The fields
 * are final and set once by the private constructor.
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

public final class ActivityGestionMeserosCompletaBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, which returns it as a LinearLayout because
   * bind casts the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAsignarMesas;

  @NonNull
  public final Button btnAsignarTurnos;

  @NonNull
  public final Button btnConfigPropinas;

  @NonNull
  public final Button btnContratar;

  @NonNull
  public final Button btnEstadisticas;

  @NonNull
  public final Button btnMenuPrincipal;

  @NonNull
  public final Button btnRefresh;

  @NonNull
  public final Button btnVerSolicitudes;

  /**
   * Required like every other field: if the layout lacks this ID, bind throws rather than leaving
   * the field null.
   */
  @NonNull
  public final LinearLayout linearLayoutBotones;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerViewMeseros;

  @NonNull
  public final TextView textInfo;

  @NonNull
  public final TextView textSolicitudesPendientes;

  @NonNull
  public final TextView textTitulo;

  /**
   * Only bind calls this constructor, after every lookup has succeeded, so each argument is
   * non-null and the constructor does no checking of its own.
   */
  private ActivityGestionMeserosCompletaBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAsignarMesas, @NonNull Button btnAsignarTurnos,
      @NonNull Button btnConfigPropinas, @NonNull Button btnContratar,
      @NonNull Button btnEstadisticas, @NonNull Button btnMenuPrincipal,
      @NonNull Button btnRefresh, @NonNull Button btnVerSolicitudes,
      @NonNull LinearLayout linearLayoutBotones, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerViewMeseros, @NonNull TextView textInfo,
      @NonNull TextView textSolicitudesPendientes, @NonNull TextView textTitulo) {
    this.rootView = rootView;
    this.btnAsignarMesas = btnAsignarMesas;
    this.btnAsignarTurnos = btnAsignarTurnos;
    this.btnConfigPropinas = btnConfigPropinas;
    this.btnContratar = btnContratar;
    this.btnEstadisticas = btnEstadisticas;
    this.btnMenuPrincipal = btnMenuPrincipal;
    this.btnRefresh = btnRefresh;
    this.btnVerSolicitudes = btnVerSolicitudes;
    this.linearLayoutBotones = linearLayoutBotones;
    this.progressBar = progressBar;
    this.recyclerViewMeseros = recyclerViewMeseros;
    this.textInfo = textInfo;
    this.textSolicitudesPendientes = textSolicitudesPendientes;
    this.textTitulo = textTitulo;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower LinearLayout return type, so callers need no
   * cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; without a parent the inflater has no container to
   * build layout params from, so the root's layout_ attributes are not applied until something
   * attaches it.
   */
  @NonNull
  public static ActivityGestionMeserosCompletaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGestionMeserosCompletaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches by hand below, so the parent only supplies
    // layout params and the returned view is the layout root rather than the parent.
    View root = inflater.inflate(R.layout.activity_gestion_meseros_completa, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing view still throws even though the root has
    // already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ActivityGestionMeserosCompletaBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // The labeled block lets each failed lookup jump straight to the error path with id still
    // holding the ID that failed; the code after the block is reached only by a break, because the
    // block ends in a return.
    missingId: {
      id = R.id.btnAsignarMesas;
      Button btnAsignarMesas = ViewBindings.findChildViewById(rootView, id);
      if (btnAsignarMesas == null) {
        break missingId;
      }

      id = R.id.btnAsignarTurnos;
      Button btnAsignarTurnos = ViewBindings.findChildViewById(rootView, id);
      if (btnAsignarTurnos == null) {
        break missingId;
      }

      id = R.id.btnConfigPropinas;
      Button btnConfigPropinas = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigPropinas == null) {
        break missingId;
      }

      id = R.id.btnContratar;
      Button btnContratar = ViewBindings.findChildViewById(rootView, id);
      if (btnContratar == null) {
        break missingId;
      }

      id = R.id.btnEstadisticas;
      Button btnEstadisticas = ViewBindings.findChildViewById(rootView, id);
      if (btnEstadisticas == null) {
        break missingId;
      }

      id = R.id.btnMenuPrincipal;
      Button btnMenuPrincipal = ViewBindings.findChildViewById(rootView, id);
      if (btnMenuPrincipal == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      Button btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnVerSolicitudes;
      Button btnVerSolicitudes = ViewBindings.findChildViewById(rootView, id);
      if (btnVerSolicitudes == null) {
        break missingId;
      }

      id = R.id.linearLayoutBotones;
      LinearLayout linearLayoutBotones = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBotones == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewMeseros;
      RecyclerView recyclerViewMeseros = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewMeseros == null) {
        break missingId;
      }

      id = R.id.textInfo;
      TextView textInfo = ViewBindings.findChildViewById(rootView, id);
      if (textInfo == null) {
        break missingId;
      }

      id = R.id.textSolicitudesPendientes;
      TextView textSolicitudesPendientes = ViewBindings.findChildViewById(rootView, id);
      if (textSolicitudesPendientes == null) {
        break missingId;
      }

      id = R.id.textTitulo;
      TextView textTitulo = ViewBindings.findChildViewById(rootView, id);
      if (textTitulo == null) {
        break missingId;
      }

      // The cast assumes rootView is a LinearLayout; a view of another type fails here with
      // ClassCastException even if all fourteen children were found.
      return new ActivityGestionMeserosCompletaBinding((LinearLayout) rootView, btnAsignarMesas,
          btnAsignarTurnos, btnConfigPropinas, btnContratar, btnEstadisticas, btnMenuPrincipal,
          btnRefresh, btnVerSolicitudes, linearLayoutBotones, progressBar, recyclerViewMeseros,
          textInfo, textSolicitudesPendientes, textTitulo);
    }
    // Example: if btnAsignarMesas and btnAsignarTurnos are found but btnConfigPropinas is not, id
    // still holds R.id.btnConfigPropinas, and getResourceName turns it into a name of the form
    // package:id/btnConfigPropinas for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
