/*
 * Holds typed references to the views of the user registration layout so callers reach each field
 * without their own lookups. An instance comes from inflate, which inflates
 * R.layout.activity_register and hands the root to bind, or from bind called directly on a tree
 * inflated elsewhere. bind finds all seventeen child views by id and constructs the object only
 * when every one is present, so every public field is non-null afterwards. getRoot returns the
 * ScrollView at the top of that tree, which a caller can install as the screen's content.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
 * Every view field is final and set once in the private constructor, so the static factories below
 * are the only way to get an instance and the references never change after that.
 */
public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; typed as ScrollView because bind casts the layout's
   * root to that type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView btnBackToLogin;

  @NonNull
  public final Button btnDetectarDireccion;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final TextInputEditText editBarrio;

  @NonNull
  public final TextInputEditText editBirthDate;

  @NonNull
  public final TextInputEditText editCiudad;

  @NonNull
  public final TextInputEditText editConfirmPassword;

  @NonNull
  public final TextInputEditText editDepartamento;

  @NonNull
  public final TextInputEditText editDireccion;

  @NonNull
  public final TextInputEditText editEmail;

  @NonNull
  public final TextInputEditText editFullName;

  @NonNull
  public final TextInputEditText editIdentification;

  @NonNull
  public final TextInputEditText editPais;

  @NonNull
  public final TextInputEditText editPassword;

  @NonNull
  public final TextInputEditText editPhone;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinnerUserType;

  /**
   * Private because only bind may call it, after bind has checked that each argument is non-null;
   * the constructor itself checks nothing.
   */
  private ActivityRegisterBinding(@NonNull ScrollView rootView, @NonNull TextView btnBackToLogin,
      @NonNull Button btnDetectarDireccion, @NonNull Button btnRegister,
      @NonNull TextInputEditText editBarrio, @NonNull TextInputEditText editBirthDate,
      @NonNull TextInputEditText editCiudad, @NonNull TextInputEditText editConfirmPassword,
      @NonNull TextInputEditText editDepartamento, @NonNull TextInputEditText editDireccion,
      @NonNull TextInputEditText editEmail, @NonNull TextInputEditText editFullName,
      @NonNull TextInputEditText editIdentification, @NonNull TextInputEditText editPais,
      @NonNull TextInputEditText editPassword, @NonNull TextInputEditText editPhone,
      @NonNull ProgressBar progressBar, @NonNull Spinner spinnerUserType) {
    this.rootView = rootView;
    this.btnBackToLogin = btnBackToLogin;
    this.btnDetectarDireccion = btnDetectarDireccion;
    this.btnRegister = btnRegister;
    this.editBarrio = editBarrio;
    this.editBirthDate = editBirthDate;
    this.editCiudad = editCiudad;
    this.editConfirmPassword = editConfirmPassword;
    this.editDepartamento = editDepartamento;
    this.editDireccion = editDireccion;
    this.editEmail = editEmail;
    this.editFullName = editFullName;
    this.editIdentification = editIdentification;
    this.editPais = editPais;
    this.editPassword = editPassword;
    this.editPhone = editPhone;
    this.progressBar = progressBar;
    this.spinnerUserType = spinnerUserType;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView, so callers can use scroll methods without
   * casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attaching, so the returned root sits in
   * no container until the caller places it.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false and adds the view itself afterwards, so bind gets the
   * layout's root rather than the parent that inflate returns when it attaches. Passing parent
   * even when not attaching still lets the inflater build layout parameters for that container.
   * When attachToParent is true, parent must be non-null.
   */
  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a tree inflated from the matching layout whose root is a ScrollView, because of the
   * cast at the end. Lookups run in a fixed order and stop at the first absent id, so only that
   * view is reported: if both editCiudad and editPais are missing, the message names editCiudad.
   */
  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block gives one exit for failure: a failed lookup breaks to the code after the
    // block with id still holding the id that failed, while success returns from inside it.
    missingId: {
      id = R.id.btnBackToLogin;
      TextView btnBackToLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnBackToLogin == null) {
        break missingId;
      }

      id = R.id.btnDetectarDireccion;
      Button btnDetectarDireccion = ViewBindings.findChildViewById(rootView, id);
      if (btnDetectarDireccion == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.editBarrio;
      TextInputEditText editBarrio = ViewBindings.findChildViewById(rootView, id);
      if (editBarrio == null) {
        break missingId;
      }

      id = R.id.editBirthDate;
      TextInputEditText editBirthDate = ViewBindings.findChildViewById(rootView, id);
      if (editBirthDate == null) {
        break missingId;
      }

      id = R.id.editCiudad;
      TextInputEditText editCiudad = ViewBindings.findChildViewById(rootView, id);
      if (editCiudad == null) {
        break missingId;
      }

      id = R.id.editConfirmPassword;
      TextInputEditText editConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (editConfirmPassword == null) {
        break missingId;
      }

      id = R.id.editDepartamento;
      TextInputEditText editDepartamento = ViewBindings.findChildViewById(rootView, id);
      if (editDepartamento == null) {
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

      id = R.id.editFullName;
      TextInputEditText editFullName = ViewBindings.findChildViewById(rootView, id);
      if (editFullName == null) {
        break missingId;
      }

      id = R.id.editIdentification;
      TextInputEditText editIdentification = ViewBindings.findChildViewById(rootView, id);
      if (editIdentification == null) {
        break missingId;
      }

      id = R.id.editPais;
      TextInputEditText editPais = ViewBindings.findChildViewById(rootView, id);
      if (editPais == null) {
        break missingId;
      }

      id = R.id.editPassword;
      TextInputEditText editPassword = ViewBindings.findChildViewById(rootView, id);
      if (editPassword == null) {
        break missingId;
      }

      id = R.id.editPhone;
      TextInputEditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinnerUserType;
      Spinner spinnerUserType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerUserType == null) {
        break missingId;
      }

      // Reached only when all seventeen lookups succeeded, so every argument here is non-null.
      return new ActivityRegisterBinding((ScrollView) rootView, btnBackToLogin, btnDetectarDireccion,
          btnRegister, editBarrio, editBirthDate, editCiudad, editConfirmPassword,
          editDepartamento, editDireccion, editEmail, editFullName, editIdentification, editPais,
          editPassword, editPhone, progressBar, spinnerUserType);
    }
    // Converts the numeric id into its full resource name, in the form package:id/entry such as
    // com.example.mesafastfood:id/editPhone, so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
