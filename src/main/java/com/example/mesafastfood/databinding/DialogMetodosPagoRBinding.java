/*
 * Binds the views of the dialog_metodos_pago_r layout, whose root is a ScrollView, to typed final
 * fields so callers need no lookups of their own. Either inflate overload builds the view tree and
 * hands its root to bind. bind looks up all nineteen child IDs in a fixed order and only then
 * calls the private constructor, so a caller that already holds an inflated tree can call bind
 * directly. The fields are assigned once, so a binding stays tied to the one tree it was built
 * from, which getRoot returns.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogMetodosPagoRBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSeleccionarQR;

  /**
   * The five CheckBox fields each share a suffix with one EditText and one TextView below. The
   * grouping exists only in the names, because nothing in this class links one view to another.
   */
  @NonNull
  public final CheckBox checkBancolombia;

  @NonNull
  public final CheckBox checkBreve;

  @NonNull
  public final CheckBox checkDaviplata;

  @NonNull
  public final CheckBox checkNequi;

  @NonNull
  public final CheckBox checkTransfiya;

  @NonNull
  public final EditText editBancolombia;

  @NonNull
  public final EditText editBreve;

  @NonNull
  public final EditText editDaviplata;

  @NonNull
  public final EditText editNequi;

  @NonNull
  public final EditText editTransfiya;

  /**
   * The QR-named views (this ImageView, textQR, textQRUrl and btnSeleccionarQR) have no CheckBox
   * or EditText counterpart.
   */
  @NonNull
  public final ImageView imageQR;

  @NonNull
  public final TextView textBancolombia;

  @NonNull
  public final TextView textBreve;

  @NonNull
  public final TextView textDaviplata;

  @NonNull
  public final TextView textNequi;

  @NonNull
  public final TextView textQR;

  @NonNull
  public final TextView textQRUrl;

  @NonNull
  public final TextView textTransfiya;

  /**
   * Only bind calls this, and only after every view has been found, so no field of a built binding
   * is null.
   */
  private DialogMetodosPagoRBinding(@NonNull ScrollView rootView,
      @NonNull Button btnSeleccionarQR, @NonNull CheckBox checkBancolombia,
      @NonNull CheckBox checkBreve, @NonNull CheckBox checkDaviplata, @NonNull CheckBox checkNequi,
      @NonNull CheckBox checkTransfiya, @NonNull EditText editBancolombia,
      @NonNull EditText editBreve, @NonNull EditText editDaviplata, @NonNull EditText editNequi,
      @NonNull EditText editTransfiya, @NonNull ImageView imageQR,
      @NonNull TextView textBancolombia, @NonNull TextView textBreve,
      @NonNull TextView textDaviplata, @NonNull TextView textNequi, @NonNull TextView textQR,
      @NonNull TextView textQRUrl, @NonNull TextView textTransfiya) {
    this.rootView = rootView;
    this.btnSeleccionarQR = btnSeleccionarQR;
    this.checkBancolombia = checkBancolombia;
    this.checkBreve = checkBreve;
    this.checkDaviplata = checkDaviplata;
    this.checkNequi = checkNequi;
    this.checkTransfiya = checkTransfiya;
    this.editBancolombia = editBancolombia;
    this.editBreve = editBreve;
    this.editDaviplata = editDaviplata;
    this.editNequi = editNequi;
    this.editTransfiya = editTransfiya;
    this.imageQR = imageQR;
    this.textBancolombia = textBancolombia;
    this.textBreve = textBreve;
    this.textDaviplata = textDaviplata;
    this.textNequi = textNequi;
    this.textQR = textQR;
    this.textQRUrl = textQRUrl;
    this.textTransfiya = textTransfiya;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent with attachToParent false, so the inflater has no parent to build the
   * root's layout parameters from. The caller must add getRoot() to a container itself.
   */
  @NonNull
  public static DialogMetodosPagoRBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMetodosPagoRBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with false and the view is attached afterwards. This lets the
    // parent still supply layout parameters while the inflater returns the layout root rather than
    // the parent, and bind and its ScrollView cast need that layout root.
    View root = inflater.inflate(R.layout.dialog_metodos_pago_r, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so if binding fails, the view has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static DialogMetodosPagoRBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups stop at the first absent view, so the exception reports only that one. For
      // example, if textQR and textQRUrl were both absent, id would hold R.id.textQR when the
      // break is taken, and the message would name textQR.
      id = R.id.btnSeleccionarQR;
      // ViewBindings.findChildViewById searches beneath rootView and returns null for an absent
      // ID. A view found with this ID but of another type fails the implicit cast to Button with
      // ClassCastException.
      Button btnSeleccionarQR = ViewBindings.findChildViewById(rootView, id);
      if (btnSeleccionarQR == null) {
        break missingId;
      }

      id = R.id.checkBancolombia;
      CheckBox checkBancolombia = ViewBindings.findChildViewById(rootView, id);
      if (checkBancolombia == null) {
        break missingId;
      }

      id = R.id.checkBreve;
      CheckBox checkBreve = ViewBindings.findChildViewById(rootView, id);
      if (checkBreve == null) {
        break missingId;
      }

      id = R.id.checkDaviplata;
      CheckBox checkDaviplata = ViewBindings.findChildViewById(rootView, id);
      if (checkDaviplata == null) {
        break missingId;
      }

      id = R.id.checkNequi;
      CheckBox checkNequi = ViewBindings.findChildViewById(rootView, id);
      if (checkNequi == null) {
        break missingId;
      }

      id = R.id.checkTransfiya;
      CheckBox checkTransfiya = ViewBindings.findChildViewById(rootView, id);
      if (checkTransfiya == null) {
        break missingId;
      }

      id = R.id.editBancolombia;
      EditText editBancolombia = ViewBindings.findChildViewById(rootView, id);
      if (editBancolombia == null) {
        break missingId;
      }

      id = R.id.editBreve;
      EditText editBreve = ViewBindings.findChildViewById(rootView, id);
      if (editBreve == null) {
        break missingId;
      }

      id = R.id.editDaviplata;
      EditText editDaviplata = ViewBindings.findChildViewById(rootView, id);
      if (editDaviplata == null) {
        break missingId;
      }

      id = R.id.editNequi;
      EditText editNequi = ViewBindings.findChildViewById(rootView, id);
      if (editNequi == null) {
        break missingId;
      }

      id = R.id.editTransfiya;
      EditText editTransfiya = ViewBindings.findChildViewById(rootView, id);
      if (editTransfiya == null) {
        break missingId;
      }

      id = R.id.imageQR;
      ImageView imageQR = ViewBindings.findChildViewById(rootView, id);
      if (imageQR == null) {
        break missingId;
      }

      id = R.id.textBancolombia;
      TextView textBancolombia = ViewBindings.findChildViewById(rootView, id);
      if (textBancolombia == null) {
        break missingId;
      }

      id = R.id.textBreve;
      TextView textBreve = ViewBindings.findChildViewById(rootView, id);
      if (textBreve == null) {
        break missingId;
      }

      id = R.id.textDaviplata;
      TextView textDaviplata = ViewBindings.findChildViewById(rootView, id);
      if (textDaviplata == null) {
        break missingId;
      }

      id = R.id.textNequi;
      TextView textNequi = ViewBindings.findChildViewById(rootView, id);
      if (textNequi == null) {
        break missingId;
      }

      id = R.id.textQR;
      TextView textQR = ViewBindings.findChildViewById(rootView, id);
      if (textQR == null) {
        break missingId;
      }

      id = R.id.textQRUrl;
      TextView textQRUrl = ViewBindings.findChildViewById(rootView, id);
      if (textQRUrl == null) {
        break missingId;
      }

      id = R.id.textTransfiya;
      TextView textTransfiya = ViewBindings.findChildViewById(rootView, id);
      if (textTransfiya == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a ScrollView. Another root type throws
      // ClassCastException here even after all nineteen children were found.
      return new DialogMetodosPagoRBinding((ScrollView) rootView, btnSeleccionarQR,
          checkBancolombia, checkBreve, checkDaviplata, checkNequi, checkTransfiya,
          editBancolombia, editBreve, editDaviplata, editNequi, editTransfiya, imageQR,
          textBancolombia, textBreve, textDaviplata, textNequi, textQR, textQRUrl, textTransfiya);
    }
    // Reached only through a break, so id holds the ID whose lookup returned null. getResourceName
    // turns it into a package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
