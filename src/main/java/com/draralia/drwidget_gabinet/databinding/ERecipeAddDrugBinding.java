/*
 * Holds typed references to the views of the e_recipe_add_drug layout, so callers can reach its
 * buttons, spinner and text fields without their own id lookups. Either inflate method builds the
 * view tree and hands its root to bind. bind resolves fifteen child views by id in a fixed order
 * and passes them, with the root, to the private constructor. bind stops at the first id it cannot
 * find and throws a NullPointerException naming it, so a returned binding has every field set. All
 * fields are final and assigned once, so the binding holds no state beyond the views.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeAddDrugBinding implements ViewBinding {
  /**
   * The root of the inflated tree is kept private and exposed only through getRoot; it is typed as
   * RelativeLayout because bind casts the root to that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  /**
   * In this layout drugName is a Button, while the list-row binding takes the same id as a
   * TextView; each binding only reflects its own layout.
   */
  @NonNull
  public final Button drugName;

  @NonNull
  public final Spinner drugRefund;

  @NonNull
  public final MultiAutoCompleteTextView dsField;

  @NonNull
  public final TextView dsTitle;

  @NonNull
  public final EditText iloscField;

  @NonNull
  public final TextView iloscFromIle;

  @NonNull
  public final TextView iloscTitle;

  @NonNull
  public final TextView kindAndDose;

  @NonNull
  public final TextView psychotropeWarning;

  @NonNull
  public final View topPasek;

  /**
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor itself does no checking.
   */
  private ERecipeAddDrugBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton, @NonNull View docsep,
      @NonNull View docsep2, @NonNull Button drugName, @NonNull Spinner drugRefund,
      @NonNull MultiAutoCompleteTextView dsField, @NonNull TextView dsTitle,
      @NonNull EditText iloscField, @NonNull TextView iloscFromIle, @NonNull TextView iloscTitle,
      @NonNull TextView kindAndDose, @NonNull TextView psychotropeWarning, @NonNull View topPasek) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.drugName = drugName;
    this.drugRefund = drugRefund;
    this.dsField = dsField;
    this.dsTitle = dsTitle;
    this.iloscField = iloscField;
    this.iloscFromIle = iloscFromIle;
    this.iloscTitle = iloscTitle;
    this.kindAndDose = kindAndDose;
    this.psychotropeWarning = psychotropeWarning;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params are not turned into real params; a
   * caller that adds the root to a container later must give it params.
   */
  @NonNull
  public static ERecipeAddDrugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeAddDrugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. Attachment
    // is always left false here and done by hand below, so the root is added once.
    View root = inflater.inflate(R.layout.e_recipe_add_drug, parent, false);
    // attachToParent true with a null parent reaches addView on null and throws; callers that
    // attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already-inflated root, not only one from inflate. The root must be a
   * RelativeLayout, or the cast at the end throws ClassCastException after all lookups have
   * succeeded.
   */
  @NonNull
  public static ERecipeAddDrugBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so when a lookup returns null and breaks out of
    // the labelled block, id still names that view. Lookups run top to bottom: with acceptButton
    // and cancelButton both missing, acceptButton is the one reported.
    missingId: {
      id = R.id.acceptButton;
      // findChildViewById takes its target type from the variable, so a view with this id that is
      // not a Button fails with ClassCastException instead of reaching the null branch.
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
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

      id = R.id.drugName;
      Button drugName = ViewBindings.findChildViewById(rootView, id);
      if (drugName == null) {
        break missingId;
      }

      id = R.id.drugRefund;
      Spinner drugRefund = ViewBindings.findChildViewById(rootView, id);
      if (drugRefund == null) {
        break missingId;
      }

      id = R.id.dsField;
      MultiAutoCompleteTextView dsField = ViewBindings.findChildViewById(rootView, id);
      if (dsField == null) {
        break missingId;
      }

      id = R.id.dsTitle;
      TextView dsTitle = ViewBindings.findChildViewById(rootView, id);
      if (dsTitle == null) {
        break missingId;
      }

      id = R.id.iloscField;
      EditText iloscField = ViewBindings.findChildViewById(rootView, id);
      if (iloscField == null) {
        break missingId;
      }

      id = R.id.iloscFromIle;
      TextView iloscFromIle = ViewBindings.findChildViewById(rootView, id);
      if (iloscFromIle == null) {
        break missingId;
      }

      id = R.id.iloscTitle;
      TextView iloscTitle = ViewBindings.findChildViewById(rootView, id);
      if (iloscTitle == null) {
        break missingId;
      }

      id = R.id.kindAndDose;
      TextView kindAndDose = ViewBindings.findChildViewById(rootView, id);
      if (kindAndDose == null) {
        break missingId;
      }

      id = R.id.psychotropeWarning;
      TextView psychotropeWarning = ViewBindings.findChildViewById(rootView, id);
      if (psychotropeWarning == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned a view.
      return new ERecipeAddDrugBinding((RelativeLayout) rootView, acceptButton, buttonPanel,
          cancelButton, docsep, docsep2, drugName, drugRefund, dsField, dsTitle, iloscField,
          iloscFromIle, iloscTitle, kindAndDose, psychotropeWarning, topPasek);
    }
    // getResourceName gives the full package:type/entry name, so the message names the id instead
    // of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
