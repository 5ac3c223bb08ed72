/*
 * Wraps the length_list_element layout, whose root is itself a TextView with no children to look
 * up. So bind does no id search: it casts the root and uses that same object for both rootView and
 * text1.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draralia.drwidget_gabinet.R;

public final class LengthListElementBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  /**
   * The constructor is private, so only bind creates instances, and rootView and text1 are then
   * always the same view.
   */
  private LengthListElementBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LengthListElementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static LengthListElementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.length_list_element, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LengthListElementBinding bind(@NonNull View rootView) {
    // This explicit check gives a NullPointerException with the message "rootView" when a null
    // root is passed, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a TextView. text1 is not a child but
    // the root itself, so getRoot() and text1 return the same object.
    TextView text1 = (TextView) rootView;

    return new LengthListElementBinding((TextView) rootView, text1);
  }
}
