/*
 * Binds the dialog_asignar_turno layout, which has a ScrollView root and holds one DatePicker and
 * two TimePickers. inflate inflates the layout, optionally adds it to a parent and then defers to
 * bind. bind finds datePickerTurno, timePickerFin and timePickerInicio in that order under the
 * root and fails on the first one that is missing.
 */
package com.example.mesafastfood.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.mesafastfood.R;

public final class DialogAsignarTurnoBinding implements ViewBinding {
  /**
   * Typed as ScrollView, which getRoot returns and bind casts to.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final DatePicker datePickerTurno;

  @NonNull
  public final TimePicker timePickerFin;

  @NonNull
  public final TimePicker timePickerInicio;

  private DialogAsignarTurnoBinding(@NonNull ScrollView rootView,
      @NonNull DatePicker datePickerTurno, @NonNull TimePicker timePickerFin,
      @NonNull TimePicker timePickerInicio) {
    this.rootView = rootView;
    this.datePickerTurno = datePickerTurno;
    this.timePickerFin = timePickerFin;
    this.timePickerInicio = timePickerInicio;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAsignarTurnoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAsignarTurnoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_asignar_turno, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAsignarTurnoBinding bind(@NonNull View rootView) {
    int id;
    // The pickers are checked end time before start time, so if both are missing, the error
    // reports timePickerFin.
    missingId: {
      id = R.id.datePickerTurno;
      DatePicker datePickerTurno = ViewBindings.findChildViewById(rootView, id);
      if (datePickerTurno == null) {
        break missingId;
      }

      id = R.id.timePickerFin;
      TimePicker timePickerFin = ViewBindings.findChildViewById(rootView, id);
      if (timePickerFin == null) {
        break missingId;
      }

      id = R.id.timePickerInicio;
      TimePicker timePickerInicio = ViewBindings.findChildViewById(rootView, id);
      if (timePickerInicio == null) {
        break missingId;
      }

      // All three pickers exist at this point; a root that is not a ScrollView throws
      // ClassCastException here.
      return new DialogAsignarTurnoBinding((ScrollView) rootView, datePickerTurno, timePickerFin,
          timePickerInicio);
    }
    // The resource name of the failing id, for example package:id/datePickerTurno, is appended to
    // the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
