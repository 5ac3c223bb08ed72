/*
 * Wraps the icd10_spinner_dropdown_item layout, a LinearLayout root with one required text view,
 * stateName. Inflating passes through bind, which throws a NullPointerException naming the id if
 * stateName cannot be found. A binding is therefore never returned half-filled.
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

public final class Icd10SpinnerDropdownItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView stateName;

  /**
   * The constructor is private, so the only way in is bind, which has already checked stateName.
   */
  private Icd10SpinnerDropdownItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView stateName) {
    this.rootView = rootView;
    this.stateName = stateName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Icd10SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it. The
   * inflater gets the parent only to build layout parameters and never attaches the root itself.
   */
  @NonNull
  public static Icd10SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icd10_spinner_dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Icd10SpinnerDropdownItemBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // With a single lookup, the missing-id path can only ever name stateName.
    missingId: {
      id = R.id.stateName;
      TextView stateName = ViewBindings.findChildViewById(rootView, id);
      if (stateName == null) {
        break missingId;
      }

      // If the layout's root is not a LinearLayout, this cast throws ClassCastException rather
      // than the missing-view exception.
      return new Icd10SpinnerDropdownItemBinding((LinearLayout) rootView, stateName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
