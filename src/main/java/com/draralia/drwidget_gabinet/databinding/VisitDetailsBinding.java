/*
 * Holds typed references to the 46 child views of the visit_details layout, whose root is a
 * ScrollView, so calling code can use them without its own lookups. Either inflate overload turns
 * the layout resource into a view tree and hands its root to bind, which looks up each child by id
 * in a fixed order. Only when every lookup succeeds does bind call the private constructor; the
 * first miss ends the search and becomes a NullPointerException naming that id. All references are
 * final and set once, so an instance does not change after bind returns it.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Implementing ViewBinding lets code written for any binding take this one and reach its root
 * through getRoot; the class is final and its only constructor is private, so bind is the sole way
 * to obtain an instance.
 */
public final class VisitDetailsBinding implements ViewBinding {
  /**
   * The root passed to bind, narrowed from View to ScrollView by a cast there; kept private and
   * exposed through getRoot, which can declare ScrollView as its return type.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field holds the descendant whose R.id matches its name; the declared type is the
   * type that bind's local variable demands, so if the layout used an unrelated view class for
   * that id, bind would fail with ClassCastException instead of returning.
   */
  @NonNull
  public final TextView age;

  @NonNull
  public final Button cancelVisit;

  @NonNull
  public final Button changeVisitButt;

  @NonNull
  public final TextView department;

  @NonNull
  public final TextView departmentTitle;

  @NonNull
  public final LinearLayout detailsToSee;

  @NonNull
  public final LinearLayout detailsView;

  @NonNull
  public final Button eRecipe;

  /**
   * Declared as plain View, like eReferralSep, formsFieldSep, startVisitSep and therapySep, so the
   * layout may use any view class for these ids and only View methods are reachable without a
   * cast.
   */
  @NonNull
  public final View eRecipeSep;

  @NonNull
  public final Button eReferral;

  @NonNull
  public final View eReferralSep;

  @NonNull
  public final ImageButton editNoteButton;

  @NonNull
  public final Button endAndSendVisit;

  @NonNull
  public final TextView examination;

  @NonNull
  public final Button formsField;

  @NonNull
  public final View formsFieldSep;

  @NonNull
  public final Button gotoPatientCard;

  @NonNull
  public final TextView interview;

  @NonNull
  public final ImageView noEnoughData;

  @NonNull
  public final RelativeLayout noteLayout;

  @NonNull
  public final TextView office;

  @NonNull
  public final TextView officeTitle;

  @NonNull
  public final RelativeLayout patientDataLayout;

  @NonNull
  public final TextView patientNameForVisit;

  @NonNull
  public final TextView patientPeselForVisit;

  @NonNull
  public final TextView patientPeselForVisitTitle;

  @NonNull
  public final TextView pregnancy;

  @NonNull
  public final TextView recognitions;

  @NonNull
  public final TextView recognitionsIcd10;

  @NonNull
  public final TextView recommendation;

  @NonNull
  public final TextView seeDetails;

  @NonNull
  public final LinearLayout startDataLayout;

  @NonNull
  public final Button startVisit;

  @NonNull
  public final View startVisitSep;

  @NonNull
  public final TextView therapy;

  @NonNull
  public final View therapySep;

  @NonNull
  public final RelativeLayout timeAndDateLayout;

  @NonNull
  public final TextView type;

  @NonNull
  public final LinearLayout typeLayout;

  @NonNull
  public final TextView typeTitle;

  @NonNull
  public final TextView visitDate;

  @NonNull
  public final TextView visitNote;

  @NonNull
  public final TextView visitNoteTitle;

  @NonNull
  public final TextView visitState;

  @NonNull
  public final TextView visitTimeFromDet;

  @NonNull
  public final TextView visitTimeTo;

  /**
   * Private and called only from bind, after every argument has been checked against null. Many
   * neighbouring parameters share a type, so a swapped pair such as office and officeTitle would
   * still compile; the call in bind must list its arguments in exactly this order.
   */
  private VisitDetailsBinding(@NonNull ScrollView rootView, @NonNull TextView age,
      @NonNull Button cancelVisit, @NonNull Button changeVisitButt, @NonNull TextView department,
      @NonNull TextView departmentTitle, @NonNull LinearLayout detailsToSee,
      @NonNull LinearLayout detailsView, @NonNull Button eRecipe, @NonNull View eRecipeSep,
      @NonNull Button eReferral, @NonNull View eReferralSep, @NonNull ImageButton editNoteButton,
      @NonNull Button endAndSendVisit, @NonNull TextView examination, @NonNull Button formsField,
      @NonNull View formsFieldSep, @NonNull Button gotoPatientCard, @NonNull TextView interview,
      @NonNull ImageView noEnoughData, @NonNull RelativeLayout noteLayout, @NonNull TextView office,
      @NonNull TextView officeTitle, @NonNull RelativeLayout patientDataLayout,
      @NonNull TextView patientNameForVisit, @NonNull TextView patientPeselForVisit,
      @NonNull TextView patientPeselForVisitTitle, @NonNull TextView pregnancy,
      @NonNull TextView recognitions, @NonNull TextView recognitionsIcd10,
      @NonNull TextView recommendation, @NonNull TextView seeDetails,
      @NonNull LinearLayout startDataLayout, @NonNull Button startVisit,
      @NonNull View startVisitSep, @NonNull TextView therapy, @NonNull View therapySep,
      @NonNull RelativeLayout timeAndDateLayout, @NonNull TextView type,
      @NonNull LinearLayout typeLayout, @NonNull TextView typeTitle, @NonNull TextView visitDate,
      @NonNull TextView visitNote, @NonNull TextView visitNoteTitle, @NonNull TextView visitState,
      @NonNull TextView visitTimeFromDet, @NonNull TextView visitTimeTo) {
    // Only assignments: construction reads no view state and changes nothing in the hierarchy.
    this.rootView = rootView;
    this.age = age;
    this.cancelVisit = cancelVisit;
    this.changeVisitButt = changeVisitButt;
    this.department = department;
    this.departmentTitle = departmentTitle;
    this.detailsToSee = detailsToSee;
    this.detailsView = detailsView;
    this.eRecipe = eRecipe;
    this.eRecipeSep = eRecipeSep;
    this.eReferral = eReferral;
    this.eReferralSep = eReferralSep;
    this.editNoteButton = editNoteButton;
    this.endAndSendVisit = endAndSendVisit;
    this.examination = examination;
    this.formsField = formsField;
    this.formsFieldSep = formsFieldSep;
    this.gotoPatientCard = gotoPatientCard;
    this.interview = interview;
    this.noEnoughData = noEnoughData;
    this.noteLayout = noteLayout;
    this.office = office;
    this.officeTitle = officeTitle;
    this.patientDataLayout = patientDataLayout;
    this.patientNameForVisit = patientNameForVisit;
    this.patientPeselForVisit = patientPeselForVisit;
    this.patientPeselForVisitTitle = patientPeselForVisitTitle;
    this.pregnancy = pregnancy;
    this.recognitions = recognitions;
    this.recognitionsIcd10 = recognitionsIcd10;
    this.recommendation = recommendation;
    this.seeDetails = seeDetails;
    this.startDataLayout = startDataLayout;
    this.startVisit = startVisit;
    this.startVisitSep = startVisitSep;
    this.therapy = therapy;
    this.therapySep = therapySep;
    this.timeAndDateLayout = timeAndDateLayout;
    this.type = type;
    this.typeLayout = typeLayout;
    this.typeTitle = typeTitle;
    this.visitDate = visitDate;
    this.visitNote = visitNote;
    this.visitNoteTitle = visitNoteTitle;
    this.visitState = visitState;
    this.visitTimeFromDet = visitTimeFromDet;
    this.visitTimeTo = visitTimeTo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView on every call; this is the view to place on screen when the
    // binding was inflated without attaching.
    return rootView;
  }

  /**
   * Convenience overload for callers with no container at hand.
   */
  @NonNull
  public static VisitDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container, and with attach off it
    // stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it; with a
   * parent and attach off, parent only supplies layout params for the root.
   */
  @NonNull
  public static VisitDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach off even when attachToParent is true: LayoutInflater returns the parent
    // rather than the inflated root when it attaches, and bind needs the ScrollView itself.
    View root = inflater.inflate(R.layout.visit_details, parent, false);
    if (attachToParent) {
      // Attaching here, after inflation, keeps root pointing at the ScrollView. If bind then
      // throws, root remains added to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds a tree that was inflated elsewhere, for example by a container. rootView must be a
   * ScrollView, but that is checked only by the cast at the end, after all 46 lookups pass.
   */
  @NonNull
  public static VisitDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that was not found.
    int id;
    // The block ends in a return, so control reaches the code after it only through one of the
    // breaks; that is what makes the lines below an error path.
    missingId: {
      // Lookups follow field order, so when several views are missing only the first in this order
      // is reported: with age and visitTimeTo both absent, the exception names age.
      id = R.id.age;
      // findChildViewById searches the descendants of rootView and returns null when none carries
      // the id; assigning the result to a TextView local is where a view of another class would
      // throw.
      TextView age = ViewBindings.findChildViewById(rootView, id);
      if (age == null) {
        break missingId;
      }

      id = R.id.cancelVisit;
      Button cancelVisit = ViewBindings.findChildViewById(rootView, id);
      if (cancelVisit == null) {
        break missingId;
      }

      id = R.id.changeVisitButt;
      Button changeVisitButt = ViewBindings.findChildViewById(rootView, id);
      if (changeVisitButt == null) {
        break missingId;
      }

      id = R.id.department;
      TextView department = ViewBindings.findChildViewById(rootView, id);
      if (department == null) {
        break missingId;
      }

      id = R.id.departmentTitle;
      TextView departmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (departmentTitle == null) {
        break missingId;
      }

      id = R.id.detailsToSee;
      LinearLayout detailsToSee = ViewBindings.findChildViewById(rootView, id);
      if (detailsToSee == null) {
        break missingId;
      }

      id = R.id.detailsView;
      LinearLayout detailsView = ViewBindings.findChildViewById(rootView, id);
      if (detailsView == null) {
        break missingId;
      }

      id = R.id.eRecipe;
      Button eRecipe = ViewBindings.findChildViewById(rootView, id);
      if (eRecipe == null) {
        break missingId;
      }

      id = R.id.eRecipeSep;
      // Asked for as plain View, so any view class with this id passes the check.
      View eRecipeSep = ViewBindings.findChildViewById(rootView, id);
      if (eRecipeSep == null) {
        break missingId;
      }

      id = R.id.eReferral;
      Button eReferral = ViewBindings.findChildViewById(rootView, id);
      if (eReferral == null) {
        break missingId;
      }

      id = R.id.eReferralSep;
      View eReferralSep = ViewBindings.findChildViewById(rootView, id);
      if (eReferralSep == null) {
        break missingId;
      }

      id = R.id.editNoteButton;
      // Requested as ImageButton, so a plain ImageView under this id would fail the cast even
      // though ImageButton extends ImageView.
      ImageButton editNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (editNoteButton == null) {
        break missingId;
      }

      id = R.id.endAndSendVisit;
      Button endAndSendVisit = ViewBindings.findChildViewById(rootView, id);
      if (endAndSendVisit == null) {
        break missingId;
      }

      id = R.id.examination;
      TextView examination = ViewBindings.findChildViewById(rootView, id);
      if (examination == null) {
        break missingId;
      }

      id = R.id.formsField;
      Button formsField = ViewBindings.findChildViewById(rootView, id);
      if (formsField == null) {
        break missingId;
      }

      id = R.id.formsFieldSep;
      View formsFieldSep = ViewBindings.findChildViewById(rootView, id);
      if (formsFieldSep == null) {
        break missingId;
      }

      id = R.id.gotoPatientCard;
      Button gotoPatientCard = ViewBindings.findChildViewById(rootView, id);
      if (gotoPatientCard == null) {
        break missingId;
      }

      id = R.id.interview;
      TextView interview = ViewBindings.findChildViewById(rootView, id);
      if (interview == null) {
        break missingId;
      }

      id = R.id.noEnoughData;
      ImageView noEnoughData = ViewBindings.findChildViewById(rootView, id);
      if (noEnoughData == null) {
        break missingId;
      }

      id = R.id.noteLayout;
      RelativeLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.office;
      TextView office = ViewBindings.findChildViewById(rootView, id);
      if (office == null) {
        break missingId;
      }

      id = R.id.officeTitle;
      TextView officeTitle = ViewBindings.findChildViewById(rootView, id);
      if (officeTitle == null) {
        break missingId;
      }

      // Container views are checked like any other id; finding one does not stand in for any view
      // inside it, each of which needs its own lookup.
      id = R.id.patientDataLayout;
      RelativeLayout patientDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientDataLayout == null) {
        break missingId;
      }

      id = R.id.patientNameForVisit;
      TextView patientNameForVisit = ViewBindings.findChildViewById(rootView, id);
      if (patientNameForVisit == null) {
        break missingId;
      }

      id = R.id.patientPeselForVisit;
      TextView patientPeselForVisit = ViewBindings.findChildViewById(rootView, id);
      if (patientPeselForVisit == null) {
        break missingId;
      }

      id = R.id.patientPeselForVisitTitle;
      TextView patientPeselForVisitTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientPeselForVisitTitle == null) {
        break missingId;
      }

      // The steps from here on differ only in id and type. Adding a view to the layout means
      // adding a field, a lookup step here and a constructor parameter, all in the same position.
      id = R.id.pregnancy;
      TextView pregnancy = ViewBindings.findChildViewById(rootView, id);
      if (pregnancy == null) {
        break missingId;
      }

      id = R.id.recognitions;
      TextView recognitions = ViewBindings.findChildViewById(rootView, id);
      if (recognitions == null) {
        break missingId;
      }

      id = R.id.recognitionsIcd10;
      TextView recognitionsIcd10 = ViewBindings.findChildViewById(rootView, id);
      if (recognitionsIcd10 == null) {
        break missingId;
      }

      id = R.id.recommendation;
      TextView recommendation = ViewBindings.findChildViewById(rootView, id);
      if (recommendation == null) {
        break missingId;
      }

      id = R.id.seeDetails;
      TextView seeDetails = ViewBindings.findChildViewById(rootView, id);
      if (seeDetails == null) {
        break missingId;
      }

      id = R.id.startDataLayout;
      LinearLayout startDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (startDataLayout == null) {
        break missingId;
      }

      id = R.id.startVisit;
      Button startVisit = ViewBindings.findChildViewById(rootView, id);
      if (startVisit == null) {
        break missingId;
      }

      id = R.id.startVisitSep;
      View startVisitSep = ViewBindings.findChildViewById(rootView, id);
      if (startVisitSep == null) {
        break missingId;
      }

      id = R.id.therapy;
      TextView therapy = ViewBindings.findChildViewById(rootView, id);
      if (therapy == null) {
        break missingId;
      }

      id = R.id.therapySep;
      View therapySep = ViewBindings.findChildViewById(rootView, id);
      if (therapySep == null) {
        break missingId;
      }

      id = R.id.timeAndDateLayout;
      RelativeLayout timeAndDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeAndDateLayout == null) {
        break missingId;
      }

      id = R.id.type;
      TextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      id = R.id.typeLayout;
      LinearLayout typeLayout = ViewBindings.findChildViewById(rootView, id);
      if (typeLayout == null) {
        break missingId;
      }

      id = R.id.typeTitle;
      TextView typeTitle = ViewBindings.findChildViewById(rootView, id);
      if (typeTitle == null) {
        break missingId;
      }

      id = R.id.visitDate;
      TextView visitDate = ViewBindings.findChildViewById(rootView, id);
      if (visitDate == null) {
        break missingId;
      }

      id = R.id.visitNote;
      TextView visitNote = ViewBindings.findChildViewById(rootView, id);
      if (visitNote == null) {
        break missingId;
      }

      id = R.id.visitNoteTitle;
      TextView visitNoteTitle = ViewBindings.findChildViewById(rootView, id);
      if (visitNoteTitle == null) {
        break missingId;
      }

      id = R.id.visitState;
      TextView visitState = ViewBindings.findChildViewById(rootView, id);
      if (visitState == null) {
        break missingId;
      }

      id = R.id.visitTimeFromDet;
      TextView visitTimeFromDet = ViewBindings.findChildViewById(rootView, id);
      if (visitTimeFromDet == null) {
        break missingId;
      }

      // Final lookup; passing it means all 46 locals are non-null.
      id = R.id.visitTimeTo;
      TextView visitTimeTo = ViewBindings.findChildViewById(rootView, id);
      if (visitTimeTo == null) {
        break missingId;
      }

      // The ScrollView cast runs only here, so a root of another class passes every lookup first
      // and then fails with ClassCastException rather than with the missing-id error. Arguments
      // follow the constructor's parameter order.
      return new VisitDetailsBinding((ScrollView) rootView, age, cancelVisit, changeVisitButt,
          department, departmentTitle, detailsToSee, detailsView, eRecipe, eRecipeSep, eReferral,
          eReferralSep, editNoteButton, endAndSendVisit, examination, formsField, formsFieldSep,
          gotoPatientCard, interview, noEnoughData, noteLayout, office, officeTitle,
          patientDataLayout, patientNameForVisit, patientPeselForVisit, patientPeselForVisitTitle,
          pregnancy, recognitions, recognitionsIcd10, recommendation, seeDetails, startDataLayout,
          startVisit, startVisitSep, therapy, therapySep, timeAndDateLayout, type, typeLayout,
          typeTitle, visitDate, visitNote, visitNoteTitle, visitState, visitTimeFromDet,
          visitTimeTo);
    }
    // Reached only after a break. getResourceName turns the int id into a package:type/entry
    // string, so a missing age view is reported as com.draralia.drwidget_gabinet:id/age.
    String missingId = rootView.getResources().getResourceName(id);
    // The binding is never built on this path, so callers cannot receive an instance with a null
    // field; the exception is unchecked and needs no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
