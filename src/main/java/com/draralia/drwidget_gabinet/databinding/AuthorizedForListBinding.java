/*
 * Wraps the authorized_for_list layout. inflate builds the view tree and passes its root to bind,
 * which looks up ten required descendants by ID and stores them, together with the root, in final
 * fields. The root is recorded twice, as rootView for getRoot and as authBackground, so both names
 * refer to one RelativeLayout. Lookups run in a fixed order and stop at the first missing view,
 * which is reported by resource name in a NullPointerException.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class AuthorizedForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView; bind fills it by casting the root instead of searching for it.
   */
  @NonNull
  public final RelativeLayout authBackground;

  @NonNull
  public final TextView authorizedName;

  @NonNull
  public final TextView healthInfo;

  @NonNull
  public final TextView healthInfoTitle;

  @NonNull
  public final TextView medicalDocumentation;

  @NonNull
  public final TextView medicalDocumentationTitle;

  @NonNull
  public final TextView phone;

  @NonNull
  public final TextView recipesAndOrders;

  @NonNull
  public final TextView recipesAndOrdersTitle;

  @NonNull
  public final Button seeAllData;

  @NonNull
  public final ImageButton trashButton;

  private AuthorizedForListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout authBackground, @NonNull TextView authorizedName,
      @NonNull TextView healthInfo, @NonNull TextView healthInfoTitle,
      @NonNull TextView medicalDocumentation, @NonNull TextView medicalDocumentationTitle,
      @NonNull TextView phone, @NonNull TextView recipesAndOrders,
      @NonNull TextView recipesAndOrdersTitle, @NonNull Button seeAllData,
      @NonNull ImageButton trashButton) {
    this.rootView = rootView;
    this.authBackground = authBackground;
    this.authorizedName = authorizedName;
    this.healthInfo = healthInfo;
    this.healthInfoTitle = healthInfoTitle;
    this.medicalDocumentation = medicalDocumentation;
    this.medicalDocumentationTitle = medicalDocumentationTitle;
    this.phone = phone;
    this.recipesAndOrders = recipesAndOrders;
    this.recipesAndOrdersTitle = recipesAndOrdersTitle;
    this.seeAllData = seeAllData;
    this.trashButton = trashButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorizedForListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthorizedForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here. A requested attachment happens through addView below,
    // so the inflater uses parent only to build layout parameters.
    View root = inflater.inflate(R.layout.authorized_for_list, parent, false);
    // A null parent combined with attachToParent true makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthorizedForListBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root of another type fails with ClassCastException
    // even if every child exists. findChildViewById searches only below the root, which is why the
    // root is taken directly rather than looked up.
    RelativeLayout authBackground = (RelativeLayout) rootView;

    // Updated before each lookup so the error path can name exactly the view that was missing.
    int id;
    missingId: {
      id = R.id.authorizedName;
      TextView authorizedName = ViewBindings.findChildViewById(rootView, id);
      if (authorizedName == null) {
        break missingId;
      }

      id = R.id.healthInfo;
      TextView healthInfo = ViewBindings.findChildViewById(rootView, id);
      if (healthInfo == null) {
        break missingId;
      }

      id = R.id.healthInfoTitle;
      TextView healthInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (healthInfoTitle == null) {
        break missingId;
      }

      id = R.id.medicalDocumentation;
      TextView medicalDocumentation = ViewBindings.findChildViewById(rootView, id);
      if (medicalDocumentation == null) {
        break missingId;
      }

      id = R.id.medicalDocumentationTitle;
      TextView medicalDocumentationTitle = ViewBindings.findChildViewById(rootView, id);
      if (medicalDocumentationTitle == null) {
        break missingId;
      }

      id = R.id.phone;
      TextView phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.recipesAndOrders;
      TextView recipesAndOrders = ViewBindings.findChildViewById(rootView, id);
      if (recipesAndOrders == null) {
        break missingId;
      }

      id = R.id.recipesAndOrdersTitle;
      TextView recipesAndOrdersTitle = ViewBindings.findChildViewById(rootView, id);
      if (recipesAndOrdersTitle == null) {
        break missingId;
      }

      id = R.id.seeAllData;
      Button seeAllData = ViewBindings.findChildViewById(rootView, id);
      if (seeAllData == null) {
        break missingId;
      }

      id = R.id.trashButton;
      // The generic lookup casts on assignment, so a view of another class under R.id.trashButton
      // throws ClassCastException rather than producing null.
      ImageButton trashButton = ViewBindings.findChildViewById(rootView, id);
      if (trashButton == null) {
        break missingId;
      }

      // rootView is cast a second time here; it is the same object already held in authBackground.
      return new AuthorizedForListBinding((RelativeLayout) rootView, authBackground, authorizedName,
          healthInfo, healthInfoTitle, medicalDocumentation, medicalDocumentationTitle, phone,
          recipesAndOrders, recipesAndOrdersTitle, seeAllData, trashButton);
    }
    // Reached only by a break. id then holds the last ID assigned, the one whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
