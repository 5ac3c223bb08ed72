/*
 * Binds the e_recipe_drug_for_list layout, whose root RelativeLayout is also exposed as
 * backLayout. The inflate methods build the tree and delegate to bind. bind casts the root first,
 * then resolves nine child views by id in order and passes them, with the root, to the private
 * constructor. A missing id stops bind with a NullPointerException naming that id, so a returned
 * binding has every field filled.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeDrugForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView: getRoot and this field both return the root given to
   * bind.
   */
  @NonNull
  public final RelativeLayout backLayout;

  @NonNull
  public final RelativeLayout dataLayout;

  @NonNull
  public final TextView drugDS;

  @NonNull
  public final TextView drugDSTitle;

  @NonNull
  public final TextView drugIlosc;

  @NonNull
  public final TextView drugIloscTitle;

  @NonNull
  public final TextView drugKindAndDose;

  @NonNull
  public final TextView drugName;

  /**
   * Here drugRefund is a TextView, unlike the Spinner that the add-drug binding takes under the
   * same id.
   */
  @NonNull
  public final TextView drugRefund;

  @NonNull
  public final View pionSepar;

  private ERecipeDrugForListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backLayout, @NonNull RelativeLayout dataLayout,
      @NonNull TextView drugDS, @NonNull TextView drugDSTitle, @NonNull TextView drugIlosc,
      @NonNull TextView drugIloscTitle, @NonNull TextView drugKindAndDose,
      @NonNull TextView drugName, @NonNull TextView drugRefund, @NonNull View pionSepar) {
    this.rootView = rootView;
    this.backLayout = backLayout;
    this.dataLayout = dataLayout;
    this.drugDS = drugDS;
    this.drugDSTitle = drugDSTitle;
    this.drugIlosc = drugIlosc;
    this.drugIloscTitle = drugIloscTitle;
    this.drugKindAndDose = drugKindAndDose;
    this.drugName = drugName;
    this.drugRefund = drugRefund;
    this.pionSepar = pionSepar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeDrugForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeDrugForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root; the code below attaches by hand, and
    // attaching with a null parent throws at addView.
    View root = inflater.inflate(R.layout.e_recipe_drug_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeDrugForListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root itself serves as backLayout, so it is cast, not looked up. A root that is not a
      // RelativeLayout throws ClassCastException here, before any id is checked.
      RelativeLayout backLayout = (RelativeLayout) rootView;

      // From here on, each id is stored before its lookup, so a null result leaves id naming the
      // missing view for the message after the block.
      id = R.id.dataLayout;
      RelativeLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.drugDS;
      TextView drugDS = ViewBindings.findChildViewById(rootView, id);
      if (drugDS == null) {
        break missingId;
      }

      id = R.id.drugDSTitle;
      TextView drugDSTitle = ViewBindings.findChildViewById(rootView, id);
      if (drugDSTitle == null) {
        break missingId;
      }

      id = R.id.drugIlosc;
      TextView drugIlosc = ViewBindings.findChildViewById(rootView, id);
      if (drugIlosc == null) {
        break missingId;
      }

      id = R.id.drugIloscTitle;
      TextView drugIloscTitle = ViewBindings.findChildViewById(rootView, id);
      if (drugIloscTitle == null) {
        break missingId;
      }

      id = R.id.drugKindAndDose;
      TextView drugKindAndDose = ViewBindings.findChildViewById(rootView, id);
      if (drugKindAndDose == null) {
        break missingId;
      }

      id = R.id.drugName;
      TextView drugName = ViewBindings.findChildViewById(rootView, id);
      if (drugName == null) {
        break missingId;
      }

      id = R.id.drugRefund;
      TextView drugRefund = ViewBindings.findChildViewById(rootView, id);
      if (drugRefund == null) {
        break missingId;
      }

      id = R.id.pionSepar;
      View pionSepar = ViewBindings.findChildViewById(rootView, id);
      if (pionSepar == null) {
        break missingId;
      }

      // rootView goes in twice, as the root and as backLayout.
      return new ERecipeDrugForListBinding((RelativeLayout) rootView, backLayout, dataLayout,
          drugDS, drugDSTitle, drugIlosc, drugIloscTitle, drugKindAndDose, drugName, drugRefund,
          pionSepar);
    }
    // Only a break reaches this line, and each break follows an assignment to id, so id always
    // holds the first missing view's id here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
