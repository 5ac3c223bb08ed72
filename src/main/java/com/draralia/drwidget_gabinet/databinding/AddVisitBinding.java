/*
 * Holds typed references to the widgets of the add_visit layout, so callers can reach each field,
 * button and toggle without their own findViewById calls. Either inflate builds the view tree from
 * R.layout.add_visit and hands its root to bind, or a caller passes an already inflated root to
 * bind directly. bind looks up every required child by resource ID in a fixed order and stops at
 * the first one it cannot find, reporting that ID in an exception. Only when all twenty-five views
 * are present does it construct the binding, which keeps no state beyond these final references.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Instances come only from bind, since the constructor is private; once construction succeeds
 * every public field is final and non-null, so callers can use them without null checks.
 */
public final class AddVisitBinding implements ViewBinding {
  /**
   * The top of the bound tree, kept private and exposed through getRoot; bind casts the passed
   * view to RelativeLayout, so the layout's root must be that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addPatient;

  @NonNull
  public final Button addVisitButton;

  @NonNull
  public final EditText addVisitNoteField;

  @NonNull
  public final LinearLayout buttonLayoyut;

  @NonNull
  public final Button cancelAddVisitButton;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final Button doctorOrNurseFiled;

  @NonNull
  public final LinearLayout doctorOrNurseLayout;

  @NonNull
  public final ToggleButton nfzNoButton;

  @NonNull
  public final ToggleButton nfzYesButton;

  @NonNull
  public final TextView noteTitle;

  @NonNull
  public final Button officeField;

  @NonNull
  public final Button patientField;

  @NonNull
  public final TextView patientTitle;

  @NonNull
  public final LinearLayout registerLayout;

  @NonNull
  public final SwitchCompat skierField;

  @NonNull
  public final Button specField;

  @NonNull
  public final LinearLayout specLeayout;

  @NonNull
  public final View titleSep;

  @NonNull
  public final Button typeField;

  @NonNull
  public final TextView typeTitle;

  @NonNull
  public final Button visitEndFieldHour;

  @NonNull
  public final Button visitStartField;

  @NonNull
  public final Button visitStartFieldHour;

  /**
   * Stores the references exactly as bind found them and does no checks of its own, which is why
   * it stays private with bind as its only caller.
   */
  private AddVisitBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton addPatient,
      @NonNull Button addVisitButton, @NonNull EditText addVisitNoteField,
      @NonNull LinearLayout buttonLayoyut, @NonNull Button cancelAddVisitButton,
      @NonNull View docsep, @NonNull View docsep2, @NonNull Button doctorOrNurseFiled,
      @NonNull LinearLayout doctorOrNurseLayout, @NonNull ToggleButton nfzNoButton,
      @NonNull ToggleButton nfzYesButton, @NonNull TextView noteTitle, @NonNull Button officeField,
      @NonNull Button patientField, @NonNull TextView patientTitle,
      @NonNull LinearLayout registerLayout, @NonNull SwitchCompat skierField,
      @NonNull Button specField, @NonNull LinearLayout specLeayout, @NonNull View titleSep,
      @NonNull Button typeField, @NonNull TextView typeTitle, @NonNull Button visitEndFieldHour,
      @NonNull Button visitStartField, @NonNull Button visitStartFieldHour) {
    this.rootView = rootView;
    this.addPatient = addPatient;
    this.addVisitButton = addVisitButton;
    this.addVisitNoteField = addVisitNoteField;
    this.buttonLayoyut = buttonLayoyut;
    this.cancelAddVisitButton = cancelAddVisitButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.doctorOrNurseFiled = doctorOrNurseFiled;
    this.doctorOrNurseLayout = doctorOrNurseLayout;
    this.nfzNoButton = nfzNoButton;
    this.nfzYesButton = nfzYesButton;
    this.noteTitle = noteTitle;
    this.officeField = officeField;
    this.patientField = patientField;
    this.patientTitle = patientTitle;
    this.registerLayout = registerLayout;
    this.skierField = skierField;
    this.specField = specField;
    this.specLeayout = specLeayout;
    this.titleSep = titleSep;
    this.typeField = typeField;
    this.typeTitle = typeTitle;
    this.visitEndFieldHour = visitEndFieldHour;
    this.visitStartField = visitStartField;
    this.visitStartFieldHour = visitStartFieldHour;
  }

  /**
   * Returns the same RelativeLayout that was passed to bind, the view a caller would hand to
   * setContentView or add to a container.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attaching, so the root gets no layout parameters
   * from a container.
   */
  @NonNull
  public static AddVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters for the root from it, while
    // attaching is forced off here because the addView call below does it; this keeps the returned
    // view as the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.add_visit, parent, false);
    // When this is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose tree holds all the required IDs, whether it came from inflate or from
   * elsewhere.
   */
  @NonNull
  public static AddVisitBinding bind(@NonNull View rootView) {
    // Holds the ID most recently looked up, so after a break it names the view that was missing.
    int id;
    // Each break leaves this labeled block and falls through to the exception below; reaching the
    // return inside it means every lookup succeeded.
    missingId: {
      // Setting id before each lookup is what lets the exception report the right view; for
      // example, if addPatient is found but addVisitButton is not, id still equals
      // R.id.addVisitButton when the break happens.
      id = R.id.addPatient;
      ImageButton addPatient = ViewBindings.findChildViewById(rootView, id);
      if (addPatient == null) {
        break missingId;
      }

      id = R.id.addVisitButton;
      Button addVisitButton = ViewBindings.findChildViewById(rootView, id);
      if (addVisitButton == null) {
        break missingId;
      }

      id = R.id.addVisitNoteField;
      EditText addVisitNoteField = ViewBindings.findChildViewById(rootView, id);
      if (addVisitNoteField == null) {
        break missingId;
      }

      id = R.id.buttonLayoyut;
      LinearLayout buttonLayoyut = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoyut == null) {
        break missingId;
      }

      id = R.id.cancelAddVisitButton;
      Button cancelAddVisitButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelAddVisitButton == null) {
        break missingId;
      }

      id = R.id.docsep;
      View docsep = ViewBindings.findChildViewById(rootView, id);
      if (docsep == null) {
        break missingId;
      }

      id = R.id.docsep2;
      View docsep2 = ViewBindings.findChildViewById(rootView, id);
      if (docsep2 == null) {
        break missingId;
      }

      id = R.id.doctorOrNurseFiled;
      Button doctorOrNurseFiled = ViewBindings.findChildViewById(rootView, id);
      if (doctorOrNurseFiled == null) {
        break missingId;
      }

      id = R.id.doctorOrNurseLayout;
      LinearLayout doctorOrNurseLayout = ViewBindings.findChildViewById(rootView, id);
      if (doctorOrNurseLayout == null) {
        break missingId;
      }

      id = R.id.nfzNoButton;
      ToggleButton nfzNoButton = ViewBindings.findChildViewById(rootView, id);
      if (nfzNoButton == null) {
        break missingId;
      }

      id = R.id.nfzYesButton;
      ToggleButton nfzYesButton = ViewBindings.findChildViewById(rootView, id);
      if (nfzYesButton == null) {
        break missingId;
      }

      id = R.id.noteTitle;
      TextView noteTitle = ViewBindings.findChildViewById(rootView, id);
      if (noteTitle == null) {
        break missingId;
      }

      id = R.id.officeField;
      Button officeField = ViewBindings.findChildViewById(rootView, id);
      if (officeField == null) {
        break missingId;
      }

      id = R.id.patientField;
      Button patientField = ViewBindings.findChildViewById(rootView, id);
      if (patientField == null) {
        break missingId;
      }

      id = R.id.patientTitle;
      TextView patientTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientTitle == null) {
        break missingId;
      }

      id = R.id.registerLayout;
      LinearLayout registerLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerLayout == null) {
        break missingId;
      }

      id = R.id.skierField;
      SwitchCompat skierField = ViewBindings.findChildViewById(rootView, id);
      if (skierField == null) {
        break missingId;
      }

      id = R.id.specField;
      Button specField = ViewBindings.findChildViewById(rootView, id);
      if (specField == null) {
        break missingId;
      }

      id = R.id.specLeayout;
      LinearLayout specLeayout = ViewBindings.findChildViewById(rootView, id);
      if (specLeayout == null) {
        break missingId;
      }

      id = R.id.titleSep;
      View titleSep = ViewBindings.findChildViewById(rootView, id);
      if (titleSep == null) {
        break missingId;
      }

      id = R.id.typeField;
      Button typeField = ViewBindings.findChildViewById(rootView, id);
      if (typeField == null) {
        break missingId;
      }

      id = R.id.typeTitle;
      TextView typeTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeTitle == null) {
        break missingId;
      }

      id = R.id.visitEndFieldHour;
      Button visitEndFieldHour = ViewBindings.findChildViewById(rootView, id);
      if (visitEndFieldHour == null) {
        break missingId;
      }

      id = R.id.visitStartField;
      Button visitStartField = ViewBindings.findChildViewById(rootView, id);
      if (visitStartField == null) {
        break missingId;
      }

      id = R.id.visitStartFieldHour;
      Button visitStartFieldHour = ViewBindings.findChildViewById(rootView, id);
      if (visitStartFieldHour == null) {
        break missingId;
      }

      // The cast of rootView runs only after all lookups have passed, and throws
      // ClassCastException instead of the missing-view error if the root is not a RelativeLayout.
      return new AddVisitBinding((RelativeLayout) rootView, addPatient, addVisitButton,
          addVisitNoteField, buttonLayoyut, cancelAddVisitButton, docsep, docsep2,
          doctorOrNurseFiled, doctorOrNurseLayout, nfzNoButton, nfzYesButton, noteTitle,
          officeField, patientField, patientTitle, registerLayout, skierField, specField,
          specLeayout, titleSep, typeField, typeTitle, visitEndFieldHour, visitStartField,
          visitStartFieldHour);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message shows
    // which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than stored as null, so a
    // binding never exists with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
