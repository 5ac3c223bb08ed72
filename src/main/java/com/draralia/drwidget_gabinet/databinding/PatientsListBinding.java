/*
 * Binds the patients_list layout to typed fields holding nine child views of a RelativeLayout
 * root. Among them is an AndroidX SwipeRefreshLayout, and topPasek is held only as a plain View.
 * inflate creates the tree from the layout and hands its root to bind. bind checks every required
 * id and builds the object through the private constructor, or throws with the name of the first
 * absent view. A tree inflated elsewhere can be passed straight to bind, provided it has the same
 * root type and ids.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * There is no public constructor, so a PatientsListBinding exists only after bind has found all
 * nine children.
 */
public final class PatientsListBinding implements ViewBinding {
  /**
   * The root of the tree; getRoot hands it out, typed as RelativeLayout rather than plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addPatientBut;

  @NonNull
  public final ListView listViewPatients;

  @NonNull
  public final TextView patientCount;

  @NonNull
  public final LinearLayout patientCountLayout;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final LinearLayout searcherBg;

  @NonNull
  public final EditText searcherPat;

  @NonNull
  public final SwipeRefreshLayout swipeContainerPatients;

  /**
   * Typed as View, so it can be any widget with that id; callers get no widget-specific methods
   * without a cast.
   */
  @NonNull
  public final View topPasek;

  /**
   * A plain copy of the arguments with no validation; bind is the only caller and has already
   * ruled out nulls.
   */
  private PatientsListBinding(@NonNull RelativeLayout rootView, @NonNull Button addPatientBut,
      @NonNull ListView listViewPatients, @NonNull TextView patientCount,
      @NonNull LinearLayout patientCountLayout, @NonNull ProgressBar progressBar1,
      @NonNull LinearLayout searcherBg, @NonNull EditText searcherPat,
      @NonNull SwipeRefreshLayout swipeContainerPatients, @NonNull View topPasek) {
    this.rootView = rootView;
    this.addPatientBut = addPatientBut;
    this.listViewPatients = listViewPatients;
    this.patientCount = patientCount;
    this.patientCountLayout = patientCountLayout;
    this.progressBar1 = progressBar1;
    this.searcherBg = searcherBg;
    this.searcherPat = searcherPat;
    this.swipeContainerPatients = swipeContainerPatients;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientsListBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the case with no container: no parent means no layout parameters are derived
    // for the root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatientsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patients_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatientsListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in declaration order. A null at any step leaves id set to the id just tried, and
    // the break skips the rest. Only that first absent view shows up in the exception, even if
    // later ones are absent too.
    missingId: {
      id = R.id.addPatientBut;
      Button addPatientBut = ViewBindings.findChildViewById(rootView, id);
      if (addPatientBut == null) {
        break missingId;
      }

      id = R.id.listViewPatients;
      ListView listViewPatients = ViewBindings.findChildViewById(rootView, id);
      if (listViewPatients == null) {
        break missingId;
      }

      id = R.id.patientCount;
      TextView patientCount = ViewBindings.findChildViewById(rootView, id);
      if (patientCount == null) {
        break missingId;
      }

      id = R.id.patientCountLayout;
      LinearLayout patientCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientCountLayout == null) {
        break missingId;
      }

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.searcherBg;
      LinearLayout searcherBg = ViewBindings.findChildViewById(rootView, id);
      if (searcherBg == null) {
        break missingId;
      }

      id = R.id.searcherPat;
      EditText searcherPat = ViewBindings.findChildViewById(rootView, id);
      if (searcherPat == null) {
        break missingId;
      }

      id = R.id.swipeContainerPatients;
      SwipeRefreshLayout swipeContainerPatients = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerPatients == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after the children are found. A root of
      // another type fails with ClassCastException at this point.
      return new PatientsListBinding((RelativeLayout) rootView, addPatientBut, listViewPatients,
          patientCount, patientCountLayout, progressBar1, searcherBg, searcherPat,
          swipeContainerPatients, topPasek);
    }
    // The error carries the full resource name, e.g. com.draralia.drwidget_gabinet:id/topPasek, not
    // the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
