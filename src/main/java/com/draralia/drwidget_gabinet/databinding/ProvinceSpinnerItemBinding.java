/*
 * Binds province_spinner_item, a layout whose root is itself a TextView. There are no child
 * lookups: bind checks the root for null, casts it, and stores it both as rootView and as text1.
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

/**
 * rootView and text1 hold the same TextView object, so changes through either field act on one
 * view.
 */
public final class ProvinceSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private ProvinceSpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProvinceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the TextView gets no layout parameters from a parent and is
    // not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProvinceSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.province_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProvinceSpinnerItemBinding bind(@NonNull View rootView) {
    // The only check made. A null root throws NullPointerException with message rootView, and any
    // non-TextView root fails with ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the wanted view, so no id lookup is needed.
    TextView text1 = (TextView) rootView;

    return new ProvinceSpinnerItemBinding((TextView) rootView, text1);
  }
}
