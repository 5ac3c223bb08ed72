/*
 * Gives a list row layout, recognition_for_list, typed access to its three text views under a
 * LinearLayout root. Either inflate method builds the layout and hands its root to bind. bind
 * looks up each child by id once and passes them all to the private constructor. Callers that
 * already hold an inflated row call bind directly, then read the views through the public fields
 * instead of calling findViewById again.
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

public final class RecognitionForListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView icd10codeAndName;

  @NonNull
  public final TextView recognDate;

  @NonNull
  public final TextView recognType;

  private RecognitionForListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView icd10codeAndName, @NonNull TextView recognDate,
      @NonNull TextView recognType) {
    this.rootView = rootView;
    this.icd10codeAndName = icd10codeAndName;
    this.recognDate = recognDate;
    this.recognType = recognType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecognitionForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecognitionForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build layout params that suit the parent's type, while
    // false keeps it from attaching the view; attaching is left to addView below, so a caller
    // passing true must also pass a non-null parent.
    View root = inflater.inflate(R.layout.recognition_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecognitionForListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.icd10codeAndName;
      TextView icd10codeAndName = ViewBindings.findChildViewById(rootView, id);
      if (icd10codeAndName == null) {
        break missingId;
      }

      id = R.id.recognDate;
      TextView recognDate = ViewBindings.findChildViewById(rootView, id);
      if (recognDate == null) {
        break missingId;
      }

      id = R.id.recognType;
      TextView recognType = ViewBindings.findChildViewById(rootView, id);
      if (recognType == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type fails here
      // with a ClassCastException, not with the missing-view error below.
      return new RecognitionForListBinding((LinearLayout) rootView, icd10codeAndName, recognDate,
          recognType);
    }
    // id still holds the lookup that failed, so getResourceName can turn it into the
    // package-qualified resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
