/*
 * Gives typed access to the views of the dialog_ver_menu_zoom layout: a LinearLayout root with
 * five buttons, an image and two text views. Instances come from inflate, which inflates the
 * layout and calls bind, or from bind on an existing tree. bind resolves all eight children before
 * it builds the object, so a returned binding has no null view. The class holds no zoom logic
 * itself; it only exposes the widgets for a caller to wire up.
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

public final class DialogVerMenuZoomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCerrarMenu;

  @NonNull
  public final Button btnDescargarMenu;

  @NonNull
  public final Button btnResetZoom;

  @NonNull
  public final Button btnZoomIn;

  @NonNull
  public final Button btnZoomOut;

  @NonNull
  public final ImageView imageMenuZoom;

  @NonNull
  public final TextView textInfoDescarga;

  @NonNull
  public final TextView textTituloMenu;

  private DialogVerMenuZoomBinding(@NonNull LinearLayout rootView, @NonNull Button btnCerrarMenu,
      @NonNull Button btnDescargarMenu, @NonNull Button btnResetZoom, @NonNull Button btnZoomIn,
      @NonNull Button btnZoomOut, @NonNull ImageView imageMenuZoom,
      @NonNull TextView textInfoDescarga, @NonNull TextView textTituloMenu) {
    this.rootView = rootView;
    this.btnCerrarMenu = btnCerrarMenu;
    this.btnDescargarMenu = btnDescargarMenu;
    this.btnResetZoom = btnResetZoom;
    this.btnZoomIn = btnZoomIn;
    this.btnZoomOut = btnZoomOut;
    this.imageMenuZoom = imageMenuZoom;
    this.textInfoDescarga = textInfoDescarga;
    this.textTituloMenu = textTituloMenu;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVerMenuZoomBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attach turned off, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVerMenuZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps the return value as the layout root; with true the inflater would
    // return the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.dialog_ver_menu_zoom, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVerMenuZoomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Eight lookups run in a fixed order, and id is set before each so the exception names the
    // first absent view. If only btnZoomOut is missing, the three buttons before it are found, id
    // becomes R.id.btnZoomOut, and imageMenuZoom and both text views are never searched.
    missingId: {
      id = R.id.btnCerrarMenu;
      Button btnCerrarMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrarMenu == null) {
        break missingId;
      }

      id = R.id.btnDescargarMenu;
      Button btnDescargarMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnDescargarMenu == null) {
        break missingId;
      }

      id = R.id.btnResetZoom;
      Button btnResetZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnResetZoom == null) {
        break missingId;
      }

      id = R.id.btnZoomIn;
      Button btnZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomIn == null) {
        break missingId;
      }

      id = R.id.btnZoomOut;
      Button btnZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (btnZoomOut == null) {
        break missingId;
      }

      id = R.id.imageMenuZoom;
      ImageView imageMenuZoom = ViewBindings.findChildViewById(rootView, id);
      if (imageMenuZoom == null) {
        break missingId;
      }

      id = R.id.textInfoDescarga;
      TextView textInfoDescarga = ViewBindings.findChildViewById(rootView, id);
      if (textInfoDescarga == null) {
        break missingId;
      }

      id = R.id.textTituloMenu;
      TextView textTituloMenu = ViewBindings.findChildViewById(rootView, id);
      if (textTituloMenu == null) {
        break missingId;
      }

      // All eight were found; the root cast needs the layout root to be a LinearLayout, otherwise
      // ClassCastException is thrown.
      return new DialogVerMenuZoomBinding((LinearLayout) rootView, btnCerrarMenu, btnDescargarMenu,
          btnResetZoom, btnZoomIn, btnZoomOut, imageMenuZoom, textInfoDescarga, textTituloMenu);
    }
    // The resource name makes the failure message readable instead of a bare integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
