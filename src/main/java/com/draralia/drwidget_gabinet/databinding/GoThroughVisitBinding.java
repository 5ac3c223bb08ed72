/*
 * Holds typed references to every required view of the go_through_visit layout, so callers can
 * reach them without looking each one up. Both inflate methods build the view tree from that
 * layout and hand it to bind. bind finds each child by id and throws a NullPointerException naming
 * the first id it cannot find; otherwise it passes all views to the private constructor. Because
 * instances come only from bind, every public field is non-null once a binding exists, and getRoot
 * returns the outer RelativeLayout that the caller places on screen.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.views.FlowLayout;
import com.draralia.drwidget_gabinet.views.NoScrollableListView;

/**
 * Every field is final and set once in the constructor, and the binding keeps no other state and
 * does no work after bind returns.
 */
public final class GoThroughVisitBinding implements ViewBinding {
  /**
   * Root of the inflated tree. It is the same object as goThroughVisitLayout, because bind casts
   * rootView for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addIcd10;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelVisButton;

  /**
   * Typed as plain View, like docsep2 and topPasek, so only View methods are available on it
   * without a cast.
   */
  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  /**
   * The interview, examination, recognition, recommendation and therapy sections each have one
   * EditText Field, one Szablon TextView, one Title TextView and one FlowLayout in the matching
   * sequences field.
   */
  @NonNull
  public final EditText examinationField;

  @NonNull
  public final TextView examinationSzablon;

  @NonNull
  public final TextView examinationTitle;

  /**
   * bind does not search for this view: it assigns rootView itself, so this field and getRoot()
   * return the same object.
   */
  @NonNull
  public final RelativeLayout goThroughVisitLayout;

  @NonNull
  public final TextView icd10Title;

  @NonNull
  public final EditText interviewField;

  @NonNull
  public final TextView interviewSzablon;

  @NonNull
  public final TextView interviewTitle;

  /**
   * Declared with the app's own NoScrollableListView type, so the layout element with this id must
   * be that class or a subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final NoScrollableListView listViewIcd10;

  @NonNull
  public final EditText recognitionField;

  @NonNull
  public final TextView recognitionSzablon;

  @NonNull
  public final TextView recognitionTitle;

  @NonNull
  public final EditText recommendationField;

  @NonNull
  public final TextView recommendationSzablon;

  @NonNull
  public final TextView recommendationTitle;

  @NonNull
  public final Button saveVisButton;

  /**
   * Each of the five sequences fields is looked up separately in bind, so each needs its own id in
   * the layout.
   */
  @NonNull
  public final FlowLayout sequencesExamination;

  @NonNull
  public final FlowLayout sequencesInterview;

  @NonNull
  public final FlowLayout sequencesRecognition;

  @NonNull
  public final FlowLayout sequencesRecommendation;

  @NonNull
  public final FlowLayout sequencesTherapy;

  @NonNull
  public final EditText therapyField;

  @NonNull
  public final TextView therapySzablon;

  @NonNull
  public final TextView therapyTitle;

  @NonNull
  public final View topPasek;

  /**
   * Private, so bind is the only way to build a binding. It only stores the references it receives
   * and does not check them.
   */
  private GoThroughVisitBinding(@NonNull RelativeLayout rootView, @NonNull Button addIcd10,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelVisButton, @NonNull View docsep,
      @NonNull View docsep2, @NonNull EditText examinationField,
      @NonNull TextView examinationSzablon, @NonNull TextView examinationTitle,
      @NonNull RelativeLayout goThroughVisitLayout, @NonNull TextView icd10Title,
      @NonNull EditText interviewField, @NonNull TextView interviewSzablon,
      @NonNull TextView interviewTitle, @NonNull NoScrollableListView listViewIcd10,
      @NonNull EditText recognitionField, @NonNull TextView recognitionSzablon,
      @NonNull TextView recognitionTitle, @NonNull EditText recommendationField,
      @NonNull TextView recommendationSzablon, @NonNull TextView recommendationTitle,
      @NonNull Button saveVisButton, @NonNull FlowLayout sequencesExamination,
      @NonNull FlowLayout sequencesInterview, @NonNull FlowLayout sequencesRecognition,
      @NonNull FlowLayout sequencesRecommendation, @NonNull FlowLayout sequencesTherapy,
      @NonNull EditText therapyField, @NonNull TextView therapySzablon,
      @NonNull TextView therapyTitle, @NonNull View topPasek) {
    this.rootView = rootView;
    this.addIcd10 = addIcd10;
    this.buttonPanel = buttonPanel;
    this.cancelVisButton = cancelVisButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.examinationField = examinationField;
    this.examinationSzablon = examinationSzablon;
    this.examinationTitle = examinationTitle;
    this.goThroughVisitLayout = goThroughVisitLayout;
    this.icd10Title = icd10Title;
    this.interviewField = interviewField;
    this.interviewSzablon = interviewSzablon;
    this.interviewTitle = interviewTitle;
    this.listViewIcd10 = listViewIcd10;
    this.recognitionField = recognitionField;
    this.recognitionSzablon = recognitionSzablon;
    this.recognitionTitle = recognitionTitle;
    this.recommendationField = recommendationField;
    this.recommendationSzablon = recommendationSzablon;
    this.recommendationTitle = recommendationTitle;
    this.saveVisButton = saveVisButton;
    this.sequencesExamination = sequencesExamination;
    this.sequencesInterview = sequencesInterview;
    this.sequencesRecognition = sequencesRecognition;
    this.sequencesRecommendation = sequencesRecommendation;
    this.sequencesTherapy = sequencesTherapy;
    this.therapyField = therapyField;
    this.therapySzablon = therapySzablon;
    this.therapyTitle = therapyTitle;
    this.topPasek = topPasek;
  }

  /**
   * Returns RelativeLayout rather than View, a covariant override of ViewBinding.getRoot, so
   * callers can use RelativeLayout methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree. With no parent, the inflater has no container to create the root's
   * layout parameters from, and the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static GoThroughVisitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GoThroughVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater even when attachToParent is true and adds the root afterwards.
    // The inflater still uses parent to create layout parameters but returns the inflated root
    // rather than parent, so bind receives the layout's own root.
    View root = inflater.inflate(R.layout.go_through_visit, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere. rootView must be a RelativeLayout, but the cast
   * happens only after the first eight lookups, so a missing view among those is reported before a
   * wrong root type.
   */
  @NonNull
  public static GoThroughVisitBinding bind(@NonNull View rootView) {
    // Each step assigns id before its lookup, so when a lookup returns null and the block is left,
    // id names exactly the view that was missing.
    int id;
    // Labeled block used as the single exit for every failed lookup: a break skips the return and
    // falls through to the error code below. Lookups run in this fixed order and stop at the first
    // miss, so only the first absent view is reported even if several are missing.
    missingId: {
      id = R.id.addIcd10;
      // findChildViewById searches the descendants of rootView and gives null when none has the
      // id. The result is then cast to the local's type, so a view with the right id but the wrong
      // class throws ClassCastException instead of taking the missing-view path.
      Button addIcd10 = ViewBindings.findChildViewById(rootView, id);
      if (addIcd10 == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelVisButton;
      Button cancelVisButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelVisButton == null) {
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

      id = R.id.examinationField;
      EditText examinationField = ViewBindings.findChildViewById(rootView, id);
      if (examinationField == null) {
        break missingId;
      }

      id = R.id.examinationSzablon;
      TextView examinationSzablon = ViewBindings.findChildViewById(rootView, id);
      if (examinationSzablon == null) {
        break missingId;
      }

      id = R.id.examinationTitle;
      TextView examinationTitle = ViewBindings.findChildViewById(rootView, id);
      if (examinationTitle == null) {
        break missingId;
      }

      // No lookup here: the root itself is used, so it cannot be missing, and id keeps its
      // previous value until the next step reassigns it.
      RelativeLayout goThroughVisitLayout = (RelativeLayout) rootView;

      id = R.id.icd10Title;
      TextView icd10Title = ViewBindings.findChildViewById(rootView, id);
      if (icd10Title == null) {
        break missingId;
      }

      id = R.id.interviewField;
      EditText interviewField = ViewBindings.findChildViewById(rootView, id);
      if (interviewField == null) {
        break missingId;
      }

      id = R.id.interviewSzablon;
      TextView interviewSzablon = ViewBindings.findChildViewById(rootView, id);
      if (interviewSzablon == null) {
        break missingId;
      }

      id = R.id.interviewTitle;
      TextView interviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (interviewTitle == null) {
        break missingId;
      }

      id = R.id.listViewIcd10;
      NoScrollableListView listViewIcd10 = ViewBindings.findChildViewById(rootView, id);
      if (listViewIcd10 == null) {
        break missingId;
      }

      id = R.id.recognitionField;
      EditText recognitionField = ViewBindings.findChildViewById(rootView, id);
      if (recognitionField == null) {
        break missingId;
      }

      id = R.id.recognitionSzablon;
      TextView recognitionSzablon = ViewBindings.findChildViewById(rootView, id);
      if (recognitionSzablon == null) {
        break missingId;
      }

      id = R.id.recognitionTitle;
      TextView recognitionTitle = ViewBindings.findChildViewById(rootView, id);
      if (recognitionTitle == null) {
        break missingId;
      }

      id = R.id.recommendationField;
      EditText recommendationField = ViewBindings.findChildViewById(rootView, id);
      if (recommendationField == null) {
        break missingId;
      }

      id = R.id.recommendationSzablon;
      TextView recommendationSzablon = ViewBindings.findChildViewById(rootView, id);
      if (recommendationSzablon == null) {
        break missingId;
      }

      id = R.id.recommendationTitle;
      TextView recommendationTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendationTitle == null) {
        break missingId;
      }

      id = R.id.saveVisButton;
      Button saveVisButton = ViewBindings.findChildViewById(rootView, id);
      if (saveVisButton == null) {
        break missingId;
      }

      id = R.id.sequencesExamination;
      FlowLayout sequencesExamination = ViewBindings.findChildViewById(rootView, id);
      if (sequencesExamination == null) {
        break missingId;
      }

      id = R.id.sequencesInterview;
      FlowLayout sequencesInterview = ViewBindings.findChildViewById(rootView, id);
      if (sequencesInterview == null) {
        break missingId;
      }

      id = R.id.sequencesRecognition;
      FlowLayout sequencesRecognition = ViewBindings.findChildViewById(rootView, id);
      if (sequencesRecognition == null) {
        break missingId;
      }

      id = R.id.sequencesRecommendation;
      FlowLayout sequencesRecommendation = ViewBindings.findChildViewById(rootView, id);
      if (sequencesRecommendation == null) {
        break missingId;
      }

      id = R.id.sequencesTherapy;
      FlowLayout sequencesTherapy = ViewBindings.findChildViewById(rootView, id);
      if (sequencesTherapy == null) {
        break missingId;
      }

      id = R.id.therapyField;
      EditText therapyField = ViewBindings.findChildViewById(rootView, id);
      if (therapyField == null) {
        break missingId;
      }

      id = R.id.therapySzablon;
      TextView therapySzablon = ViewBindings.findChildViewById(rootView, id);
      if (therapySzablon == null) {
        break missingId;
      }

      id = R.id.therapyTitle;
      TextView therapyTitle = ViewBindings.findChildViewById(rootView, id);
      if (therapyTitle == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. rootView is cast again here, so the private root
      // and goThroughVisitLayout hold the same reference.
      return new GoThroughVisitBinding((RelativeLayout) rootView, addIcd10, buttonPanel,
          cancelVisButton, docsep, docsep2, examinationField, examinationSzablon,
          examinationTitle, goThroughVisitLayout, icd10Title, interviewField, interviewSzablon,
          interviewTitle, listViewIcd10, recognitionField, recognitionSzablon, recognitionTitle,
          recommendationField, recommendationSzablon, recommendationTitle, saveVisButton,
          sequencesExamination, sequencesInterview, sequencesRecognition, sequencesRecommendation,
          sequencesTherapy, therapyField, therapySzablon, therapyTitle, topPasek);
    }
    // Reached only through a break. For example, if docsep2 is absent, id still holds
    // R.id.docsep2, getResourceName turns it into its full package:id/docsep2 form, and the
    // message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the @NonNull contract of bind and of both inflate
    // methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
