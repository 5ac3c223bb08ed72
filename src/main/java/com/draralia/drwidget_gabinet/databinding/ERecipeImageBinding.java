/*
 * Binds the eight named child views of the e_recipe_image layout, among them a PDFView, a
 * ProgressBar and two buttons, under a RelativeLayout root. Both inflate methods inflate that
 * layout and hand its root to bind, and bind can also be called on a root inflated elsewhere. bind
 * checks each child in turn and constructs the binding only once all eight are found, so every
 * field is non-null afterwards. Otherwise it throws a NullPointerException naming the first
 * missing id.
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

public final class ERecipeImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final Button emailSendButton;

  /**
   * Typed as the PDFView class from the pdfviewer library; the lookup in bind returns an unchecked
   * generic type, so a view of another class at this id fails with ClassCastException at the
   * assignment, not at the null check.
   */
  @NonNull
  public final PDFView pdfView;

  @NonNull
  public final ProgressBar progressBarLoader;

  @NonNull
  public final Button sendCodeButton;

  @NonNull
  public final View topPasek;

  private ERecipeImageBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout buttonPanel,
      @NonNull View docsep, @NonNull View docsep2, @NonNull Button emailSendButton,
      @NonNull PDFView pdfView, @NonNull ProgressBar progressBarLoader,
      @NonNull Button sendCodeButton, @NonNull View topPasek) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.emailSendButton = emailSendButton;
    this.pdfView = pdfView;
    this.progressBarLoader = progressBarLoader;
    this.sendCodeButton = sendCodeButton;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no parent-derived layout params and stays detached until the
   * caller adds it.
   */
  @NonNull
  public static ERecipeImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns this layout's root rather than the
    // parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.e_recipe_image, parent, false);
    // parent is nullable in the signature but is dereferenced here, so attachToParent true needs a
    // non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeImageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing child can be reported.
    int id;
    // Lookups run in declaration order, and the first one that finds nothing breaks out with id
    // left at its value; a layout that lacked both docsep2 and topPasek would report docsep2.
    missingId: {
      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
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

      id = R.id.emailSendButton;
      Button emailSendButton = ViewBindings.findChildViewById(rootView, id);
      if (emailSendButton == null) {
        break missingId;
      }

      id = R.id.pdfView;
      PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.progressBarLoader;
      ProgressBar progressBarLoader = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLoader == null) {
        break missingId;
      }

      id = R.id.sendCodeButton;
      Button sendCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (sendCodeButton == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast requires the root to be a
      // RelativeLayout.
      return new ERecipeImageBinding((RelativeLayout) rootView, buttonPanel, docsep, docsep2,
          emailSendButton, pdfView, progressBarLoader, sendCodeButton, topPasek);
    }
    // The id is turned into its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
