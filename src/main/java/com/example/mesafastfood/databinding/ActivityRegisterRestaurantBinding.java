/*
 * Holds typed references to the views of the restaurant registration layout, covering buttons, one
 * checkbox for each day of the week, text inputs for name, contact, description, address and
 * opening hours, a type spinner, a progress bar and a status text. inflate inflates
 * R.layout.activity_register_restaurant and passes the root to bind; bind can also be called on an
 * existing tree. bind finds all twenty-three views by id and builds the object only when each
 * lookup succeeds, so no public field is ever null. getRoot returns the ScrollView that contains
 * them all.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Immutable once built: every field is final and assigned only in the private constructor, which
 * only bind calls.
 */
public final class ActivityRegisterRestaurantBinding implements ViewBinding {
  /**
   * Private behind getRoot and typed as ScrollView to match the cast bind applies to the root
   * view.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnRegistrarRestaurante;

  @NonNull
  public final Button btnUsarUbicacion;

  @NonNull
  public final Button btnVolver;

  /**
   * The seven day checkboxes are separate fields, one per day, so reading all of them means
   * touching each field in turn.
   */
  @NonNull
  public final CheckBox checkDomingo;

  @NonNull
  public final CheckBox checkJueves;

  @NonNull
  public final CheckBox checkLunes;

  @NonNull
  public final CheckBox checkMartes;

  @NonNull
  public final CheckBox checkMiercoles;

  @NonNull
  public final CheckBox checkSabado;

  @NonNull
  public final CheckBox checkViernes;

  @NonNull
  public final TextInputEditText editBarrio;

  @NonNull
  public final TextInputEditText editCiudad;

  @NonNull
  public final TextInputEditText editDescripcion;

  @NonNull
  public final TextInputEditText editDireccion;

  @NonNull
  public final TextInputEditText editEmail;

  /**
   * Declared as plain EditText, unlike the other text inputs, so the view behind this id only has
   * to be an EditText; the same holds for editHoraCierre.
   */
  @NonNull
  public final EditText editHoraApertura;

  @NonNull
  public final EditText editHoraCierre;

  @NonNull
  public final TextInputEditText editNombreRestaurante;

  @NonNull
  public final TextInputEditText editPais;

  @NonNull
  public final TextInputEditText editTelefono;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinnerTipo;

  /**
   * Plain TextView, so callers can change its text but it is not an input field.
   */
  @NonNull
  public final TextView textEstadoAutenticacion;

  /**
   * Private so that arguments always come from bind after its null checks; the constructor only
   * copies them into fields.
   */
  private ActivityRegisterRestaurantBinding(@NonNull ScrollView rootView,
      @NonNull Button btnRegistrarRestaurante, @NonNull Button btnUsarUbicacion,
      @NonNull Button btnVolver, @NonNull CheckBox checkDomingo, @NonNull CheckBox checkJueves,
      @NonNull CheckBox checkLunes, @NonNull CheckBox checkMartes, @NonNull CheckBox checkMiercoles,
      @NonNull CheckBox checkSabado, @NonNull CheckBox checkViernes,
      @NonNull TextInputEditText editBarrio, @NonNull TextInputEditText editCiudad,
      @NonNull TextInputEditText editDescripcion, @NonNull TextInputEditText editDireccion,
      @NonNull TextInputEditText editEmail, @NonNull EditText editHoraApertura,
      @NonNull EditText editHoraCierre, @NonNull TextInputEditText editNombreRestaurante,
      @NonNull TextInputEditText editPais, @NonNull TextInputEditText editTelefono,
      @NonNull ProgressBar progressBar, @NonNull Spinner spinnerTipo,
      @NonNull TextView textEstadoAutenticacion) {
    this.rootView = rootView;
    this.btnRegistrarRestaurante = btnRegistrarRestaurante;
    this.btnUsarUbicacion = btnUsarUbicacion;
    this.btnVolver = btnVolver;
    this.checkDomingo = checkDomingo;
    this.checkJueves = checkJueves;
    this.checkLunes = checkLunes;
    this.checkMartes = checkMartes;
    this.checkMiercoles = checkMiercoles;
    this.checkSabado = checkSabado;
    this.checkViernes = checkViernes;
    this.editBarrio = editBarrio;
    this.editCiudad = editCiudad;
    this.editDescripcion = editDescripcion;
    this.editDireccion = editDireccion;
    this.editEmail = editEmail;
    this.editHoraApertura = editHoraApertura;
    this.editHoraCierre = editHoraCierre;
    this.editNombreRestaurante = editNombreRestaurante;
    this.editPais = editPais;
    this.editTelefono = editTelefono;
    this.progressBar = progressBar;
    this.spinnerTipo = spinnerTipo;
    this.textEstadoAutenticacion = textEstadoAutenticacion;
  }

  /**
   * Returns the ScrollView type instead of plain View, so no cast is needed to scroll it.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and attachToParent false, leaving the root detached for the
   * caller to place.
   */
  @NonNull
  public static ActivityRegisterRestaurantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; when attachToParent is true the view is added with addView
   * afterwards, so the value passed to bind is always the layout root. parent must be non-null in
   * that case, and even when not attaching it still supplies layout parameters to the inflater.
   */
  @NonNull
  public static ActivityRegisterRestaurantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_register_restaurant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root passed in must be a ScrollView because of the cast before construction, and each
   * child must have the class its field declares. Lookups stop at the first id not found, so only
   * one missing view is reported per call: with checkLunes and editEmail both absent, checkLunes
   * is named because it is looked up first.
   */
  @NonNull
  public static ActivityRegisterRestaurantBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this labeled block is the single failure path; id then still holds the id of
    // the lookup that failed.
    missingId: {
      id = R.id.btnRegistrarRestaurante;
      Button btnRegistrarRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistrarRestaurante == null) {
        break missingId;
      }

      id = R.id.btnUsarUbicacion;
      Button btnUsarUbicacion = ViewBindings.findChildViewById(rootView, id);
      if (btnUsarUbicacion == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      Button btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.checkDomingo;
      CheckBox checkDomingo = ViewBindings.findChildViewById(rootView, id);
      if (checkDomingo == null) {
        break missingId;
      }

      id = R.id.checkJueves;
      CheckBox checkJueves = ViewBindings.findChildViewById(rootView, id);
      if (checkJueves == null) {
        break missingId;
      }

      id = R.id.checkLunes;
      CheckBox checkLunes = ViewBindings.findChildViewById(rootView, id);
      if (checkLunes == null) {
        break missingId;
      }

      id = R.id.checkMartes;
      CheckBox checkMartes = ViewBindings.findChildViewById(rootView, id);
      if (checkMartes == null) {
        break missingId;
      }

      id = R.id.checkMiercoles;
      CheckBox checkMiercoles = ViewBindings.findChildViewById(rootView, id);
      if (checkMiercoles == null) {
        break missingId;
      }

      id = R.id.checkSabado;
      CheckBox checkSabado = ViewBindings.findChildViewById(rootView, id);
      if (checkSabado == null) {
        break missingId;
      }

      id = R.id.checkViernes;
      CheckBox checkViernes = ViewBindings.findChildViewById(rootView, id);
      if (checkViernes == null) {
        break missingId;
      }

      id = R.id.editBarrio;
      TextInputEditText editBarrio = ViewBindings.findChildViewById(rootView, id);
      if (editBarrio == null) {
        break missingId;
      }

      id = R.id.editCiudad;
      TextInputEditText editCiudad = ViewBindings.findChildViewById(rootView, id);
      if (editCiudad == null) {
        break missingId;
      }

      id = R.id.editDescripcion;
      TextInputEditText editDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (editDescripcion == null) {
        break missingId;
      }

      id = R.id.editDireccion;
      TextInputEditText editDireccion = ViewBindings.findChildViewById(rootView, id);
      if (editDireccion == null) {
        break missingId;
      }

      id = R.id.editEmail;
      TextInputEditText editEmail = ViewBindings.findChildViewById(rootView, id);
      if (editEmail == null) {
        break missingId;
      }

      id = R.id.editHoraApertura;
      EditText editHoraApertura = ViewBindings.findChildViewById(rootView, id);
      if (editHoraApertura == null) {
        break missingId;
      }

      id = R.id.editHoraCierre;
      EditText editHoraCierre = ViewBindings.findChildViewById(rootView, id);
      if (editHoraCierre == null) {
        break missingId;
      }

      id = R.id.editNombreRestaurante;
      TextInputEditText editNombreRestaurante = ViewBindings.findChildViewById(rootView, id);
      if (editNombreRestaurante == null) {
        break missingId;
      }

      id = R.id.editPais;
      TextInputEditText editPais = ViewBindings.findChildViewById(rootView, id);
      if (editPais == null) {
        break missingId;
      }

      id = R.id.editTelefono;
      TextInputEditText editTelefono = ViewBindings.findChildViewById(rootView, id);
      if (editTelefono == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinnerTipo;
      Spinner spinnerTipo = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTipo == null) {
        break missingId;
      }

      id = R.id.textEstadoAutenticacion;
      TextView textEstadoAutenticacion = ViewBindings.findChildViewById(rootView, id);
      if (textEstadoAutenticacion == null) {
        break missingId;
      }

      // Only reachable after all twenty-three lookups returned views, so nothing passed here is
      // null.
      return new ActivityRegisterRestaurantBinding((ScrollView) rootView, btnRegistrarRestaurante,
          btnUsarUbicacion, btnVolver, checkDomingo, checkJueves, checkLunes, checkMartes,
          checkMiercoles, checkSabado, checkViernes, editBarrio, editCiudad, editDescripcion,
          editDireccion, editEmail, editHoraApertura, editHoraCierre, editNombreRestaurante,
          editPais, editTelefono, progressBar, spinnerTipo, textEstadoAutenticacion);
    }
    // getResourceName gives the full name, such as com.example.mesafastfood:id/spinnerTipo, which
    // makes the error message point to the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
