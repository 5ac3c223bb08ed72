/*
 * Binds the end_visit_dialog layout to typed view fields: inflate builds the view tree and hands
 * its root to bind, which looks up each required child by id and passes them all to the private
 * constructor. The binding holds the RelativeLayout root, the endVisit and cancelEndVisit buttons,
 * two title TextViews, the warningList ListView, the buttonLayoyut LinearLayout and two plain
 * views, each final and set once. If any child is missing, bind throws a NullPointerException
 * naming its id instead of returning a partly filled binding.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class EndVisitDialogBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonLayoyut;

  @NonNull
  public final Button cancelEndVisit;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final Button endVisit;

  @NonNull
  public final TextView verificationSubTitle;

  @NonNull
  public final TextView verificationTitle;

  @NonNull
  public final ListView warningList;

  private EndVisitDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonLayoyut, @NonNull Button cancelEndVisit, @NonNull View docsep,
      @NonNull View docsep2, @NonNull Button endVisit, @NonNull TextView verificationSubTitle,
      @NonNull TextView verificationTitle, @NonNull ListView warningList) {
    this.rootView = rootView;
    this.buttonLayoyut = buttonLayoyut;
    this.cancelEndVisit = cancelEndVisit;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.endVisit = endVisit;
    this.verificationSubTitle = verificationSubTitle;
    this.verificationTitle = verificationTitle;
    this.warningList = warningList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EndVisitDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EndVisitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view separately keeps the return value equal to the
    // inflated root; with true, inflate would return parent, and bind would then search and cast
    // the wrong view.
    View root = inflater.inflate(R.layout.end_visit_dialog, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, since addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EndVisitDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out of this labeled block, skipping the return and reaching the
    // throw; checks run in field order, so a layout missing both cancelEndVisit and warningList
    // reports cancelEndVisit.
    missingId: {
      id = R.id.buttonLayoyut;
      LinearLayout buttonLayoyut = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoyut == null) {
        break missingId;
      }

      id = R.id.cancelEndVisit;
      Button cancelEndVisit = ViewBindings.findChildViewById(rootView, id);
      if (cancelEndVisit == null) {
        break missingId;
      }

      id = R.id.docsep;
      View docsep = ViewBindings.findChildViewById(rootView, id);
      if (docsep == null) {
        break missingId;
      }

      id = R.id.docsep2;
      View docsep2 = ViewBindings.findChildViewById(rootView, id);
      if (docsep2 == null) {
        break missingId;
      }

      id = R.id.endVisit;
      Button endVisit = ViewBindings.findChildViewById(rootView, id);
      if (endVisit == null) {
        break missingId;
      }

      id = R.id.verificationSubTitle;
      TextView verificationSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (verificationSubTitle == null) {
        break missingId;
      }

      id = R.id.verificationTitle;
      TextView verificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (verificationTitle == null) {
        break missingId;
      }

      id = R.id.warningList;
      ListView warningList = ViewBindings.findChildViewById(rootView, id);
      if (warningList == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a RelativeLayout; any other type fails here
      // with a ClassCastException.
      return new EndVisitDialogBinding((RelativeLayout) rootView, buttonLayoyut, cancelEndVisit,
          docsep, docsep2, endVisit, verificationSubTitle, verificationTitle, warningList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
