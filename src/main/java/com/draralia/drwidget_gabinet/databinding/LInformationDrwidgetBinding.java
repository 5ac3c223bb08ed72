/*
 * Wraps the l_information_drwidget layout, a LinearLayout root with one required text view,
 * appInfo. Both inflate overloads pass through bind, which throws a NullPointerException naming
 * appInfo's id if it is absent. It looks up the same appInfo id as the licence binding but
 * inflates its own layout.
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

public final class LInformationDrwidgetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appInfo;

  /**
   * The constructor is private, so instances come only from bind with appInfo already found.
   */
  private LInformationDrwidgetBinding(@NonNull LinearLayout rootView, @NonNull TextView appInfo) {
    this.rootView = rootView;
    this.appInfo = appInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LInformationDrwidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching is done here rather than by the inflater. It happens only when attachToParent is
   * true, and parent must then be non-null.
   */
  @NonNull
  public static LInformationDrwidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.l_information_drwidget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LInformationDrwidgetBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // With a single lookup, the only failure message possible names appInfo, of the form
    // package:id/appInfo.
    missingId: {
      id = R.id.appInfo;
      TextView appInfo = ViewBindings.findChildViewById(rootView, id);
      if (appInfo == null) {
        break missingId;
      }

      // This cast requires the root view to be a LinearLayout.
      return new LInformationDrwidgetBinding((LinearLayout) rootView, appInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
