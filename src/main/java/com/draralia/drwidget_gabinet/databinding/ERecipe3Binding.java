/*
 * Gives typed handles to the views of the e_recipe_3 layout. inflate builds the tree from
 * R.layout.e_recipe_3 and passes its root to bind, which resolves twenty ids in order. bind
 * constructs an ERecipe3Binding only when each id is present; otherwise it throws a
 * NullPointerException naming the first missing id. Besides buttons and text views, the fields
 * include a TextInputEditText with its TextInputLayout, a ProgressBar and a SwitchCompat, so this
 * class needs the Material Components and AppCompat libraries to compile.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.draralia.drwidget_gabinet.R;

/**
 * Instances come only from bind, through the private constructor, and each one wraps a single
 * inflated tree.
 */
public final class ERecipe3Binding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the root it is given; getRoot returns it.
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
  public final TextView certificatePassword;

  @NonNull
  public final TextView createDate;

  @NonNull
  public final TextView createDateTitle;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  /**
   * passwordField and passwordLayout are resolved by separate ids, so removing either id from the
   * layout makes bind throw, even if the other view is still there.
   */
  @NonNull
  public final TextInputEditText passwordField;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final ProgressBar progressBarLoaderTen;

  @NonNull
  public final LinearLayout realiseDataLayout;

  /**
   * realiseDate is typed as Button, so the view under that id must be a Button or a subclass; any
   * other widget there makes the lookup in bind fail with ClassCastException.
   */
  @NonNull
  public final Button realiseDate;

  @NonNull
  public final TextView realiseDateTitle;

  /**
   * Declared as SwitchCompat, so the layout must use that class or a subclass for this id.
   */
  @NonNull
  public final SwitchCompat recipe365;

  @NonNull
  public final TextView setterDataTitle;

  @NonNull
  public final TextView setterName;

  @NonNull
  public final TextView setterPWZ;

  @NonNull
  public final View upperSeparator;

  @NonNull
  public final LinearLayout whiteBoardLayout;

  /**
   * Stores the views as given; the parameter order must stay in step with the constructor call at
   * the end of bind.
   */
  private ERecipe3Binding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton,
      @NonNull TextView certificatePassword, @NonNull TextView createDate,
      @NonNull TextView createDateTitle, @NonNull View docsep, @NonNull View docsep2,
      @NonNull TextInputEditText passwordField, @NonNull TextInputLayout passwordLayout,
      @NonNull ProgressBar progressBarLoaderTen, @NonNull LinearLayout realiseDataLayout,
      @NonNull Button realiseDate, @NonNull TextView realiseDateTitle,
      @NonNull SwitchCompat recipe365, @NonNull TextView setterDataTitle,
      @NonNull TextView setterName, @NonNull TextView setterPWZ, @NonNull View upperSeparator,
      @NonNull LinearLayout whiteBoardLayout) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.certificatePassword = certificatePassword;
    this.createDate = createDate;
    this.createDateTitle = createDateTitle;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.passwordField = passwordField;
    this.passwordLayout = passwordLayout;
    this.progressBarLoaderTen = progressBarLoaderTen;
    this.realiseDataLayout = realiseDataLayout;
    this.realiseDate = realiseDate;
    this.realiseDateTitle = realiseDateTitle;
    this.recipe365 = recipe365;
    this.setterDataTitle = setterDataTitle;
    this.setterName = setterName;
    this.setterPWZ = setterPWZ;
    this.upperSeparator = upperSeparator;
    this.whiteBoardLayout = whiteBoardLayout;
  }

  /**
   * Covariant override of ViewBinding.getRoot that returns the RelativeLayout without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching.
   */
  @NonNull
  public static ERecipe3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipe3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root. When
    // attachToParent is true, the root is then added to parent, which must not be null in that
    // case.
    View root = inflater.inflate(R.layout.e_recipe_3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a failed lookup leaves the root already added to parent.
    return bind(root);
  }

  @NonNull
  public static ERecipe3Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup and read again only after a break, so the exception reports the
    // exact view that was absent. With every id up to passwordLayout present but
    // progressBarLoaderTen missing, bind stops at the eleventh lookup and the remaining nine ids
    // go unchecked.
    missingId: {
      id = R.id.acceptButton;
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

      id = R.id.certificatePassword;
      TextView certificatePassword = ViewBindings.findChildViewById(rootView, id);
      if (certificatePassword == null) {
        break missingId;
      }

      id = R.id.createDate;
      TextView createDate = ViewBindings.findChildViewById(rootView, id);
      if (createDate == null) {
        break missingId;
      }

      id = R.id.createDateTitle;
      TextView createDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (createDateTitle == null) {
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

      id = R.id.passwordField;
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.progressBarLoaderTen;
      ProgressBar progressBarLoaderTen = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoaderTen == null) {
        break missingId;
      }

      id = R.id.realiseDataLayout;
      LinearLayout realiseDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (realiseDataLayout == null) {
        break missingId;
      }

      id = R.id.realiseDate;
      Button realiseDate = ViewBindings.findChildViewById(rootView, id);
      if (realiseDate == null) {
        break missingId;
      }

      id = R.id.realiseDateTitle;
      TextView realiseDateTitle = ViewBindings.findChildViewById(rootView, id);
      if (realiseDateTitle == null) {
        break missingId;
      }

      id = R.id.recipe365;
      SwitchCompat recipe365 = ViewBindings.findChildViewById(rootView, id);
      if (recipe365 == null) {
        break missingId;
      }

      id = R.id.setterDataTitle;
      TextView setterDataTitle = ViewBindings.findChildViewById(rootView, id);
      if (setterDataTitle == null) {
        break missingId;
      }

      id = R.id.setterName;
      TextView setterName = ViewBindings.findChildViewById(rootView, id);
      if (setterName == null) {
        break missingId;
      }

      id = R.id.setterPWZ;
      TextView setterPWZ = ViewBindings.findChildViewById(rootView, id);
      if (setterPWZ == null) {
        break missingId;
      }

      id = R.id.upperSeparator;
      View upperSeparator = ViewBindings.findChildViewById(rootView, id);
      if (upperSeparator == null) {
        break missingId;
      }

      id = R.id.whiteBoardLayout;
      LinearLayout whiteBoardLayout = ViewBindings.findChildViewById(rootView, id);
      if (whiteBoardLayout == null) {
        break missingId;
      }

      // Reached only after all twenty lookups succeed; the cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new ERecipe3Binding((RelativeLayout) rootView, acceptButton, buttonPanel, cancelButton,
          certificatePassword, createDate, createDateTitle, docsep, docsep2, passwordField,
          passwordLayout, progressBarLoaderTen, realiseDataLayout, realiseDate, realiseDateTitle,
          recipe365, setterDataTitle, setterName, setterPWZ, upperSeparator, whiteBoardLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Being unchecked, the exception propagates unchanged through both inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
