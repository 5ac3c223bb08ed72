/*
 * Wraps the l_licence_drwidget layout, a LinearLayout root with one required text view, appInfo.
 * Every way of obtaining a binding runs through bind, which refuses a root lacking appInfo and
 * names the id in the exception. Its shape matches the information binding, but it inflates a
 * different layout.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class LLicenceDrwidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appInfo;

  /**
   * The constructor is private, so a binding exists only after bind has found appInfo.
   */
  private LLicenceDrwidgetBinding(@NonNull LinearLayout rootView, @NonNull TextView appInfo) {
    this.rootView = rootView;
    this.appInfo = appInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LLicenceDrwidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is given the parent for layout parameters only. The root joins the parent through
   * addView, and only when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static LLicenceDrwidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.l_licence_drwidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LLicenceDrwidgetBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // If appInfo is absent, control breaks out with id set to it, and getResourceName turns that
    // id into the message text.
    missingId: {
      id = R.id.appInfo;
      TextView appInfo = ViewBindings.findChildViewById(rootView, id);
      if (appInfo == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new LLicenceDrwidgetBinding((LinearLayout) rootView, appInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
