/*
 * Binds the form_preview layout: a TouchablePdfView with a ProgressBar and touchInfo text, four
 * buttons (cancelAgreement, saveAgreement, subscribeAgreement, subscribeDoctorAgreement), a
 * buttonPanel LinearLayout and two plain views, all under a RelativeLayout root. bind resolves
 * eleven of the twelve fields by id and takes the root itself for parent. A missing id makes bind
 * throw a NullPointerException naming it, so a returned binding has every field set.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.views.TouchablePdfView;

public final class FormPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelAgreement;

  @NonNull
  public final View docsep2;

  /**
   * Refers to the root view itself; the name parent does not mean the container above it.
   */
  @NonNull
  public final RelativeLayout parent;

  /**
   * Typed as TouchablePdfView from this app's views package, so the layout must declare that class
   * under the pdfView id.
   */
  @NonNull
  public final TouchablePdfView pdfView;

  @NonNull
  public final ProgressBar progressBarLoader;

  @NonNull
  public final Button saveAgreement;

  @NonNull
  public final Button subscribeAgreement;

  @NonNull
  public final Button subscribeDoctorAgreement;

  @NonNull
  public final TextView touchInfo;

  private FormPreviewBinding(@NonNull RelativeLayout rootView, @NonNull View bottomLine,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelAgreement, @NonNull View docsep2,
      @NonNull RelativeLayout parent, @NonNull TouchablePdfView pdfView,
      @NonNull ProgressBar progressBarLoader, @NonNull Button saveAgreement,
      @NonNull Button subscribeAgreement, @NonNull Button subscribeDoctorAgreement,
      @NonNull TextView touchInfo) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.buttonPanel = buttonPanel;
    this.cancelAgreement = cancelAgreement;
    this.docsep2 = docsep2;
    this.parent = parent;
    this.pdfView = pdfView;
    this.progressBarLoader = progressBarLoader;
    this.saveAgreement = saveAgreement;
    this.subscribeAgreement = subscribeAgreement;
    this.subscribeDoctorAgreement = subscribeDoctorAgreement;
    this.touchInfo = touchInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root has no parent and gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value equal to the inflated root; the addView call below then
    // attaches it when requested, and that requires parent to be non-null.
    View root = inflater.inflate(R.layout.form_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first missing id; each assignment to id comes before its lookup, so the
    // throw below names that id.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelAgreement;
      Button cancelAgreement = ViewBindings.findChildViewById(rootView, id);
      if (cancelAgreement == null) {
        break missingId;
      }

      id = R.id.docsep2;
      View docsep2 = ViewBindings.findChildViewById(rootView, id);
      if (docsep2 == null) {
        break missingId;
      }

      // Needs no null check: rootView is the view passed in, and findChildViewById searches only
      // below it, so the root's own id couldn't be found that way.
      RelativeLayout parent = (RelativeLayout) rootView;

      id = R.id.pdfView;
      TouchablePdfView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.progressBarLoader;
      ProgressBar progressBarLoader = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoader == null) {
        break missingId;
      }

      id = R.id.saveAgreement;
      Button saveAgreement = ViewBindings.findChildViewById(rootView, id);
      if (saveAgreement == null) {
        break missingId;
      }

      id = R.id.subscribeAgreement;
      Button subscribeAgreement = ViewBindings.findChildViewById(rootView, id);
      if (subscribeAgreement == null) {
        break missingId;
      }

      id = R.id.subscribeDoctorAgreement;
      Button subscribeDoctorAgreement = ViewBindings.findChildViewById(rootView, id);
      if (subscribeDoctorAgreement == null) {
        break missingId;
      }

      id = R.id.touchInfo;
      TextView touchInfo = ViewBindings.findChildViewById(rootView, id);
      if (touchInfo == null) {
        break missingId;
      }

      // The parent argument and the first argument are the same RelativeLayout instance.
      return new FormPreviewBinding((RelativeLayout) rootView, bottomLine, buttonPanel,
          cancelAgreement, docsep2, parent, pdfView, progressBarLoader, saveAgreement,
          subscribeAgreement, subscribeDoctorAgreement, touchInfo);
    }
    // Example: if subscribeAgreement is absent, the seven earlier lookups pass, the break leaves
    // id set to subscribeAgreement's id, and the message ends with id/subscribeAgreement.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
