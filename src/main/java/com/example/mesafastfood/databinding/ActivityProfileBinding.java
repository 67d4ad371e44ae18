/*
 * Binds the activity_profile layout to a ScrollView root and eight required child views: two
 * buttons, a progress bar, a switch and four text views. inflate creates the tree and passes its
 * root to bind. bind finds each child by id and builds the binding through the private
 * constructor, or throws naming the first id that is absent. Views are then read through public
 * final fields.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class ActivityProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnBack;

  @NonNull
  public final Button btnEditProfile;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Switch switchTwoFactor;

  @NonNull
  public final TextView textTwoFactorStatus;

  @NonNull
  public final TextView textUserEmail;

  @NonNull
  public final TextView textUserName;

  @NonNull
  public final TextView textUserType;

  /**
   * Only bind calls this, after confirming that every view is non-null. The four TextView
   * parameters must stay in the same order as the call in bind.
   */
  private ActivityProfileBinding(@NonNull ScrollView rootView, @NonNull Button btnBack,
      @NonNull Button btnEditProfile, @NonNull ProgressBar progressBar,
      @NonNull Switch switchTwoFactor, @NonNull TextView textTwoFactorStatus,
      @NonNull TextView textUserEmail, @NonNull TextView textUserName,
      @NonNull TextView textUserType) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEditProfile = btnEditProfile;
    this.progressBar = progressBar;
    this.switchTwoFactor = switchTwoFactor;
    this.textTwoFactorStatus = textTwoFactorStatus;
    this.textUserEmail = textUserEmail;
    this.textUserName = textUserName;
    this.textUserType = textUserType;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is unattached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the root itself; attachToParent true then relies on
    // parent being non-null for addView.
    View root = inflater.inflate(R.layout.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view id so a missing view can be named in the error.
    int id;
    // Breaks out at the first null lookup in field order, so a layout missing both textUserEmail
    // and textUserName reports only textUserEmail.
    missingId: {
      id = R.id.btnBack;
      Button btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEditProfile;
      Button btnEditProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnEditProfile == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.switchTwoFactor;
      Switch switchTwoFactor = ViewBindings.findChildViewById(rootView, id);
      if (switchTwoFactor == null) {
        break missingId;
      }

      id = R.id.textTwoFactorStatus;
      TextView textTwoFactorStatus = ViewBindings.findChildViewById(rootView, id);
      if (textTwoFactorStatus == null) {
        break missingId;
      }

      id = R.id.textUserEmail;
      TextView textUserEmail = ViewBindings.findChildViewById(rootView, id);
      if (textUserEmail == null) {
        break missingId;
      }

      id = R.id.textUserName;
      TextView textUserName = ViewBindings.findChildViewById(rootView, id);
      if (textUserName == null) {
        break missingId;
      }

      id = R.id.textUserType;
      TextView textUserType = ViewBindings.findChildViewById(rootView, id);
      if (textUserType == null) {
        break missingId;
      }

      // The cast requires the given root to be a ScrollView, otherwise it throws
      // ClassCastException.
      return new ActivityProfileBinding((ScrollView) rootView, btnBack, btnEditProfile, progressBar,
          switchTwoFactor, textTwoFactorStatus, textUserEmail, textUserName, textUserType);
    }
    // Names the missing view by its full resource name, taken from the id of the lookup that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
