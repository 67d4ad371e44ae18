/*
 * Binds the dialog_qr layout, an ImageView and a TextView under a LinearLayout root, to final
 * fields. inflate creates the tree and passes its root to bind, which looks up both children in
 * order and throws NullPointerException naming the first absent ID. The imageQR ID also appears in
 * DialogMetodosPagoRBinding, but each binding searches only its own tree.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogQrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageQR;

  @NonNull
  public final TextView textMesaInfo;

  /**
   * Reached only from bind, after both views were found.
   */
  private DialogQrBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageQR,
      @NonNull TextView textMesaInfo) {
    this.rootView = rootView;
    this.imageQR = imageQR;
    this.textMesaInfo = textMesaInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is called without attaching so that it returns the LinearLayout root, not
    // parent.
    View root = inflater.inflate(R.layout.dialog_qr, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // If imageQR is absent, the break happens with id equal to R.id.imageQR before textMesaInfo
      // is looked up.
      id = R.id.imageQR;
      ImageView imageQR = ViewBindings.findChildViewById(rootView, id);
      if (imageQR == null) {
        break missingId;
      }

      id = R.id.textMesaInfo;
      TextView textMesaInfo = ViewBindings.findChildViewById(rootView, id);
      if (textMesaInfo == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the layout root is not a LinearLayout.
      return new DialogQrBinding((LinearLayout) rootView, imageQR, textMesaInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
