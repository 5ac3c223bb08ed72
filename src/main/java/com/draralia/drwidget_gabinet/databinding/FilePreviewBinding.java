/*
 * Binds the file_preview layout, whose RelativeLayout root holds a PDFView, a
 * WebViewLollipopFixed, a ProgressBar, the fillDataBut button, the patientTitleLayout
 * RelativeLayout and four TextViews including age, pesel and peselTitle. inflate produces the
 * root, and bind resolves the ten children that the private constructor stores once. bind fails
 * with a NullPointerException if any one of the ten ids is absent.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.weldanor.utils.user_interface.WebViewLollipopFixed;
import com.draralia.drwidget_gabinet.R;

public final class FilePreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView age;

  @NonNull
  public final Button fillDataBut;

  @NonNull
  public final TextView patientName;

  /**
   * A RelativeLayout found by id among the root's descendants, distinct from the root itself.
   */
  @NonNull
  public final RelativeLayout patientTitleLayout;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final TextView pesel;

  @NonNull
  public final TextView peselTitle;

  @NonNull
  public final ProgressBar progressBarLoader;

  @NonNull
  public final View topPasek;

  /**
   * Comes from com.weldanor.utils.user_interface; like pdfView, it is typed by the field, so a
   * view of another class under this id fails the assignment with a ClassCastException.
   */
  @NonNull
  public final WebViewLollipopFixed webview;

  private FilePreviewBinding(@NonNull RelativeLayout rootView, @NonNull TextView age,
      @NonNull Button fillDataBut, @NonNull TextView patientName,
      @NonNull RelativeLayout patientTitleLayout, @NonNull PDFView pdfView,
      @NonNull TextView pesel, @NonNull TextView peselTitle,
      @NonNull ProgressBar progressBarLoader, @NonNull View topPasek,
      @NonNull WebViewLollipopFixed webview) {
    this.rootView = rootView;
    this.age = age;
    this.fillDataBut = fillDataBut;
    this.patientName = patientName;
    this.patientTitleLayout = patientTitleLayout;
    this.pdfView = pdfView;
    this.pesel = pesel;
    this.peselTitle = peselTitle;
    this.progressBarLoader = progressBarLoader;
    this.topPasek = topPasek;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the file_preview root itself, which is what bind
    // expects; with true it would return parent.
    View root = inflater.inflate(R.layout.file_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilePreviewBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups run in field order, age first and webview last; the first null one leaves its id
    // in id and breaks to the throw.
    missingId: {
      id = R.id.age;
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.fillDataBut;
      Button fillDataBut = ViewBindings.findChildViewById(rootView, id);
      if (fillDataBut == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.patientTitleLayout;
      RelativeLayout patientTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientTitleLayout == null) {
        break missingId;
      }

      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.pesel;
      TextView pesel = ViewBindings.findChildViewById(rootView, id);
      if (pesel == null) {
        break missingId;
      }

      id = R.id.peselTitle;
      TextView peselTitle = ViewBindings.findChildViewById(rootView, id);
      if (peselTitle == null) {
        break missingId;
      }

      id = R.id.progressBarLoader;
      ProgressBar progressBarLoader = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoader == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      id = R.id.webview;
      WebViewLollipopFixed webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // All ten views are non-null at this point, matching the @NonNull contract on each field.
      return new FilePreviewBinding((RelativeLayout) rootView, age, fillDataBut, patientName,
          patientTitleLayout, pdfView, pesel, peselTitle, progressBarLoader, topPasek, webview);
    }
    // Example: a layout missing only pesel passes age through pdfView, breaks at pesel, and the
    // message ends with id/pesel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
