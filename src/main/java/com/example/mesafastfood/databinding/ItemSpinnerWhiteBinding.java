/*
 * Binds item_spinner_white, whose root is a TextView, and exposes no named fields, so getRoot is
 * the only way to reach the view. inflate builds the view, and bind wraps it after a null check
 * and a cast.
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

public final class ItemSpinnerWhiteBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSpinnerWhiteBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_spinner_white, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerWhiteBinding bind(@NonNull View rootView) {
    // A null root would pass the cast below and leave getRoot returning null despite its @NonNull
    // mark; this check rejects it first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    return new ItemSpinnerWhiteBinding((TextView) rootView);
  }
}
