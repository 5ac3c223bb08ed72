/*
 * Binds the specialty_for_list layout, a RelativeLayout with one TextView, to typed fields. Both
 * inflate overloads call bind, which finds specName under the root and throws with the id's
 * resource name if it is absent.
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

public final class SpecialtyForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView specName;

  private SpecialtyForListBinding(@NonNull RelativeLayout rootView, @NonNull TextView specName) {
    this.rootView = rootView;
    this.specName = specName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpecialtyForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpecialtyForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the layout root, never parent, which bind
    // relies on for its cast.
    View root = inflater.inflate(R.layout.specialty_for_list, parent, false);
    // Needs a non-null parent when attachToParent is true, else addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpecialtyForListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.specName;
      // A view with this id of a type other than TextView makes the assignment throw
      // ClassCastException.
      TextView specName = ViewBindings.findChildViewById(rootView, id);
      if (specName == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, otherwise ClassCastException.
      return new SpecialtyForListBinding((RelativeLayout) rootView, specName);
    }
    // Only one lookup exists, so id here is always R.id.specName and the message ends with
    // id/specName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
