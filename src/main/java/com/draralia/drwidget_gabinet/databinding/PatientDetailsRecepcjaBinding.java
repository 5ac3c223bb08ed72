/*
 * Holds typed references to the required views of the patient_details_recepcja layout, so callers
 * reach them without repeated lookups. A binding comes from inflate, which builds
 * R.layout.patient_details_recepcja and hands the tree to bind, or from bind called directly on a
 * view tree that already exists. bind looks up 37 child ids in a fixed order. It stops with a
 * NullPointerException that names the first id it cannot find, so a constructed instance never
 * holds a null view. Every reference is final and set once in the private constructor, and the
 * object keeps no other state.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class PatientDetailsRecepcjaBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the exact view passed to bind, cast to ScrollView, so the
   * layout's top element must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is the view bind found under the root with the matching R.id name. Its
   * declared type is the type that lookup result is cast to.
   */
  @NonNull
  public final TextView age;

  /**
   * Separator fields are typed as plain View, so bind accepts a view of any class for these ids.
   */
  @NonNull
  public final View agreementsSeparator;

  @NonNull
  public final TextView authorized;

  @NonNull
  public final View authorizedSeparator;

  @NonNull
  public final View autorizedPersonsSeparator;

  /**
   * Typed as Button: the view with id createERecipe must be a Button or subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Button createERecipe;

  @NonNull
  public final Button createVisit;

  @NonNull
  public final TextView documents;

  @NonNull
  public final View documentsSeparator;

  /**
   * ImageButton-typed, like pdfButton and phoneButton, so these three ids must resolve to
   * ImageButton instances.
   */
  @NonNull
  public final ImageButton emailButton;

  @NonNull
  public final TextView goToEwus;

  @NonNull
  public final View goToEwusDownSeparator;

  @NonNull
  public final View goToEwusMiddleSeparator;

  @NonNull
  public final View goToEwusUpSeparator;

  /**
   * Declared as TextView, not Button, so only TextView methods are available here without a
   * further cast.
   */
  @NonNull
  public final TextView notesButton;

  @NonNull
  public final View notesDownSeparator;

  @NonNull
  public final View notesMiddleSeparator;

  @NonNull
  public final View notesUpSeparator;

  @NonNull
  public final TextView patientData;

  @NonNull
  public final TextView patientInfos;

  @NonNull
  public final View patientInfosMiddleSeparator;

  @NonNull
  public final View patientInfosUpSeparator;

  @NonNull
  public final TextView patientName;

  /**
   * Typed as RelativeLayout, so this id must resolve to that container class.
   */
  @NonNull
  public final RelativeLayout patientTitleLayout;

  @NonNull
  public final ImageButton pdfButton;

  @NonNull
  public final TextView pesel;

  @NonNull
  public final TextView peselTitle;

  @NonNull
  public final ImageButton phoneButton;

  @NonNull
  public final TextView recognitions;

  @NonNull
  public final View recognitionsSeparator;

  @NonNull
  public final TextView refugee;

  @NonNull
  public final TextView signAgreement;

  @NonNull
  public final View topPasek;

  @NonNull
  public final TextView visitHistory;

  @NonNull
  public final View visitHistoryDownSeparator;

  @NonNull
  public final View visitHistoryMiddleSeparator;

  @NonNull
  public final View visitHistoryUpSeparator;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor just stores them in the same order as the fields.
   */
  private PatientDetailsRecepcjaBinding(@NonNull ScrollView rootView, @NonNull TextView age,
      @NonNull View agreementsSeparator, @NonNull TextView authorized,
      @NonNull View authorizedSeparator, @NonNull View autorizedPersonsSeparator,
      @NonNull Button createERecipe, @NonNull Button createVisit, @NonNull TextView documents,
      @NonNull View documentsSeparator, @NonNull ImageButton emailButton, @NonNull TextView goToEwus,
      @NonNull View goToEwusDownSeparator, @NonNull View goToEwusMiddleSeparator,
      @NonNull View goToEwusUpSeparator, @NonNull TextView notesButton,
      @NonNull View notesDownSeparator, @NonNull View notesMiddleSeparator,
      @NonNull View notesUpSeparator, @NonNull TextView patientData, @NonNull TextView patientInfos,
      @NonNull View patientInfosMiddleSeparator, @NonNull View patientInfosUpSeparator,
      @NonNull TextView patientName, @NonNull RelativeLayout patientTitleLayout,
      @NonNull ImageButton pdfButton, @NonNull TextView pesel, @NonNull TextView peselTitle,
      @NonNull ImageButton phoneButton, @NonNull TextView recognitions,
      @NonNull View recognitionsSeparator, @NonNull TextView refugee,
      @NonNull TextView signAgreement, @NonNull View topPasek, @NonNull TextView visitHistory,
      @NonNull View visitHistoryDownSeparator, @NonNull View visitHistoryMiddleSeparator,
      @NonNull View visitHistoryUpSeparator) {
    this.rootView = rootView;
    this.age = age;
    this.agreementsSeparator = agreementsSeparator;
    this.authorized = authorized;
    this.authorizedSeparator = authorizedSeparator;
    this.autorizedPersonsSeparator = autorizedPersonsSeparator;
    this.createERecipe = createERecipe;
    this.createVisit = createVisit;
    this.documents = documents;
    this.documentsSeparator = documentsSeparator;
    this.emailButton = emailButton;
    this.goToEwus = goToEwus;
    this.goToEwusDownSeparator = goToEwusDownSeparator;
    this.goToEwusMiddleSeparator = goToEwusMiddleSeparator;
    this.goToEwusUpSeparator = goToEwusUpSeparator;
    this.notesButton = notesButton;
    this.notesDownSeparator = notesDownSeparator;
    this.notesMiddleSeparator = notesMiddleSeparator;
    this.notesUpSeparator = notesUpSeparator;
    this.patientData = patientData;
    this.patientInfos = patientInfos;
    this.patientInfosMiddleSeparator = patientInfosMiddleSeparator;
    this.patientInfosUpSeparator = patientInfosUpSeparator;
    this.patientName = patientName;
    this.patientTitleLayout = patientTitleLayout;
    this.pdfButton = pdfButton;
    this.pesel = pesel;
    this.peselTitle = peselTitle;
    this.phoneButton = phoneButton;
    this.recognitions = recognitions;
    this.recognitionsSeparator = recognitionsSeparator;
    this.refugee = refugee;
    this.signAgreement = signAgreement;
    this.topPasek = topPasek;
    this.visitHistory = visitHistory;
    this.visitHistoryDownSeparator = visitHistoryDownSeparator;
    this.visitHistoryMiddleSeparator = visitHistoryMiddleSeparator;
    this.visitHistoryUpSeparator = visitHistoryUpSeparator;
  }

  /**
   * Narrows the ViewBinding return type to ScrollView and returns the same instance on every call.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No-parent form: the tree is inflated without parent layout params and is not attached
   * anywhere, so the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static PatientDetailsRecepcjaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attachToParent is true. parent then only supplies
   * layout params during inflation, and attaching is done afterwards by addView.
   */
  @NonNull
  public static PatientDetailsRecepcjaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patient_details_recepcja, parent, false);
    // parent is @Nullable, but it must be non-null when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // If the layout lacks a required id, bind throws here, after the root may already have been
    // added to parent.
    return bind(root);
  }

  /**
   * Assigns each required view to a typed local in field order, then builds the binding from them.
   * The first null breaks out of the missingId block with id still holding that id. Example: if
   * age and agreementsSeparator are found but R.id.authorized is absent, id stays R.id.authorized,
   * the later ids are never looked up, and the exception names authorized.
   */
  @NonNull
  public static PatientDetailsRecepcjaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labelled block: a full successful pass returns from inside it, so the code after the block
    // runs only after a break.
    missingId: {
      id = R.id.age;
      // findChildViewById's result is cast to the local's type on assignment. A view of an
      // incompatible class throws ClassCastException here instead of being reported as missing.
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.agreementsSeparator;
      View agreementsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (agreementsSeparator == null) {
        break missingId;
      }

      id = R.id.authorized;
      TextView authorized = ViewBindings.findChildViewById(rootView, id);
      if (authorized == null) {
        break missingId;
      }

      id = R.id.authorizedSeparator;
      View authorizedSeparator = ViewBindings.findChildViewById(rootView, id);
      if (authorizedSeparator == null) {
        break missingId;
      }

      id = R.id.autorizedPersonsSeparator;
      View autorizedPersonsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (autorizedPersonsSeparator == null) {
        break missingId;
      }

      id = R.id.createERecipe;
      // Button-typed lookup; any view under this id that is not a Button fails the cast.
      Button createERecipe = ViewBindings.findChildViewById(rootView, id);
      if (createERecipe == null) {
        break missingId;
      }

      id = R.id.createVisit;
      Button createVisit = ViewBindings.findChildViewById(rootView, id);
      if (createVisit == null) {
        break missingId;
      }

      id = R.id.documents;
      TextView documents = ViewBindings.findChildViewById(rootView, id);
      if (documents == null) {
        break missingId;
      }

      id = R.id.documentsSeparator;
      View documentsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (documentsSeparator == null) {
        break missingId;
      }

      id = R.id.emailButton;
      ImageButton emailButton = ViewBindings.findChildViewById(rootView, id);
      if (emailButton == null) {
        break missingId;
      }

      id = R.id.goToEwus;
      TextView goToEwus = ViewBindings.findChildViewById(rootView, id);
      if (goToEwus == null) {
        break missingId;
      }

      id = R.id.goToEwusDownSeparator;
      View goToEwusDownSeparator = ViewBindings.findChildViewById(rootView, id);
      if (goToEwusDownSeparator == null) {
        break missingId;
      }

      id = R.id.goToEwusMiddleSeparator;
      View goToEwusMiddleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (goToEwusMiddleSeparator == null) {
        break missingId;
      }

      id = R.id.goToEwusUpSeparator;
      View goToEwusUpSeparator = ViewBindings.findChildViewById(rootView, id);
      if (goToEwusUpSeparator == null) {
        break missingId;
      }

      id = R.id.notesButton;
      TextView notesButton = ViewBindings.findChildViewById(rootView, id);
      if (notesButton == null) {
        break missingId;
      }

      id = R.id.notesDownSeparator;
      View notesDownSeparator = ViewBindings.findChildViewById(rootView, id);
      if (notesDownSeparator == null) {
        break missingId;
      }

      id = R.id.notesMiddleSeparator;
      View notesMiddleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (notesMiddleSeparator == null) {
        break missingId;
      }

      id = R.id.notesUpSeparator;
      View notesUpSeparator = ViewBindings.findChildViewById(rootView, id);
      if (notesUpSeparator == null) {
        break missingId;
      }

      id = R.id.patientData;
      TextView patientData = ViewBindings.findChildViewById(rootView, id);
      if (patientData == null) {
        break missingId;
      }

      id = R.id.patientInfos;
      TextView patientInfos = ViewBindings.findChildViewById(rootView, id);
      if (patientInfos == null) {
        break missingId;
      }

      id = R.id.patientInfosMiddleSeparator;
      View patientInfosMiddleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (patientInfosMiddleSeparator == null) {
        break missingId;
      }

      id = R.id.patientInfosUpSeparator;
      View patientInfosUpSeparator = ViewBindings.findChildViewById(rootView, id);
      if (patientInfosUpSeparator == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.patientTitleLayout;
      // Must be a RelativeLayout for the assignment to succeed.
      RelativeLayout patientTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientTitleLayout == null) {
        break missingId;
      }

      id = R.id.pdfButton;
      ImageButton pdfButton = ViewBindings.findChildViewById(rootView, id);
      if (pdfButton == null) {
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

      id = R.id.phoneButton;
      ImageButton phoneButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneButton == null) {
        break missingId;
      }

      id = R.id.recognitions;
      TextView recognitions = ViewBindings.findChildViewById(rootView, id);
      if (recognitions == null) {
        break missingId;
      }

      id = R.id.recognitionsSeparator;
      View recognitionsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (recognitionsSeparator == null) {
        break missingId;
      }

      id = R.id.refugee;
      TextView refugee = ViewBindings.findChildViewById(rootView, id);
      if (refugee == null) {
        break missingId;
      }

      id = R.id.signAgreement;
      TextView signAgreement = ViewBindings.findChildViewById(rootView, id);
      if (signAgreement == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      id = R.id.visitHistory;
      TextView visitHistory = ViewBindings.findChildViewById(rootView, id);
      if (visitHistory == null) {
        break missingId;
      }

      id = R.id.visitHistoryDownSeparator;
      View visitHistoryDownSeparator = ViewBindings.findChildViewById(rootView, id);
      if (visitHistoryDownSeparator == null) {
        break missingId;
      }

      id = R.id.visitHistoryMiddleSeparator;
      View visitHistoryMiddleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (visitHistoryMiddleSeparator == null) {
        break missingId;
      }

      // Last lookup: passing this check means all 37 required views exist.
      id = R.id.visitHistoryUpSeparator;
      View visitHistoryUpSeparator = ViewBindings.findChildViewById(rootView, id);
      if (visitHistoryUpSeparator == null) {
        break missingId;
      }

      // rootView is cast to ScrollView only after every lookup succeeds. A root of another class
      // therefore fails here with ClassCastException, not with the missing-id message.
      return new PatientDetailsRecepcjaBinding((ScrollView) rootView, age, agreementsSeparator,
          authorized, authorizedSeparator, autorizedPersonsSeparator, createERecipe, createVisit,
          documents, documentsSeparator, emailButton, goToEwus, goToEwusDownSeparator,
          goToEwusMiddleSeparator, goToEwusUpSeparator, notesButton, notesDownSeparator,
          notesMiddleSeparator, notesUpSeparator, patientData, patientInfos,
          patientInfosMiddleSeparator, patientInfosUpSeparator, patientName, patientTitleLayout,
          pdfButton, pesel, peselTitle, phoneButton, recognitions, recognitionsSeparator, refugee,
          signAgreement, topPasek, visitHistory, visitHistoryDownSeparator,
          visitHistoryMiddleSeparator, visitHistoryUpSeparator);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message.
    // It throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus that name, for example ending in id/age when the age
    // view is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
