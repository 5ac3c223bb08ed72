/*
 * Gives typed access to the views of the agreements layout. inflate builds the view tree and hands
 * its root to bind, which finds twelve required descendant views by ID, casts the root to
 * RelativeLayout and stores everything in final fields. The constructor is private, so every
 * instance comes from bind and has passed its null checks. Nothing changes after construction;
 * callers reach the views through the public fields or getRoot.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.draralia.drwidget_gabinet.R;

public final class AgreementsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a RelativeLayout rather
   * than a plain View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView age;

  @NonNull
  public final TextView autorizedPersonsAgreement;

  @NonNull
  public final View autorizedPersonsSeparator;

  @NonNull
  public final TextView patientName;

  @NonNull
  public final RelativeLayout patientTitleLayout;

  @NonNull
  public final TextView personalDataAgreement;

  @NonNull
  public final View personalDataAgreementSeparator;

  @NonNull
  public final TextView pesel;

  @NonNull
  public final TextView peselTitle;

  /**
   * bind assigns whatever view carries R.id.safeSettings to this SwitchMaterial type, so a
   * different widget under that ID throws ClassCastException at that assignment instead of being
   * treated as missing.
   */
  @NonNull
  public final SwitchMaterial safeSettings;

  @NonNull
  public final LinearLayout secureLayout;

  @NonNull
  public final View topPasek;

  private AgreementsBinding(@NonNull RelativeLayout rootView, @NonNull TextView age,
      @NonNull TextView autorizedPersonsAgreement, @NonNull View autorizedPersonsSeparator,
      @NonNull TextView patientName, @NonNull RelativeLayout patientTitleLayout,
      @NonNull TextView personalDataAgreement, @NonNull View personalDataAgreementSeparator,
      @NonNull TextView pesel, @NonNull TextView peselTitle, @NonNull SwitchMaterial safeSettings,
      @NonNull LinearLayout secureLayout, @NonNull View topPasek) {
    this.rootView = rootView;
    this.age = age;
    this.autorizedPersonsAgreement = autorizedPersonsAgreement;
    this.autorizedPersonsSeparator = autorizedPersonsSeparator;
    this.patientName = patientName;
    this.patientTitleLayout = patientTitleLayout;
    this.personalDataAgreement = personalDataAgreement;
    this.personalDataAgreementSeparator = personalDataAgreementSeparator;
    this.pesel = pesel;
    this.peselTitle = peselTitle;
    this.safeSettings = safeSettings;
    this.secureLayout = secureLayout;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent and no attachment, so the root's XML layout
   * parameters have no container to be resolved against.
   */
  @NonNull
  public static AgreementsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgreementsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when the caller asks to attach. The parent is passed
    // only so the root's layout parameters are built from it; attaching is done separately below.
    View root = inflater.inflate(R.layout.agreements, parent, false);
    // If attachToParent is true but parent is null, parent.addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so a layout missing a required view still throws even though the
    // root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static AgreementsBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it holds the ID of the first view found
    // missing. For example, if age exists but autorizedPersonsAgreement does not, the error names
    // autorizedPersonsAgreement.
    int id;
    // Labeled block: each failed lookup breaks out to the error path below, and only a full pass
    // reaches the return inside it.
    missingId: {
      id = R.id.age;
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.autorizedPersonsAgreement;
      TextView autorizedPersonsAgreement = ViewBindings.findChildViewById(rootView, id);
      if (autorizedPersonsAgreement == null) {
        break missingId;
      }

      id = R.id.autorizedPersonsSeparator;
      View autorizedPersonsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (autorizedPersonsSeparator == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.patientTitleLayout;
      RelativeLayout patientTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientTitleLayout == null) {
        break missingId;
      }

      id = R.id.personalDataAgreement;
      TextView personalDataAgreement = ViewBindings.findChildViewById(rootView, id);
      if (personalDataAgreement == null) {
        break missingId;
      }

      id = R.id.personalDataAgreementSeparator;
      View personalDataAgreementSeparator = ViewBindings.findChildViewById(rootView, id);
      if (personalDataAgreementSeparator == null) {
        break missingId;
      }

      id = R.id.pesel;
      TextView pesel = ViewBindings.findChildViewById(rootView, id);
      if (pesel == null) {
        break missingId;
      }

      id = R.id.peselTitle;
      TextView peselTitle = ViewBindings.findChildViewById(rootView, id);
      if (peselTitle == null) {
        break missingId;
      }

      id = R.id.safeSettings;
      SwitchMaterial safeSettings = ViewBindings.findChildViewById(rootView, id);
      if (safeSettings == null) {
        break missingId;
      }

      id = R.id.secureLayout;
      LinearLayout secureLayout = ViewBindings.findChildViewById(rootView, id);
      if (secureLayout == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The root is cast, not searched for. A root that is not a RelativeLayout throws
      // ClassCastException here, after all twelve lookups have succeeded.
      return new AgreementsBinding((RelativeLayout) rootView, age, autorizedPersonsAgreement,
          autorizedPersonsSeparator, patientName, patientTitleLayout, personalDataAgreement,
          personalDataAgreementSeparator, pesel, peselTitle, safeSettings, secureLayout, topPasek);
    }
    // Turns the numeric ID back into its package:type/entry resource name so the error message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
