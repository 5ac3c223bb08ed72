/*
 * Binds the agreement_preview tree: a PDF view, a loading progress bar, a touch hint text, and a
 * row of cancel, save and two subscribe buttons with separator lines. inflate builds the tree and
 * passes its root to bind, which resolves each required child ID and throws on the first one
 * missing. The parent field is not looked up by ID but is the root RelativeLayout itself, so it
 * and getRoot() return the same view.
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

public final class AgreementPreviewBinding implements ViewBinding {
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
   * Same object as the private rootView, and distinct from the parent argument of inflate, which
   * is the optional container.
   */
  @NonNull
  public final RelativeLayout parent;

  /**
   * Typed as TouchablePdfView, so the view with ID pdfView must be that class or a subclass, or
   * the assignment in bind fails with ClassCastException.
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

  /**
   * Receives the root twice, as rootView and as parent, both taken from rootView in bind.
   */
  private AgreementPreviewBinding(@NonNull RelativeLayout rootView, @NonNull View bottomLine,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelAgreement,
      @NonNull View docsep2, @NonNull RelativeLayout parent, @NonNull TouchablePdfView pdfView,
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
  public static AgreementPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgreementPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument only lends layout parameters here; attaching happens through addView
    // below, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.agreement_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AgreementPreviewBinding bind(@NonNull View rootView) {
    int id;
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

      // Cast mid-sequence, so a root that is not a RelativeLayout throws ClassCastException here,
      // before pdfView and the later views are checked.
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

      // The root is cast a second time for the rootView argument, and both casts yield the same
      // object as parent.
      return new AgreementPreviewBinding((RelativeLayout) rootView, bottomLine, buttonPanel,
          cancelAgreement, docsep2, parent, pdfView, progressBarLoader, saveAgreement,
          subscribeAgreement, subscribeDoctorAgreement, touchInfo);
    }
    // Builds the message from the ID of the first view that was not found, since id was set just
    // before that failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
