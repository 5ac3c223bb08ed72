/*
 * Binds the e_recipe_for_list layout: a LinearLayout root with a RelativeLayout named background,
 * two separator Views and four TextViews. Either inflate method inflates the layout and passes the
 * root to bind. bind resolves the seven children by id in field order and builds the binding
 * through the private constructor. At the first id not found, bind throws a NullPointerException
 * carrying that id's resource name, so no binding is returned with a null field.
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

import com.draralia.drwidget_gabinet.R;

public final class ERecipeForListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * background is a child found by id, not the root: the root is a LinearLayout, while this is a
   * RelativeLayout inside it.
   */
  @NonNull
  public final RelativeLayout background;

  /**
   * The separators are typed as plain View, so any view type under these ids is accepted without a
   * cast failure.
   */
  @NonNull
  public final View drugSep;

  @NonNull
  public final TextView erecipeDate;

  @NonNull
  public final View nameSep;

  @NonNull
  public final TextView patientName;

  @NonNull
  public final TextView seeDetails;

  @NonNull
  public final TextView selectedDrugs;

  private ERecipeForListBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout background,
      @NonNull View drugSep, @NonNull TextView erecipeDate, @NonNull View nameSep,
      @NonNull TextView patientName, @NonNull TextView seeDetails,
      @NonNull TextView selectedDrugs) {
    this.rootView = rootView;
    this.background = background;
    this.drugSep = drugSep;
    this.erecipeDate = erecipeDate;
    this.nameSep = nameSep;
    this.patientName = patientName;
    this.seeDetails = seeDetails;
    this.selectedDrugs = selectedDrugs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachment is done by hand below, and attaching with
    // a null parent throws at addView.
    View root = inflater.inflate(R.layout.e_recipe_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeForListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it naming the missing view. With
      // background and patientName both missing, background is reported because it is checked
      // first.
      id = R.id.background;
      RelativeLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.drugSep;
      View drugSep = ViewBindings.findChildViewById(rootView, id);
      if (drugSep == null) {
        break missingId;
      }

      id = R.id.erecipeDate;
      TextView erecipeDate = ViewBindings.findChildViewById(rootView, id);
      if (erecipeDate == null) {
        break missingId;
      }

      id = R.id.nameSep;
      View nameSep = ViewBindings.findChildViewById(rootView, id);
      if (nameSep == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.seeDetails;
      TextView seeDetails = ViewBindings.findChildViewById(rootView, id);
      if (seeDetails == null) {
        break missingId;
      }

      id = R.id.selectedDrugs;
      TextView selectedDrugs = ViewBindings.findChildViewById(rootView, id);
      if (selectedDrugs == null) {
        break missingId;
      }

      // Reached only when all seven views were found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new ERecipeForListBinding((LinearLayout) rootView, background, drugSep, erecipeDate,
          nameSep, patientName, seeDetails, selectedDrugs);
    }
    // getResourceName turns the integer id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
