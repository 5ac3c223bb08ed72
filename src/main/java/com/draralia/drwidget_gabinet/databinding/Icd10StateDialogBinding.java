/*
 * Wraps the icd10_state_dialog layout, giving typed access to its four buttons: longFriend,
 * longMain, shortFriend and shortMain. Both inflate overloads end in bind, which looks up the
 * buttons one after another. It throws on the first one it cannot find, so any binding that is
 * returned holds all four.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class Icd10StateDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button longFriend;

  @NonNull
  public final Button longMain;

  @NonNull
  public final Button shortFriend;

  @NonNull
  public final Button shortMain;

  /**
   * The constructor is private, so every instance comes from bind with all four buttons present.
   */
  private Icd10StateDialogBinding(@NonNull LinearLayout rootView, @NonNull Button longFriend,
      @NonNull Button longMain, @NonNull Button shortFriend, @NonNull Button shortMain) {
    this.rootView = rootView;
    this.longFriend = longFriend;
    this.longMain = longMain;
    this.shortFriend = shortFriend;
    this.shortMain = shortMain;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Icd10StateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater receives the parent but never attaches the root. The root is added here only when
   * attachToParent is true, which then needs a non-null parent.
   */
  @NonNull
  public static Icd10StateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icd10_state_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Icd10StateDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // The order of lookups decides which id is reported. If both longMain and shortMain are
    // absent, the break happens at longMain, so only longMain is named.
    missingId: {
      id = R.id.longFriend;
      Button longFriend = ViewBindings.findChildViewById(rootView, id);
      if (longFriend == null) {
        break missingId;
      }

      id = R.id.longMain;
      Button longMain = ViewBindings.findChildViewById(rootView, id);
      if (longMain == null) {
        break missingId;
      }

      id = R.id.shortFriend;
      Button shortFriend = ViewBindings.findChildViewById(rootView, id);
      if (shortFriend == null) {
        break missingId;
      }

      id = R.id.shortMain;
      Button shortMain = ViewBindings.findChildViewById(rootView, id);
      if (shortMain == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new Icd10StateDialogBinding((LinearLayout) rootView, longFriend, longMain, shortFriend,
          shortMain);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
