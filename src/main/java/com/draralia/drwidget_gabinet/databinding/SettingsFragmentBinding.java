/*
 * Wraps the settings_fragment layout. inflate builds the view tree from the layout resource,
 * optionally adds its root to a parent, and passes the root to bind. bind looks up each of the 42
 * required child views by id and stores them in the final fields of a new instance. The lookups
 * run in a fixed order, and the first one that returns null aborts with a NullPointerException
 * naming that id, so an instance exists only when every view was found. Callers reach the whole
 * tree through getRoot and reach single widgets through the public fields.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldanor.libroundedimageview.RoundedImageView;
import com.draralia.drwidget_gabinet.R;

/**
 * Implementing ViewBinding lets code that only knows the interface get the root through getRoot.
 * Instances come only from bind, because the constructor is private.
 */
public final class SettingsFragmentBinding implements ViewBinding {
  /**
   * This is the view handed to bind, cast to LinearLayout. A root of any other type fails with
   * ClassCastException, but only after every child lookup has succeeded.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field holds the child view whose id has the same name as the field. bind throws
   * before construction whenever a lookup returns null, so none of these fields is null on a built
   * instance. Being final, they keep pointing at the same view objects for the life of the
   * binding.
   */
  @NonNull
  public final SwitchCompat archivedVisitsSettings;

  @NonNull
  public final TextView bHelp;

  @NonNull
  public final TextView bInfo;

  @NonNull
  public final TextView bLicense;

  @NonNull
  public final TextView bRate;

  @NonNull
  public final SwitchCompat canceledVisitsSettings;

  @NonNull
  public final ImageButton changeImage;

  @NonNull
  public final SwitchCompat closedVisitsSettings;

  @NonNull
  public final Spinner defVisitType;

  /**
   * Wrapper layouts like this one are fields in their own right and are checked in bind like the
   * widgets. Removing a wrapper from the layout therefore makes bind fail even if the widgets
   * inside it remain.
   */
  @NonNull
  public final LinearLayout defVisitTypeLayout;

  @NonNull
  public final TextView defVisitTypeTitle;

  @NonNull
  public final Spinner defaultLength;

  @NonNull
  public final TextView doctorName;

  /**
   * The field is typed as RoundedImageView, so the element with this id must be that class or a
   * subclass. Otherwise the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RoundedImageView doctorPortret;

  @NonNull
  public final SwitchCompat ewusSettings;

  @NonNull
  public final LinearLayout ewusSettingsLayout;

  @NonNull
  public final TextView fromWorkCalendar;

  @NonNull
  public final LinearLayout grafikDescrLayout;

  @NonNull
  public final SwitchCompat grafikDescrVisibilitySettings;

  @NonNull
  public final SwitchCompat grafikVisibilitySettings;

  @NonNull
  public final LinearLayout hourLayout;

  @NonNull
  public final SwitchCompat inactivePatientsVisible;

  @NonNull
  public final TextView lengthVisitTime;

  @NonNull
  public final SwitchCompat logoffUserOnClose;

  @NonNull
  public final TextView newVisitTitle;

  @NonNull
  public final TextView ogolneTitle;

  @NonNull
  public final Spinner patientCount;

  @NonNull
  public final LinearLayout patientCountLayout;

  @NonNull
  public final TextView patientCountTitle;

  @NonNull
  public final TextView patientListTitle;

  @NonNull
  public final TextView profilTitle;

  @NonNull
  public final TextView rowHeightInGraph;

  @NonNull
  public final LinearLayout rowHeightLayout;

  @NonNull
  public final Spinner rowHeightSpinner;

  @NonNull
  public final TextView safetyTitle;

  @NonNull
  public final TextView toWorkCalendar;

  @NonNull
  public final TextView userType;

  @NonNull
  public final LinearLayout visitLengthLayout;

  @NonNull
  public final TextView visitListTitle;

  @NonNull
  public final SwitchCompat visitsAsList;

  @NonNull
  public final LinearLayout visitsAsListLayout;

  @NonNull
  public final TextView visitsTime;

  /**
   * Only bind calls this, passing the found views by position in the same order as the parameters.
   * Many parameters share a type (TextView, SwitchCompat, LinearLayout, Spinner), so swapping two
   * of them would still compile but would wire widgets to the wrong fields.
   */
  private SettingsFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat archivedVisitsSettings, @NonNull TextView bHelp,
      @NonNull TextView bInfo, @NonNull TextView bLicense, @NonNull TextView bRate,
      @NonNull SwitchCompat canceledVisitsSettings, @NonNull ImageButton changeImage,
      @NonNull SwitchCompat closedVisitsSettings, @NonNull Spinner defVisitType,
      @NonNull LinearLayout defVisitTypeLayout, @NonNull TextView defVisitTypeTitle,
      @NonNull Spinner defaultLength, @NonNull TextView doctorName,
      @NonNull RoundedImageView doctorPortret, @NonNull SwitchCompat ewusSettings,
      @NonNull LinearLayout ewusSettingsLayout, @NonNull TextView fromWorkCalendar,
      @NonNull LinearLayout grafikDescrLayout, @NonNull SwitchCompat grafikDescrVisibilitySettings,
      @NonNull SwitchCompat grafikVisibilitySettings, @NonNull LinearLayout hourLayout,
      @NonNull SwitchCompat inactivePatientsVisible, @NonNull TextView lengthVisitTime,
      @NonNull SwitchCompat logoffUserOnClose, @NonNull TextView newVisitTitle,
      @NonNull TextView ogolneTitle, @NonNull Spinner patientCount,
      @NonNull LinearLayout patientCountLayout, @NonNull TextView patientCountTitle,
      @NonNull TextView patientListTitle, @NonNull TextView profilTitle,
      @NonNull TextView rowHeightInGraph, @NonNull LinearLayout rowHeightLayout,
      @NonNull Spinner rowHeightSpinner, @NonNull TextView safetyTitle,
      @NonNull TextView toWorkCalendar, @NonNull TextView userType,
      @NonNull LinearLayout visitLengthLayout, @NonNull TextView visitListTitle,
      @NonNull SwitchCompat visitsAsList, @NonNull LinearLayout visitsAsListLayout,
      @NonNull TextView visitsTime) {
    // Plain assignments with no checks; every null check has already happened in bind before this
    // runs.
    this.rootView = rootView;
    this.archivedVisitsSettings = archivedVisitsSettings;
    this.bHelp = bHelp;
    this.bInfo = bInfo;
    this.bLicense = bLicense;
    this.bRate = bRate;
    this.canceledVisitsSettings = canceledVisitsSettings;
    this.changeImage = changeImage;
    this.closedVisitsSettings = closedVisitsSettings;
    this.defVisitType = defVisitType;
    this.defVisitTypeLayout = defVisitTypeLayout;
    this.defVisitTypeTitle = defVisitTypeTitle;
    this.defaultLength = defaultLength;
    this.doctorName = doctorName;
    this.doctorPortret = doctorPortret;
    this.ewusSettings = ewusSettings;
    this.ewusSettingsLayout = ewusSettingsLayout;
    this.fromWorkCalendar = fromWorkCalendar;
    this.grafikDescrLayout = grafikDescrLayout;
    this.grafikDescrVisibilitySettings = grafikDescrVisibilitySettings;
    this.grafikVisibilitySettings = grafikVisibilitySettings;
    this.hourLayout = hourLayout;
    this.inactivePatientsVisible = inactivePatientsVisible;
    this.lengthVisitTime = lengthVisitTime;
    this.logoffUserOnClose = logoffUserOnClose;
    this.newVisitTitle = newVisitTitle;
    this.ogolneTitle = ogolneTitle;
    this.patientCount = patientCount;
    this.patientCountLayout = patientCountLayout;
    this.patientCountTitle = patientCountTitle;
    this.patientListTitle = patientListTitle;
    this.profilTitle = profilTitle;
    this.rowHeightInGraph = rowHeightInGraph;
    this.rowHeightLayout = rowHeightLayout;
    this.rowHeightSpinner = rowHeightSpinner;
    this.safetyTitle = safetyTitle;
    this.toWorkCalendar = toWorkCalendar;
    this.userType = userType;
    this.visitLengthLayout = visitLengthLayout;
    this.visitListTitle = visitListTitle;
    this.visitsAsList = visitsAsList;
    this.visitsAsListLayout = visitsAsListLayout;
    this.visitsTime = visitsTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the exact LinearLayout object that bind received; for the inflate paths this is the
    // freshly inflated layout root.
    return rootView;
  }

  /**
   * Passes a null parent and no attachment. With no container, the layout_ attributes of the
   * layout's root element are not applied, and the caller must add getRoot() to a parent itself if
   * it wants the view shown.
   */
  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. When parent is non-null it only lets the inflater
    // build layout params for the root, and attaching is done separately below.
    View root = inflater.inflate(R.layout.settings_fragment, parent, false);
    // When attachToParent is true, parent is dereferenced, so a non-null parent is required in
    // that case. The root is added before bind runs, so if bind then throws, the view stays inside
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is assigned before each lookup so that, when a lookup returns null, the break leaves the
   * labeled block with id still naming that view. The return sits inside the block, so the code
   * after the block runs only on failure.
   */
  @NonNull
  public static SettingsFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Example: the layout has archivedVisitsSettings and bHelp but lacks bInfo. The third step
      // then breaks with id equal to R.id.bInfo, the message below ends in id/bInfo, and none of
      // the later lookups run.
      id = R.id.archivedVisitsSettings;
      // findChildViewById is generic, so its result is cast to the declared variable type. A view
      // that has this id but a different class throws ClassCastException here rather than
      // producing the missing-view error.
      SwitchCompat archivedVisitsSettings = ViewBindings.findChildViewById(rootView, id);
      if (archivedVisitsSettings == null) {
        break missingId;
      }

      id = R.id.bHelp;
      TextView bHelp = ViewBindings.findChildViewById(rootView, id);
      if (bHelp == null) {
        break missingId;
      }

      id = R.id.bInfo;
      TextView bInfo = ViewBindings.findChildViewById(rootView, id);
      if (bInfo == null) {
        break missingId;
      }

      id = R.id.bLicense;
      TextView bLicense = ViewBindings.findChildViewById(rootView, id);
      if (bLicense == null) {
        break missingId;
      }

      id = R.id.bRate;
      TextView bRate = ViewBindings.findChildViewById(rootView, id);
      if (bRate == null) {
        break missingId;
      }

      id = R.id.canceledVisitsSettings;
      SwitchCompat canceledVisitsSettings = ViewBindings.findChildViewById(rootView, id);
      if (canceledVisitsSettings == null) {
        break missingId;
      }

      id = R.id.changeImage;
      ImageButton changeImage = ViewBindings.findChildViewById(rootView, id);
      if (changeImage == null) {
        break missingId;
      }

      id = R.id.closedVisitsSettings;
      SwitchCompat closedVisitsSettings = ViewBindings.findChildViewById(rootView, id);
      if (closedVisitsSettings == null) {
        break missingId;
      }

      // The search goes to any depth under rootView. If two views share an id, whichever the
      // search meets first is bound.
      id = R.id.defVisitType;
      Spinner defVisitType = ViewBindings.findChildViewById(rootView, id);
      if (defVisitType == null) {
        break missingId;
      }

      id = R.id.defVisitTypeLayout;
      LinearLayout defVisitTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (defVisitTypeLayout == null) {
        break missingId;
      }

      id = R.id.defVisitTypeTitle;
      TextView defVisitTypeTitle = ViewBindings.findChildViewById(rootView, id);
      if (defVisitTypeTitle == null) {
        break missingId;
      }

      id = R.id.defaultLength;
      Spinner defaultLength = ViewBindings.findChildViewById(rootView, id);
      if (defaultLength == null) {
        break missingId;
      }

      id = R.id.doctorName;
      TextView doctorName = ViewBindings.findChildViewById(rootView, id);
      if (doctorName == null) {
        break missingId;
      }

      id = R.id.doctorPortret;
      RoundedImageView doctorPortret = ViewBindings.findChildViewById(rootView, id);
      if (doctorPortret == null) {
        break missingId;
      }

      id = R.id.ewusSettings;
      SwitchCompat ewusSettings = ViewBindings.findChildViewById(rootView, id);
      if (ewusSettings == null) {
        break missingId;
      }

      id = R.id.ewusSettingsLayout;
      LinearLayout ewusSettingsLayout = ViewBindings.findChildViewById(rootView, id);
      if (ewusSettingsLayout == null) {
        break missingId;
      }

      id = R.id.fromWorkCalendar;
      TextView fromWorkCalendar = ViewBindings.findChildViewById(rootView, id);
      if (fromWorkCalendar == null) {
        break missingId;
      }

      id = R.id.grafikDescrLayout;
      LinearLayout grafikDescrLayout = ViewBindings.findChildViewById(rootView, id);
      if (grafikDescrLayout == null) {
        break missingId;
      }

      id = R.id.grafikDescrVisibilitySettings;
      SwitchCompat grafikDescrVisibilitySettings = ViewBindings.findChildViewById(rootView, id);
      if (grafikDescrVisibilitySettings == null) {
        break missingId;
      }

      id = R.id.grafikVisibilitySettings;
      SwitchCompat grafikVisibilitySettings = ViewBindings.findChildViewById(rootView, id);
      if (grafikVisibilitySettings == null) {
        break missingId;
      }

      id = R.id.hourLayout;
      LinearLayout hourLayout = ViewBindings.findChildViewById(rootView, id);
      if (hourLayout == null) {
        break missingId;
      }

      id = R.id.inactivePatientsVisible;
      SwitchCompat inactivePatientsVisible = ViewBindings.findChildViewById(rootView, id);
      if (inactivePatientsVisible == null) {
        break missingId;
      }

      id = R.id.lengthVisitTime;
      TextView lengthVisitTime = ViewBindings.findChildViewById(rootView, id);
      if (lengthVisitTime == null) {
        break missingId;
      }

      id = R.id.logoffUserOnClose;
      SwitchCompat logoffUserOnClose = ViewBindings.findChildViewById(rootView, id);
      if (logoffUserOnClose == null) {
        break missingId;
      }

      id = R.id.newVisitTitle;
      TextView newVisitTitle = ViewBindings.findChildViewById(rootView, id);
      if (newVisitTitle == null) {
        break missingId;
      }

      id = R.id.ogolneTitle;
      TextView ogolneTitle = ViewBindings.findChildViewById(rootView, id);
      if (ogolneTitle == null) {
        break missingId;
      }

      // patientCount and patientCountLayout are each searched from rootView independently. Nesting
      // between them in the layout can change without affecting bind, as long as both stay below
      // the root.
      id = R.id.patientCount;
      Spinner patientCount = ViewBindings.findChildViewById(rootView, id);
      if (patientCount == null) {
        break missingId;
      }

      id = R.id.patientCountLayout;
      LinearLayout patientCountLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientCountLayout == null) {
        break missingId;
      }

      id = R.id.patientCountTitle;
      TextView patientCountTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientCountTitle == null) {
        break missingId;
      }

      id = R.id.patientListTitle;
      TextView patientListTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientListTitle == null) {
        break missingId;
      }

      id = R.id.profilTitle;
      TextView profilTitle = ViewBindings.findChildViewById(rootView, id);
      if (profilTitle == null) {
        break missingId;
      }

      id = R.id.rowHeightInGraph;
      TextView rowHeightInGraph = ViewBindings.findChildViewById(rootView, id);
      if (rowHeightInGraph == null) {
        break missingId;
      }

      id = R.id.rowHeightLayout;
      LinearLayout rowHeightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rowHeightLayout == null) {
        break missingId;
      }

      // rowHeightSpinner and rowHeightInGraph are checked separately like every other entry. A
      // layout variant that drops either one makes bind throw rather than leaving that field null.
      id = R.id.rowHeightSpinner;
      Spinner rowHeightSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rowHeightSpinner == null) {
        break missingId;
      }

      id = R.id.safetyTitle;
      TextView safetyTitle = ViewBindings.findChildViewById(rootView, id);
      if (safetyTitle == null) {
        break missingId;
      }

      id = R.id.toWorkCalendar;
      TextView toWorkCalendar = ViewBindings.findChildViewById(rootView, id);
      if (toWorkCalendar == null) {
        break missingId;
      }

      id = R.id.userType;
      TextView userType = ViewBindings.findChildViewById(rootView, id);
      if (userType == null) {
        break missingId;
      }

      id = R.id.visitLengthLayout;
      LinearLayout visitLengthLayout = ViewBindings.findChildViewById(rootView, id);
      if (visitLengthLayout == null) {
        break missingId;
      }

      id = R.id.visitListTitle;
      TextView visitListTitle = ViewBindings.findChildViewById(rootView, id);
      if (visitListTitle == null) {
        break missingId;
      }

      id = R.id.visitsAsList;
      SwitchCompat visitsAsList = ViewBindings.findChildViewById(rootView, id);
      if (visitsAsList == null) {
        break missingId;
      }

      id = R.id.visitsAsListLayout;
      LinearLayout visitsAsListLayout = ViewBindings.findChildViewById(rootView, id);
      if (visitsAsListLayout == null) {
        break missingId;
      }

      // This is the last lookup. Passing this check means all 42 locals are non-null when the
      // constructor is called.
      id = R.id.visitsTime;
      TextView visitsTime = ViewBindings.findChildViewById(rootView, id);
      if (visitsTime == null) {
        break missingId;
      }

      // rootView is cast only here, after every lookup has succeeded. A root that is not a
      // LinearLayout therefore surfaces as ClassCastException, never as the missing-view
      // exception.
      return new SettingsFragmentBinding((LinearLayout) rootView, archivedVisitsSettings, bHelp,
          bInfo, bLicense, bRate, canceledVisitsSettings, changeImage, closedVisitsSettings,
          defVisitType, defVisitTypeLayout, defVisitTypeTitle, defaultLength, doctorName,
          doctorPortret, ewusSettings, ewusSettingsLayout, fromWorkCalendar, grafikDescrLayout,
          grafikDescrVisibilitySettings, grafikVisibilitySettings, hourLayout,
          inactivePatientsVisible, lengthVisitTime, logoffUserOnClose, newVisitTitle, ogolneTitle,
          patientCount, patientCountLayout, patientCountTitle, patientListTitle, profilTitle,
          rowHeightInGraph, rowHeightLayout, rowHeightSpinner, safetyTitle, toWorkCalendar,
          userType, visitLengthLayout, visitListTitle, visitsAsList, visitsAsListLayout,
          visitsTime);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // name, so the message names the missing view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The method throws instead of returning null, which keeps its @NonNull return contract.
    // Callers that can tolerate a missing view must catch this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
