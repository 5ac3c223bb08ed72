/*
 * Wraps the patient_details layout, whose root is a ScrollView, and exposes 39 of its child views
 * as final fields. inflate builds the tree, optionally adds it to a parent, and hands it to bind.
 * bind searches for each view by id in a fixed order and builds the object only when all are
 * present; otherwise it throws with the resource name of the first absent one. The class holds no
 * other state, so the object is just a typed handle on one inflated tree.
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

public final class PatientDetailsBinding implements ViewBinding {
  /**
   * The root held as a ScrollView; bind casts the view it receives, and getRoot returns this same
   * object.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public field from here down is set once by bind. bind returns only after each lookup
   * succeeds, so none of these fields is ever null for the life of the object.
   */
  @NonNull
  public final TextView age;

  /**
   * Declared as a plain View, like every field named as a separator and topPasek. Only View's own
   * methods are reachable without a cast, whatever type the layout actually uses.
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
   * createERecipe and createVisit are typed as Button. The assignment in bind casts the found
   * view, so a layout that gives either id to a non-Button fails with ClassCastException in bind.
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
   * emailButton, pdfButton and phoneButton are the three ImageButton fields. Like the rest, bind
   * checks them only for presence, not for any state such as enabled or visible.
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
   * Typed as TextView despite its name, so Button-specific API needs a cast. A Button in the
   * layout still binds, since Button extends TextView.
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
   * The one field typed as a layout container, so the view with this id must be a RelativeLayout
   * or a subclass of it.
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
  public final TextView recipeHistory;

  @NonNull
  public final View recipeHistoryDownSeparator;

  @NonNull
  public final View recipeHistoryMiddleSeparator;

  @NonNull
  public final View recipeHistoryUpSeparator;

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
  public final View visitHistorySeparator;

  /**
   * Private, so bind is the only caller. Eighteen parameters are plain View and fifteen are
   * TextView, so swapping two of the same type still compiles. The call in bind must keep this
   * exact order for each view to land in its own field.
   */
  private PatientDetailsBinding(@NonNull ScrollView rootView, @NonNull TextView age,
      @NonNull View agreementsSeparator, @NonNull TextView authorized,
      @NonNull View authorizedSeparator, @NonNull View autorizedPersonsSeparator,
      @NonNull Button createERecipe, @NonNull Button createVisit, @NonNull TextView documents,
      @NonNull View documentsSeparator, @NonNull ImageButton emailButton,
      @NonNull TextView goToEwus, @NonNull View goToEwusDownSeparator,
      @NonNull View goToEwusMiddleSeparator, @NonNull View goToEwusUpSeparator,
      @NonNull TextView notesButton, @NonNull View notesDownSeparator,
      @NonNull View notesMiddleSeparator, @NonNull View notesUpSeparator,
      @NonNull TextView patientData, @NonNull TextView patientInfos,
      @NonNull View patientInfosMiddleSeparator, @NonNull View patientInfosUpSeparator,
      @NonNull TextView patientName, @NonNull RelativeLayout patientTitleLayout,
      @NonNull ImageButton pdfButton, @NonNull TextView pesel, @NonNull TextView peselTitle,
      @NonNull ImageButton phoneButton, @NonNull TextView recipeHistory,
      @NonNull View recipeHistoryDownSeparator, @NonNull View recipeHistoryMiddleSeparator,
      @NonNull View recipeHistoryUpSeparator, @NonNull TextView recognitions,
      @NonNull View recognitionsSeparator, @NonNull TextView refugee,
      @NonNull TextView signAgreement, @NonNull View topPasek, @NonNull TextView visitHistory,
      @NonNull View visitHistorySeparator) {
    // Each argument is stored as given, with no check here; the null checks have all happened in
    // bind.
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
    this.recipeHistory = recipeHistory;
    this.recipeHistoryDownSeparator = recipeHistoryDownSeparator;
    this.recipeHistoryMiddleSeparator = recipeHistoryMiddleSeparator;
    this.recipeHistoryUpSeparator = recipeHistoryUpSeparator;
    this.recognitions = recognitions;
    this.recognitionsSeparator = recognitionsSeparator;
    this.refugee = refugee;
    this.signAgreement = signAgreement;
    this.topPasek = topPasek;
    this.visitHistory = visitHistory;
    this.visitHistorySeparator = visitHistorySeparator;
  }

  /**
   * Returns the ScrollView itself, the object bind received, for a caller to show or add to a
   * container.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatientDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; adding to it is done separately below.
    View root = inflater.inflate(R.layout.patient_details, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    // Binding runs after the add, so if a view is missing, the root is already inside parent when
    // the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static PatientDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      // Lookups follow the alphabetical order of the id names, and that order decides which view
      // is reported. With both age and pesel missing, the message names age and pesel is never
      // searched.
      id = R.id.age;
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

      // Each lookup is a separate search of rootView's subtree, so one bind runs up to 39
      // searches. Holding on to the returned object avoids repeating them.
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
      // As with every typed local here, the generic result is cast at this assignment. A view of
      // the wrong type throws ClassCastException instead of taking the break to missingId.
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
      // The view with this id must be a RelativeLayout or a subclass of it; any other type throws
      // ClassCastException at this line.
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

      id = R.id.recipeHistory;
      TextView recipeHistory = ViewBindings.findChildViewById(rootView, id);
      if (recipeHistory == null) {
        break missingId;
      }

      id = R.id.recipeHistoryDownSeparator;
      View recipeHistoryDownSeparator = ViewBindings.findChildViewById(rootView, id);
      if (recipeHistoryDownSeparator == null) {
        break missingId;
      }

      id = R.id.recipeHistoryMiddleSeparator;
      View recipeHistoryMiddleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (recipeHistoryMiddleSeparator == null) {
        break missingId;
      }

      id = R.id.recipeHistoryUpSeparator;
      View recipeHistoryUpSeparator = ViewBindings.findChildViewById(rootView, id);
      if (recipeHistoryUpSeparator == null) {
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
      // Required like every other view: a layout without this id fails binding, even if no caller
      // ever reads the field.
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      id = R.id.visitHistory;
      TextView visitHistory = ViewBindings.findChildViewById(rootView, id);
      if (visitHistory == null) {
        break missingId;
      }

      id = R.id.visitHistorySeparator;
      View visitHistorySeparator = ViewBindings.findChildViewById(rootView, id);
      if (visitHistorySeparator == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all 39 lookups succeed. A wrongly typed root that has
      // every id therefore throws ClassCastException here, not the missing-view error.
      return new PatientDetailsBinding((ScrollView) rootView, age, agreementsSeparator, authorized,
          authorizedSeparator, autorizedPersonsSeparator, createERecipe, createVisit, documents,
          documentsSeparator, emailButton, goToEwus, goToEwusDownSeparator, goToEwusMiddleSeparator,
          goToEwusUpSeparator, notesButton, notesDownSeparator, notesMiddleSeparator,
          notesUpSeparator, patientData, patientInfos, patientInfosMiddleSeparator,
          patientInfosUpSeparator, patientName, patientTitleLayout, pdfButton, pesel, peselTitle,
          phoneButton, recipeHistory, recipeHistoryDownSeparator, recipeHistoryMiddleSeparator,
          recipeHistoryUpSeparator, recognitions, recognitionsSeparator, refugee, signAgreement,
          topPasek, visitHistory, visitHistorySeparator);
    }
    // Reached only through break missingId, with id still set to the failing lookup. If
    // visitHistorySeparator alone is missing, every earlier search has passed and getResourceName
    // yields that id's full resource name for the message. The exception also escapes from both
    // inflate overloads.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
