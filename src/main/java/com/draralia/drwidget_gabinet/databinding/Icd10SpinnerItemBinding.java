/*
 * Wraps the icd10_spinner_item layout, a LinearLayout root holding one required text view,
 * stateName. It uses the same id and the same shape as the dropdown-item binding but inflates a
 * different layout. Every path runs through bind, which fails with a named exception if stateName
 * is absent.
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

public final class Icd10SpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stateName;

  /**
   * The constructor is private, so only bind creates instances, after its null check has passed.
   */
  private Icd10SpinnerItemBinding(@NonNull LinearLayout rootView, @NonNull TextView stateName) {
    this.rootView = rootView;
    this.stateName = stateName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Icd10SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout parameters during inflation. It is attached to explicitly
   * afterwards, and only when attachToParent is true, in which case it must not be null.
   */
  @NonNull
  public static Icd10SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icd10_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Icd10SpinnerItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // If stateName is missing, control leaves the block with id set to its id, and the exception
    // message carries the resource name of the form package:id/stateName.
    missingId: {
      id = R.id.stateName;
      TextView stateName = ViewBindings.findChildViewById(rootView, id);
      if (stateName == null) {
        break missingId;
      }

      // This cast requires the root view to be a LinearLayout.
      return new Icd10SpinnerItemBinding((LinearLayout) rootView, stateName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
