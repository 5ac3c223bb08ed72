/*
 * Binds one office row: a RelativeLayout root with TextViews for department, office name, two
 * address lines, hours and hours title, plus a LinearLayout hoursLayout. inflate builds
 * R.layout.office_for_list and passes it to bind. bind finds the seven children by id and reuses
 * the root as officeBackground, so that field and getRoot give the same object. A missing child
 * makes bind throw NullPointerException naming the first missing id in lookup order.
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

public final class OfficeForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView departmentName;

  @NonNull
  public final LinearLayout hoursLayout;

  @NonNull
  public final TextView officeAddress;

  @NonNull
  public final TextView officeAddress2;

  /**
   * Same object as rootView, taken from the root by a cast, not looked up as a child.
   */
  @NonNull
  public final RelativeLayout officeBackground;

  @NonNull
  public final TextView officeHours;

  @NonNull
  public final TextView officeHoursTitle;

  @NonNull
  public final TextView officeName;

  /**
   * Private, so instances exist only after bind has found all seven children.
   */
  private OfficeForListBinding(@NonNull RelativeLayout rootView, @NonNull TextView departmentName,
      @NonNull LinearLayout hoursLayout, @NonNull TextView officeAddress,
      @NonNull TextView officeAddress2, @NonNull RelativeLayout officeBackground,
      @NonNull TextView officeHours, @NonNull TextView officeHoursTitle,
      @NonNull TextView officeName) {
    this.rootView = rootView;
    this.departmentName = departmentName;
    this.hoursLayout = hoursLayout;
    this.officeAddress = officeAddress;
    this.officeAddress2 = officeAddress2;
    this.officeBackground = officeBackground;
    this.officeHours = officeHours;
    this.officeHoursTitle = officeHoursTitle;
    this.officeName = officeName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfficeForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfficeForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching so layout params for the root can be built from it,
    // and attaching is done separately by addView.
    View root = inflater.inflate(R.layout.office_for_list, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfficeForListBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the failing id.
    int id;
    missingId: {
      // Each step sets id before searching, and the first null exits the block. For example, if
      // officeAddress2 and officeName are both absent, the message names officeAddress2 and the
      // lookups after it are skipped.
      id = R.id.departmentName;
      TextView departmentName = ViewBindings.findChildViewById(rootView, id);
      if (departmentName == null) {
        break missingId;
      }

      id = R.id.hoursLayout;
      LinearLayout hoursLayout = ViewBindings.findChildViewById(rootView, id);
      if (hoursLayout == null) {
        break missingId;
      }

      id = R.id.officeAddress;
      TextView officeAddress = ViewBindings.findChildViewById(rootView, id);
      if (officeAddress == null) {
        break missingId;
      }

      id = R.id.officeAddress2;
      TextView officeAddress2 = ViewBindings.findChildViewById(rootView, id);
      if (officeAddress2 == null) {
        break missingId;
      }

      // No lookup and no null check. id still holds R.id.officeAddress2 here, which is harmless
      // because this step cannot break.
      RelativeLayout officeBackground = (RelativeLayout) rootView;

      id = R.id.officeHours;
      TextView officeHours = ViewBindings.findChildViewById(rootView, id);
      if (officeHours == null) {
        break missingId;
      }

      id = R.id.officeHoursTitle;
      TextView officeHoursTitle = ViewBindings.findChildViewById(rootView, id);
      if (officeHoursTitle == null) {
        break missingId;
      }

      id = R.id.officeName;
      TextView officeName = ViewBindings.findChildViewById(rootView, id);
      if (officeName == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root cast throws ClassCastException if the
      // layout's top element is not a RelativeLayout.
      return new OfficeForListBinding((RelativeLayout) rootView, departmentName, hoursLayout,
          officeAddress, officeAddress2, officeBackground, officeHours, officeHoursTitle,
          officeName);
    }
    // Runs only after a break. getResourceName turns the numeric id into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
