/*
 * Wraps a layout whose root is itself a single Button, so the root and the saveVisitMenu field are
 * the same object. inflate builds R.layout.menu_button and hands the result to bind, and a caller
 * that already holds the inflated view can call bind directly.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.draralia.drwidget_gabinet.R;

public final class MenuButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  @NonNull
  public final Button saveVisitMenu;

  private MenuButtonBinding(@NonNull Button rootView, @NonNull Button saveVisitMenu) {
    this.rootView = rootView;
    this.saveVisitMenu = saveVisitMenu;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_button, parent, false);
    // When attachToParent is true, parent must be non-null, or this call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast directly with no child lookup, so a root of any other type fails here with
    // ClassCastException.
    Button saveVisitMenu = (Button) rootView;

    return new MenuButtonBinding((Button) rootView, saveVisitMenu);
  }
}
