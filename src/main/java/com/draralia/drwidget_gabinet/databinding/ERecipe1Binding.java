/*
 * Gives typed access to the views of the e_recipe_1 layout, so callers need no findViewById calls
 * or casts of their own. Either inflate method builds the view tree from R.layout.e_recipe_1 and
 * hands its root to bind. bind looks up 28 child ids one after another and builds an
 * ERecipe1Binding only when every lookup succeeds. The binding keeps the root as a RelativeLayout,
 * returned by getRoot(), and exposes each found view as a public final field.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Final and with a private constructor, so the static factories below are the only way to get an
 * instance, and each instance holds the views of exactly one inflated tree.
 */
public final class ERecipe1Binding implements ViewBinding {
  /**
   * Root of the inflated layout, typed as RelativeLayout because bind casts the view it receives
   * to that class.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This and the public fields below are the views bind found by id. They are final and never
   * null, because bind constructs the binding only after all 28 lookups have returned a view.
   */
  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView departmentData;

  @NonNull
  public final LinearLayout departmentLayout;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Spinner nfzDepartment;

  @NonNull
  public final TextView nfzDepartmentTitle;

  @NonNull
  public final RelativeLayout nfzLayout;

  @NonNull
  public final LinearLayout nurseLayout;

  @NonNull
  public final Spinner nurseRecipeType;

  @NonNull
  public final TextView patientAddress1;

  @NonNull
  public final TextView patientAddress2;

  @NonNull
  public final TextView patientId;

  @NonNull
  public final LinearLayout patientIdLayout;

  @NonNull
  public final TextView patientIdTitle;

  @NonNull
  public final LinearLayout patientLayout;

  @NonNull
  public final TextView patientName;

  @NonNull
  public final Spinner permissions;

  @NonNull
  public final TextView permissionsApproval;

  @NonNull
  public final LinearLayout permissionsApprovalLayout;

  @NonNull
  public final TextView permissionsApprovalTitle;

  @NonNull
  public final RelativeLayout permissionsLayout;

  @NonNull
  public final TextView permissionsTitle;

  @NonNull
  public final View topInvisibleView;

  @NonNull
  public final View topPasek;

  /**
   * Only stores references, since all checks happen in bind before this is called; the parameter
   * order must match the constructor call at the end of bind.
   */
  private ERecipe1Binding(@NonNull RelativeLayout rootView, @NonNull LinearLayout buttonPanel,
      @NonNull Button cancelButton, @NonNull TextView departmentData,
      @NonNull LinearLayout departmentLayout, @NonNull View docsep, @NonNull View docsep2,
      @NonNull LinearLayout emptyLayout, @NonNull Button nextButton, @NonNull Spinner nfzDepartment,
      @NonNull TextView nfzDepartmentTitle, @NonNull RelativeLayout nfzLayout,
      @NonNull LinearLayout nurseLayout, @NonNull Spinner nurseRecipeType,
      @NonNull TextView patientAddress1, @NonNull TextView patientAddress2,
      @NonNull TextView patientId, @NonNull LinearLayout patientIdLayout,
      @NonNull TextView patientIdTitle, @NonNull LinearLayout patientLayout,
      @NonNull TextView patientName, @NonNull Spinner permissions,
      @NonNull TextView permissionsApproval, @NonNull LinearLayout permissionsApprovalLayout,
      @NonNull TextView permissionsApprovalTitle, @NonNull RelativeLayout permissionsLayout,
      @NonNull TextView permissionsTitle, @NonNull View topInvisibleView,
      @NonNull View topPasek) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.departmentData = departmentData;
    this.departmentLayout = departmentLayout;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.emptyLayout = emptyLayout;
    this.nextButton = nextButton;
    this.nfzDepartment = nfzDepartment;
    this.nfzDepartmentTitle = nfzDepartmentTitle;
    this.nfzLayout = nfzLayout;
    this.nurseLayout = nurseLayout;
    this.nurseRecipeType = nurseRecipeType;
    this.patientAddress1 = patientAddress1;
    this.patientAddress2 = patientAddress2;
    this.patientId = patientId;
    this.patientIdLayout = patientIdLayout;
    this.patientIdTitle = patientIdTitle;
    this.patientLayout = patientLayout;
    this.patientName = patientName;
    this.permissions = permissions;
    this.permissionsApproval = permissionsApproval;
    this.permissionsApprovalLayout = permissionsApprovalLayout;
    this.permissionsApprovalTitle = permissionsApprovalTitle;
    this.permissionsLayout = permissionsLayout;
    this.permissionsTitle = permissionsTitle;
    this.topInvisibleView = topInvisibleView;
    this.topPasek = topPasek;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to RelativeLayout, so callers can use
   * layout-specific methods on the root without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and is not attached
   * anywhere; the caller must add it to a container itself.
   */
  @NonNull
  public static ERecipe1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the method calls parent.addView
   * on it; a non-null parent with false still supplies LayoutParams during inflation but leaves
   * the view detached.
   */
  @NonNull
  public static ERecipe1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false, so the inflater returns the layout's own root rather than
    // parent; attaching is done by hand below, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.e_recipe_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Also works on a tree inflated elsewhere, as long as its root is a RelativeLayout and every
   * required id appears under it; otherwise it throws instead of returning a partial binding.
   */
  @NonNull
  public static ERecipe1Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the next id in id before looking it up, so when a lookup returns null and
    // breaks out of this block, id still names the missing view. Example: if buttonPanel through
    // nextButton are present but nfzDepartment is not, the ninth step breaks with id =
    // R.id.nfzDepartment, and the nineteen later ids are never checked.
    missingId: {
      id = R.id.buttonPanel;
      // The declared type of each local decides the cast of the found view, so a view of another
      // class under this id fails with ClassCastException rather than with the missing-view error.
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.departmentData;
      TextView departmentData = ViewBindings.findChildViewById(rootView, id);
      if (departmentData == null) {
        break missingId;
      }

      id = R.id.departmentLayout;
      LinearLayout departmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (departmentLayout == null) {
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

      id = R.id.emptyLayout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.nfzDepartment;
      Spinner nfzDepartment = ViewBindings.findChildViewById(rootView, id);
      if (nfzDepartment == null) {
        break missingId;
      }

      id = R.id.nfzDepartmentTitle;
      TextView nfzDepartmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (nfzDepartmentTitle == null) {
        break missingId;
      }

      id = R.id.nfzLayout;
      RelativeLayout nfzLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfzLayout == null) {
        break missingId;
      }

      id = R.id.nurseLayout;
      LinearLayout nurseLayout = ViewBindings.findChildViewById(rootView, id);
      if (nurseLayout == null) {
        break missingId;
      }

      id = R.id.nurseRecipeType;
      Spinner nurseRecipeType = ViewBindings.findChildViewById(rootView, id);
      if (nurseRecipeType == null) {
        break missingId;
      }

      id = R.id.patientAddress1;
      TextView patientAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (patientAddress1 == null) {
        break missingId;
      }

      id = R.id.patientAddress2;
      TextView patientAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (patientAddress2 == null) {
        break missingId;
      }

      id = R.id.patientId;
      TextView patientId = ViewBindings.findChildViewById(rootView, id);
      if (patientId == null) {
        break missingId;
      }

      id = R.id.patientIdLayout;
      LinearLayout patientIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientIdLayout == null) {
        break missingId;
      }

      id = R.id.patientIdTitle;
      TextView patientIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientIdTitle == null) {
        break missingId;
      }

      id = R.id.patientLayout;
      LinearLayout patientLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientLayout == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.permissions;
      Spinner permissions = ViewBindings.findChildViewById(rootView, id);
      if (permissions == null) {
        break missingId;
      }

      id = R.id.permissionsApproval;
      TextView permissionsApproval = ViewBindings.findChildViewById(rootView, id);
      if (permissionsApproval == null) {
        break missingId;
      }

      id = R.id.permissionsApprovalLayout;
      LinearLayout permissionsApprovalLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionsApprovalLayout == null) {
        break missingId;
      }

      id = R.id.permissionsApprovalTitle;
      TextView permissionsApprovalTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionsApprovalTitle == null) {
        break missingId;
      }

      id = R.id.permissionsLayout;
      RelativeLayout permissionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionsLayout == null) {
        break missingId;
      }

      id = R.id.permissionsTitle;
      TextView permissionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionsTitle == null) {
        break missingId;
      }

      id = R.id.topInvisibleView;
      View topInvisibleView = ViewBindings.findChildViewById(rootView, id);
      if (topInvisibleView == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Reached only when all 28 views were found; the cast requires the root of the bound tree to
      // be a RelativeLayout and throws ClassCastException if it is not.
      return new ERecipe1Binding((RelativeLayout) rootView, buttonPanel, cancelButton,
          departmentData, departmentLayout, docsep, docsep2, emptyLayout, nextButton, nfzDepartment,
          nfzDepartmentTitle, nfzLayout, nurseLayout, nurseRecipeType, patientAddress1,
          patientAddress2, patientId, patientIdLayout, patientIdTitle, patientLayout, patientName,
          permissions, permissionsApproval, permissionsApprovalLayout, permissionsApprovalTitle,
          permissionsLayout, permissionsTitle, topInvisibleView, topPasek);
    }
    // Reached only through a break. getResourceName gives the full name, for example
    // "com.draralia.drwidget_gabinet:id/nextButton", so the message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so it passes unchanged through both inflate methods to
    // their callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
