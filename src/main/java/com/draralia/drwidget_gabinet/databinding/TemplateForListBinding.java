/*
 * Binds the template_for_list layout, a LinearLayout with five TextViews, to typed fields. Either
 * inflate overload creates the views and calls bind, which looks up the five TextViews in field
 * order and throws on the first one missing, so a returned binding always holds all five. Callers
 * then read or set the texts through the public fields.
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

public final class TemplateForListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView examination;

  @NonNull
  public final TextView interview;

  @NonNull
  public final TextView recommendation;

  @NonNull
  public final TextView recommendationDescr;

  @NonNull
  public final TextView stencilType;

  /**
   * Called only from bind after every lookup succeeds, so each field is non-null.
   */
  private TemplateForListBinding(@NonNull LinearLayout rootView, @NonNull TextView examination,
      @NonNull TextView interview, @NonNull TextView recommendation,
      @NonNull TextView recommendationDescr, @NonNull TextView stencilType) {
    this.rootView = rootView;
    this.examination = examination;
    this.interview = interview;
    this.recommendation = recommendation;
    this.recommendationDescr = recommendationDescr;
    this.stencilType = stencilType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout root as the return value so bind can cast it to
    // LinearLayout.
    View root = inflater.inflate(R.layout.template_for_list, parent, false);
    // Attaching with a null parent throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateForListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.examination;
      // A view with this id that is not a TextView makes the assignment throw ClassCastException,
      // not a missing-view error.
      TextView examination = ViewBindings.findChildViewById(rootView, id);
      if (examination == null) {
        break missingId;
      }

      id = R.id.interview;
      TextView interview = ViewBindings.findChildViewById(rootView, id);
      if (interview == null) {
        break missingId;
      }

      // recommendation is checked before recommendationDescr, so if both are missing only
      // recommendation is named.
      id = R.id.recommendation;
      TextView recommendation = ViewBindings.findChildViewById(rootView, id);
      if (recommendation == null) {
        break missingId;
      }

      id = R.id.recommendationDescr;
      TextView recommendationDescr = ViewBindings.findChildViewById(rootView, id);
      if (recommendationDescr == null) {
        break missingId;
      }

      id = R.id.stencilType;
      // Checked last; the message names stencilType only when the four views before it are all
      // present.
      TextView stencilType = ViewBindings.findChildViewById(rootView, id);
      if (stencilType == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, otherwise ClassCastException.
      return new TemplateForListBinding((LinearLayout) rootView, examination, interview,
          recommendation, recommendationDescr, stencilType);
    }
    // Turns the int id into a package:id/entry name, for example ending in id/interview when that
    // view is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
