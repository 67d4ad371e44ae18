/*
 * Binds spinner_dropdown_item_negro, whose only view is a TextView root. bind searches for no
 * children: text1 is the root cast to TextView, so text1 and getRoot refer to the same object.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.mesafastfood.R;

public final class SpinnerDropdownItemNegroBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private SpinnerDropdownItemNegroBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownItemNegroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownItemNegroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_dropdown_item_negro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownItemNegroBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently and give text1 and rootView null values; this check
    // stops that with an exception naming rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // text1 is the root itself; any non-TextView root throws ClassCastException here.
    TextView text1 = (TextView) rootView;

    return new SpinnerDropdownItemNegroBinding((TextView) rootView, text1);
  }
}
