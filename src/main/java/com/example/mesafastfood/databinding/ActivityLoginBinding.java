/*
 * Inflates the activity_login layout and exposes its ScrollView root and twelve child views as
 * typed final fields, including Material TextInputEditText and TextInputLayout widgets. inflate
 * hands the view tree to bind, which checks each ID in declaration order and builds the binding
 * only when all twelve are present. Otherwise it throws, naming the first missing ID.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as TextView although named like a button: a Button or any other TextView subclass with
   * this ID fits, while a view of an unrelated type fails with ClassCastException in bind.
   */
  @NonNull
  public final TextView btnForgotPassword;

  @NonNull
  public final Button btnLoginSubmit;

  @NonNull
  public final TextView btnRegister;

  @NonNull
  public final TextView btnRegisterRestaurant;

  @NonNull
  public final CheckBox checkRecordarme;

  /**
   * The password field's surrounding TextInputLayout is bound separately as
   * textInputLayoutPassword; no such layout is bound for the email field.
   */
  @NonNull
  public final TextInputEditText editLoginEmail;

  @NonNull
  public final TextInputEditText editLoginPassword;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Spinner spinnerTipoUsuario;

  @NonNull
  public final TextView textCredito;

  @NonNull
  public final TextInputLayout textInputLayoutPassword;

  /**
   * Reached only from bind, so every argument has already been checked for null.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView btnForgotPassword,
      @NonNull Button btnLoginSubmit, @NonNull TextView btnRegister,
      @NonNull TextView btnRegisterRestaurant, @NonNull CheckBox checkRecordarme,
      @NonNull TextInputEditText editLoginEmail, @NonNull TextInputEditText editLoginPassword,
      @NonNull ImageView imgLogo, @NonNull ProgressBar progressBar,
      @NonNull Spinner spinnerTipoUsuario, @NonNull TextView textCredito,
      @NonNull TextInputLayout textInputLayoutPassword) {
    this.rootView = rootView;
    this.btnForgotPassword = btnForgotPassword;
    this.btnLoginSubmit = btnLoginSubmit;
    this.btnRegister = btnRegister;
    this.btnRegisterRestaurant = btnRegisterRestaurant;
    this.checkRecordarme = checkRecordarme;
    this.editLoginEmail = editLoginEmail;
    this.editLoginPassword = editLoginPassword;
    this.imgLogo = imgLogo;
    this.progressBar = progressBar;
    this.spinnerTipoUsuario = spinnerTipoUsuario;
    this.textCredito = textCredito;
    this.textInputLayoutPassword = textInputLayoutPassword;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Detached inflation; the caller attaches getRoot() itself, for example by passing it to
   * setContentView.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the ScrollView root that bind expects; passing true
    // would return the parent instead, and the cast in bind would fail unless the parent were
    // itself a ScrollView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Looks up every required view; the first missing one is reported by its resource name.
    int id;
    // Lookups run in field order. Example: if editLoginEmail is missing, the five views before it
    // were found, id is R.id.editLoginEmail, and the views after it are never searched.
    missingId: {
      id = R.id.btnForgotPassword;
      TextView btnForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgotPassword == null) {
        break missingId;
      }

      id = R.id.btnLoginSubmit;
      Button btnLoginSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginSubmit == null) {
        break missingId;
      }

      id = R.id.btnRegister;
      TextView btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.btnRegisterRestaurant;
      TextView btnRegisterRestaurant = ViewBindings.findChildViewById(rootView, id);
      if (btnRegisterRestaurant == null) {
        break missingId;
      }

      id = R.id.checkRecordarme;
      CheckBox checkRecordarme = ViewBindings.findChildViewById(rootView, id);
      if (checkRecordarme == null) {
        break missingId;
      }

      id = R.id.editLoginEmail;
      TextInputEditText editLoginEmail = ViewBindings.findChildViewById(rootView, id);
      if (editLoginEmail == null) {
        break missingId;
      }

      id = R.id.editLoginPassword;
      TextInputEditText editLoginPassword = ViewBindings.findChildViewById(rootView, id);
      if (editLoginPassword == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.spinnerTipoUsuario;
      Spinner spinnerTipoUsuario = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTipoUsuario == null) {
        break missingId;
      }

      id = R.id.textCredito;
      TextView textCredito = ViewBindings.findChildViewById(rootView, id);
      if (textCredito == null) {
        break missingId;
      }

      id = R.id.textInputLayoutPassword;
      // The generic findChildViewById result is cast to the declared type on assignment, so a view
      // with this ID of another class fails with ClassCastException rather than being reported as
      // missing.
      TextInputLayout textInputLayoutPassword = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutPassword == null) {
        break missingId;
      }

      // The root must be a ScrollView; this cast is the only check on its type.
      return new ActivityLoginBinding((ScrollView) rootView, btnForgotPassword, btnLoginSubmit,
          btnRegister, btnRegisterRestaurant, checkRecordarme, editLoginEmail, editLoginPassword,
          imgLogo, progressBar, spinnerTipoUsuario, textCredito, textInputLayoutPassword);
    }
    // Reached only by a break, with id holding the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
