/*
 * Binds the add_patient layout to typed fields. Either inflate overload builds the tree and hands
 * the root to bind, which resolves eleven required children in a fixed sequence. It constructs the
 * binding only if all of them are present. A missing view makes bind throw with the resource name
 * of the first id not found, so no partly filled binding can exist. The four addPatient EditText
 * fields and the two buttons are the views callers reach through it.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class AddPatientBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addPatientButton;

  @NonNull
  public final EditText addPatientEmail;

  @NonNull
  public final EditText addPatientName;

  @NonNull
  public final EditText addPatientPhone;

  @NonNull
  public final EditText addPatientSurname;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelAddPatientButton;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final LinearLayout registerLayout;

  @NonNull
  public final View topPasek;

  /**
   * Takes the views in the same order bind resolves them. Order matters because several parameters
   * share the EditText and View types, so a swapped pair would still compile and store the wrong
   * view.
   */
  private AddPatientBinding(@NonNull RelativeLayout rootView, @NonNull Button addPatientButton,
      @NonNull EditText addPatientEmail, @NonNull EditText addPatientName,
      @NonNull EditText addPatientPhone, @NonNull EditText addPatientSurname,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelAddPatientButton,
      @NonNull View docsep, @NonNull View docsep2, @NonNull LinearLayout registerLayout,
      @NonNull View topPasek) {
    this.rootView = rootView;
    this.addPatientButton = addPatientButton;
    this.addPatientEmail = addPatientEmail;
    this.addPatientName = addPatientName;
    this.addPatientPhone = addPatientPhone;
    this.addPatientSurname = addPatientSurname;
    this.buttonPanel = buttonPanel;
    this.cancelAddPatientButton = cancelAddPatientButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.registerLayout = registerLayout;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddPatientBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root carries no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. Parent only supplies layout params, and attaching by hand
    // keeps the returned view the layout root rather than parent.
    View root = inflater.inflate(R.layout.add_patient, parent, false);
    // A null parent with attachToParent true fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddPatientBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Each null result breaks to the code after this block; only a full pass of all eleven lookups
    // reaches the return.
    missingId: {
      id = R.id.addPatientButton;
      Button addPatientButton = ViewBindings.findChildViewById(rootView, id);
      if (addPatientButton == null) {
        break missingId;
      }

      // findChildViewById takes its result type from the variable, so a view with this id of
      // another class makes the assignment throw ClassCastException rather than count as missing.
      id = R.id.addPatientEmail;
      EditText addPatientEmail = ViewBindings.findChildViewById(rootView, id);
      if (addPatientEmail == null) {
        break missingId;
      }

      id = R.id.addPatientName;
      EditText addPatientName = ViewBindings.findChildViewById(rootView, id);
      if (addPatientName == null) {
        break missingId;
      }

      id = R.id.addPatientPhone;
      EditText addPatientPhone = ViewBindings.findChildViewById(rootView, id);
      if (addPatientPhone == null) {
        break missingId;
      }

      id = R.id.addPatientSurname;
      EditText addPatientSurname = ViewBindings.findChildViewById(rootView, id);
      if (addPatientSurname == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelAddPatientButton;
      Button cancelAddPatientButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelAddPatientButton == null) {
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

      id = R.id.registerLayout;
      LinearLayout registerLayout = ViewBindings.findChildViewById(rootView, id);
      if (registerLayout == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The cast assumes the add_patient root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new AddPatientBinding((RelativeLayout) rootView, addPatientButton, addPatientEmail,
          addPatientName, addPatientPhone, addPatientSurname, buttonPanel, cancelAddPatientButton,
          docsep, docsep2, registerLayout, topPasek);
    }
    // id is the last value assigned before the break. For example, with registerLayout absent, the
    // nine earlier lookups succeed and the message gives registerLayout's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
