/*
 * Wraps the icd10_list layout so callers get its list view, search field and search background as
 * typed fields instead of looking each one up by id. Both inflate overloads end in bind, which
 * finds each child by id, stops at the first one that is absent and throws. A binding that is
 * returned therefore always holds all three views.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class Icd10ListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewIcd10;

  @NonNull
  public final LinearLayout searcherBg;

  @NonNull
  public final EditText searcherIcd;

  /**
   * The constructor is private, so instances come only from bind, after every view has been found
   * non-null.
   */
  private Icd10ListBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewIcd10,
      @NonNull LinearLayout searcherBg, @NonNull EditText searcherIcd) {
    this.rootView = rootView;
    this.listViewIcd10 = listViewIcd10;
    this.searcherBg = searcherBg;
    this.searcherIcd = searcherIcd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Icd10ListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attach set to false, so it only shapes the root's layout
   * parameters. The root is added with addView afterwards when attachToParent is true, so a
   * non-null parent is then required.
   */
  @NonNull
  public static Icd10ListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.icd10_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Icd10ListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // Lookups run in field order, and the first null result breaks out while id still names that
    // view. For example, if searcherBg is absent, id holds its id and the message ends in a name
    // of the form package:id/searcherBg.
    missingId: {
      id = R.id.listViewIcd10;
      ListView listViewIcd10 = ViewBindings.findChildViewById(rootView, id);
      if (listViewIcd10 == null) {
        break missingId;
      }

      id = R.id.searcherBg;
      LinearLayout searcherBg = ViewBindings.findChildViewById(rootView, id);
      if (searcherBg == null) {
        break missingId;
      }

      id = R.id.searcherIcd;
      EditText searcherIcd = ViewBindings.findChildViewById(rootView, id);
      if (searcherIcd == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new Icd10ListBinding((LinearLayout) rootView, listViewIcd10, searcherBg, searcherIcd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
