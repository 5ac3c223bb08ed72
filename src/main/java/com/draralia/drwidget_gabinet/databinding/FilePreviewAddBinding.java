/*
 * Binds the file_preview_add layout: a PDFView, a ProgressBar, accept and cancel buttons, a
 * buttonPanel LinearLayout and three plain views, all under a RelativeLayout root. Either inflate
 * overload feeds the inflated root to bind, which resolves all eight children by id before
 * constructing the binding. Every field is public and final, so callers read views straight off
 * the binding; the first missing id aborts with a NullPointerException.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;
import com.draralia.drwidget_gabinet.R;

public final class FilePreviewAddBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Looked up under the id accept_button, the only id in this layout whose spelling differs from
   * its field name.
   */
  @NonNull
  public final Button acceptButton;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ProgressBar progressBarLoader;

  @NonNull
  public final View topPasek;

  private FilePreviewAddBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton, @NonNull View docsep,
      @NonNull View docsep2, @NonNull PDFView pdfView, @NonNull ProgressBar progressBarLoader,
      @NonNull View topPasek) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.pdfView = pdfView;
    this.progressBarLoader = progressBarLoader;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilePreviewAddBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params are resolved only when it is later added to some
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilePreviewAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.file_preview_add, parent, false);
    // A true attachToParent needs a non-null parent; a null one would throw here on addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilePreviewAddBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in declaration order, and id is updated before each one, so the error after the
    // block reports exactly the first absent view.
    missingId: {
      id = R.id.accept_button;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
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

      id = R.id.pdfView;
      // findChildViewById is generic, so a view of another class under this id is not returned as
      // null but fails this assignment with a ClassCastException; the layout must declare the
      // PDFView class from com.github.barteksc.pdfviewer.
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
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

      return new FilePreviewAddBinding((RelativeLayout) rootView, acceptButton, buttonPanel,
          cancelButton, docsep, docsep2, pdfView, progressBarLoader, topPasek);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
