/*
 * Wraps the view tree of the visits_tiles layout and exposes its child views as typed final
 * fields, so callers reach them without repeated lookups. Both inflate overloads build the tree
 * from R.layout.visits_tiles and pass its root to bind. bind finds each required child by id,
 * stops at the first one that is absent, and otherwise passes all of them to the private
 * constructor. Since only bind calls that constructor, an instance exists only when every listed
 * view was found, and its fields never change afterwards.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.views.TouchableImageView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/**
 * Implements ViewBinding by returning from getRoot the RelativeLayout that bind received; the cast
 * in bind fixes that type, so the layout's top element must be a RelativeLayout.
 */
public final class VisitsTilesBinding implements ViewBinding {
  /**
   * Top of the bound tree, kept private and reached through getRoot; it is the view a caller adds
   * to a window or container.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addVisitButton;

  @NonNull
  public final MaterialCalendarView calendar;

  @NonNull
  public final View calendarSep;

  @NonNull
  public final SwitchCompat changeView;

  @NonNull
  public final Button changeWorker;

  @NonNull
  public final RelativeLayout changeWorkerRow;

  @NonNull
  public final TextView changeWorkerTitle;

  @NonNull
  public final TextView dayOfVisitsList;

  @NonNull
  public final TextView dayOfWeek;

  /**
   * Each weekday has four views with the suffixes Day, Dot, Select and Title, and bind looks each
   * one up by the id of the same name; Friday's set starts here and the other days follow in
   * alphabetical field order.
   */
  @NonNull
  public final TextView fridayDay;

  @NonNull
  public final ImageView fridayDot;

  @NonNull
  public final View fridaySelect;

  @NonNull
  public final TextView fridayTitle;

  @NonNull
  public final ImageView kalendarzIco;

  @NonNull
  public final ImageView listaIco;

  @NonNull
  public final TextView loggedUser;

  @NonNull
  public final TextView mondayDay;

  @NonNull
  public final ImageView mondayDot;

  @NonNull
  public final View mondaySelect;

  @NonNull
  public final TextView mondayTitle;

  @NonNull
  public final NestedScrollView nested;

  @NonNull
  public final TextView saturdayDay;

  @NonNull
  public final ImageView saturdayDot;

  @NonNull
  public final View saturdaySelect;

  @NonNull
  public final TextView saturdayTitle;

  @NonNull
  public final TextView selectedWorker;

  @NonNull
  public final LinearLayout shortCalendarLayout;

  @NonNull
  public final TextView sundayDay;

  @NonNull
  public final ImageView sundayDot;

  @NonNull
  public final View sundaySelect;

  @NonNull
  public final TextView sundayTitle;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final TextView thursdayDay;

  @NonNull
  public final ImageView thursdayDot;

  @NonNull
  public final View thursdaySelect;

  @NonNull
  public final TextView thursdayTitle;

  @NonNull
  public final RelativeLayout titleRow;

  @NonNull
  public final View topPasek;

  @NonNull
  public final TextView tuesdayDay;

  @NonNull
  public final ImageView tuesdayDot;

  @NonNull
  public final View tuesdaySelect;

  @NonNull
  public final TextView tuesdayTitle;

  @NonNull
  public final TextView visitCount;

  /**
   * Declared as TouchableImageView, so the view under R.id.visitTiles must be that class or a
   * subclass; the assignment of the generic result of findChildViewById in bind throws
   * ClassCastException for any other type.
   */
  @NonNull
  public final TouchableImageView visitTiles;

  @NonNull
  public final TextView wednesdayDay;

  @NonNull
  public final ImageView wednesdayDot;

  @NonNull
  public final View wednesdaySelect;

  @NonNull
  public final TextView wednesdayTitle;

  /**
   * Private so that bind is the only way to build an instance; it stores each argument unchanged,
   * and bind has already rejected null for every one of them, which is what the NonNull
   * annotations promise to callers.
   */
  private VisitsTilesBinding(@NonNull RelativeLayout rootView, @NonNull Button addVisitButton,
      @NonNull MaterialCalendarView calendar, @NonNull View calendarSep,
      @NonNull SwitchCompat changeView, @NonNull Button changeWorker,
      @NonNull RelativeLayout changeWorkerRow, @NonNull TextView changeWorkerTitle,
      @NonNull TextView dayOfVisitsList, @NonNull TextView dayOfWeek, @NonNull TextView fridayDay,
      @NonNull ImageView fridayDot, @NonNull View fridaySelect, @NonNull TextView fridayTitle,
      @NonNull ImageView kalendarzIco, @NonNull ImageView listaIco, @NonNull TextView loggedUser,
      @NonNull TextView mondayDay, @NonNull ImageView mondayDot, @NonNull View mondaySelect,
      @NonNull TextView mondayTitle, @NonNull NestedScrollView nested,
      @NonNull TextView saturdayDay, @NonNull ImageView saturdayDot,
      @NonNull View saturdaySelect, @NonNull TextView saturdayTitle,
      @NonNull TextView selectedWorker, @NonNull LinearLayout shortCalendarLayout,
      @NonNull TextView sundayDay, @NonNull ImageView sundayDot, @NonNull View sundaySelect,
      @NonNull TextView sundayTitle, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull TextView thursdayDay, @NonNull ImageView thursdayDot,
      @NonNull View thursdaySelect, @NonNull TextView thursdayTitle,
      @NonNull RelativeLayout titleRow, @NonNull View topPasek, @NonNull TextView tuesdayDay,
      @NonNull ImageView tuesdayDot, @NonNull View tuesdaySelect, @NonNull TextView tuesdayTitle,
      @NonNull TextView visitCount, @NonNull TouchableImageView visitTiles,
      @NonNull TextView wednesdayDay, @NonNull ImageView wednesdayDot,
      @NonNull View wednesdaySelect, @NonNull TextView wednesdayTitle) {
    this.rootView = rootView;
    this.addVisitButton = addVisitButton;
    this.calendar = calendar;
    this.calendarSep = calendarSep;
    this.changeView = changeView;
    this.changeWorker = changeWorker;
    this.changeWorkerRow = changeWorkerRow;
    this.changeWorkerTitle = changeWorkerTitle;
    this.dayOfVisitsList = dayOfVisitsList;
    this.dayOfWeek = dayOfWeek;
    this.fridayDay = fridayDay;
    this.fridayDot = fridayDot;
    this.fridaySelect = fridaySelect;
    this.fridayTitle = fridayTitle;
    this.kalendarzIco = kalendarzIco;
    this.listaIco = listaIco;
    this.loggedUser = loggedUser;
    this.mondayDay = mondayDay;
    this.mondayDot = mondayDot;
    this.mondaySelect = mondaySelect;
    this.mondayTitle = mondayTitle;
    this.nested = nested;
    this.saturdayDay = saturdayDay;
    this.saturdayDot = saturdayDot;
    this.saturdaySelect = saturdaySelect;
    this.saturdayTitle = saturdayTitle;
    this.selectedWorker = selectedWorker;
    this.shortCalendarLayout = shortCalendarLayout;
    this.sundayDay = sundayDay;
    this.sundayDot = sundayDot;
    this.sundaySelect = sundaySelect;
    this.sundayTitle = sundayTitle;
    this.swipeContainer = swipeContainer;
    this.thursdayDay = thursdayDay;
    this.thursdayDot = thursdayDot;
    this.thursdaySelect = thursdaySelect;
    this.thursdayTitle = thursdayTitle;
    this.titleRow = titleRow;
    this.topPasek = topPasek;
    this.tuesdayDay = tuesdayDay;
    this.tuesdayDot = tuesdayDot;
    this.tuesdaySelect = tuesdaySelect;
    this.tuesdayTitle = tuesdayTitle;
    this.visitCount = visitCount;
    this.visitTiles = visitTiles;
    this.wednesdayDay = wednesdayDay;
    this.wednesdayDot = wednesdayDot;
    this.wednesdaySelect = wednesdaySelect;
    this.wednesdayTitle = wednesdayTitle;
  }

  /**
   * Returns the same RelativeLayout instance on every call, whether the tree came from inflate or
   * was passed to bind directly.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is not
   * attached anywhere; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static VisitsTilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates visits_tiles and binds it in one step; parent may be null only when attachToParent is
   * false, because the attach branch calls addView on it.
   */
  @NonNull
  public static VisitsTilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create layout parameters from the
    // parent for the new root while still returning the root itself; passing true would return the
    // parent, which is not the tree bind expects.
    View root = inflater.inflate(R.layout.visits_tiles, parent, false);
    // Attaching by hand after inflation adds exactly the inflated root, so the returned binding
    // still points at the view that was added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child of rootView by id, in alphabetical order of the field names, and
   * builds the binding only if all of them are present; it also accepts a tree that was inflated
   * by other means.
   */
  @NonNull
  public static VisitsTilesBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; it is assigned before each search, so after a break
    // it still names the view that was missing.
    int id;
    // Labeled block: any null lookup breaks out to the code after it, so the constructor call at
    // the end runs only when every search succeeded, and the view reported is the first missing
    // one in lookup order.
    missingId: {
      id = R.id.addVisitButton;
      // findChildViewById searches the children of rootView, not rootView itself, and returns null
      // when no view carries the id; the assignment casts the result to the declared type.
      Button addVisitButton = ViewBindings.findChildViewById(rootView, id);
      if (addVisitButton == null) {
        break missingId;
      }

      id = R.id.calendar;
      MaterialCalendarView calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.calendarSep;
      View calendarSep = ViewBindings.findChildViewById(rootView, id);
      if (calendarSep == null) {
        break missingId;
      }

      id = R.id.changeView;
      SwitchCompat changeView = ViewBindings.findChildViewById(rootView, id);
      if (changeView == null) {
        break missingId;
      }

      id = R.id.changeWorker;
      Button changeWorker = ViewBindings.findChildViewById(rootView, id);
      if (changeWorker == null) {
        break missingId;
      }

      id = R.id.changeWorkerRow;
      RelativeLayout changeWorkerRow = ViewBindings.findChildViewById(rootView, id);
      if (changeWorkerRow == null) {
        break missingId;
      }

      id = R.id.changeWorkerTitle;
      TextView changeWorkerTitle = ViewBindings.findChildViewById(rootView, id);
      if (changeWorkerTitle == null) {
        break missingId;
      }

      id = R.id.dayOfVisitsList;
      TextView dayOfVisitsList = ViewBindings.findChildViewById(rootView, id);
      if (dayOfVisitsList == null) {
        break missingId;
      }

      id = R.id.dayOfWeek;
      TextView dayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (dayOfWeek == null) {
        break missingId;
      }

      id = R.id.fridayDay;
      TextView fridayDay = ViewBindings.findChildViewById(rootView, id);
      if (fridayDay == null) {
        break missingId;
      }

      id = R.id.fridayDot;
      ImageView fridayDot = ViewBindings.findChildViewById(rootView, id);
      if (fridayDot == null) {
        break missingId;
      }

      id = R.id.fridaySelect;
      View fridaySelect = ViewBindings.findChildViewById(rootView, id);
      if (fridaySelect == null) {
        break missingId;
      }

      id = R.id.fridayTitle;
      TextView fridayTitle = ViewBindings.findChildViewById(rootView, id);
      if (fridayTitle == null) {
        break missingId;
      }

      id = R.id.kalendarzIco;
      ImageView kalendarzIco = ViewBindings.findChildViewById(rootView, id);
      if (kalendarzIco == null) {
        break missingId;
      }

      id = R.id.listaIco;
      ImageView listaIco = ViewBindings.findChildViewById(rootView, id);
      if (listaIco == null) {
        break missingId;
      }

      id = R.id.loggedUser;
      TextView loggedUser = ViewBindings.findChildViewById(rootView, id);
      if (loggedUser == null) {
        break missingId;
      }

      id = R.id.mondayDay;
      TextView mondayDay = ViewBindings.findChildViewById(rootView, id);
      if (mondayDay == null) {
        break missingId;
      }

      id = R.id.mondayDot;
      ImageView mondayDot = ViewBindings.findChildViewById(rootView, id);
      if (mondayDot == null) {
        break missingId;
      }

      id = R.id.mondaySelect;
      View mondaySelect = ViewBindings.findChildViewById(rootView, id);
      if (mondaySelect == null) {
        break missingId;
      }

      id = R.id.mondayTitle;
      TextView mondayTitle = ViewBindings.findChildViewById(rootView, id);
      if (mondayTitle == null) {
        break missingId;
      }

      id = R.id.nested;
      NestedScrollView nested = ViewBindings.findChildViewById(rootView, id);
      if (nested == null) {
        break missingId;
      }

      id = R.id.saturdayDay;
      TextView saturdayDay = ViewBindings.findChildViewById(rootView, id);
      if (saturdayDay == null) {
        break missingId;
      }

      id = R.id.saturdayDot;
      ImageView saturdayDot = ViewBindings.findChildViewById(rootView, id);
      if (saturdayDot == null) {
        break missingId;
      }

      id = R.id.saturdaySelect;
      View saturdaySelect = ViewBindings.findChildViewById(rootView, id);
      if (saturdaySelect == null) {
        break missingId;
      }

      id = R.id.saturdayTitle;
      TextView saturdayTitle = ViewBindings.findChildViewById(rootView, id);
      if (saturdayTitle == null) {
        break missingId;
      }

      id = R.id.selectedWorker;
      TextView selectedWorker = ViewBindings.findChildViewById(rootView, id);
      if (selectedWorker == null) {
        break missingId;
      }

      id = R.id.shortCalendarLayout;
      LinearLayout shortCalendarLayout = ViewBindings.findChildViewById(rootView, id);
      if (shortCalendarLayout == null) {
        break missingId;
      }

      id = R.id.sundayDay;
      TextView sundayDay = ViewBindings.findChildViewById(rootView, id);
      if (sundayDay == null) {
        break missingId;
      }

      id = R.id.sundayDot;
      ImageView sundayDot = ViewBindings.findChildViewById(rootView, id);
      if (sundayDot == null) {
        break missingId;
      }

      id = R.id.sundaySelect;
      View sundaySelect = ViewBindings.findChildViewById(rootView, id);
      if (sundaySelect == null) {
        break missingId;
      }

      id = R.id.sundayTitle;
      TextView sundayTitle = ViewBindings.findChildViewById(rootView, id);
      if (sundayTitle == null) {
        break missingId;
      }

      id = R.id.swipeContainer;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.thursdayDay;
      TextView thursdayDay = ViewBindings.findChildViewById(rootView, id);
      if (thursdayDay == null) {
        break missingId;
      }

      id = R.id.thursdayDot;
      ImageView thursdayDot = ViewBindings.findChildViewById(rootView, id);
      if (thursdayDot == null) {
        break missingId;
      }

      id = R.id.thursdaySelect;
      View thursdaySelect = ViewBindings.findChildViewById(rootView, id);
      if (thursdaySelect == null) {
        break missingId;
      }

      id = R.id.thursdayTitle;
      TextView thursdayTitle = ViewBindings.findChildViewById(rootView, id);
      if (thursdayTitle == null) {
        break missingId;
      }

      id = R.id.titleRow;
      RelativeLayout titleRow = ViewBindings.findChildViewById(rootView, id);
      if (titleRow == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      id = R.id.tuesdayDay;
      TextView tuesdayDay = ViewBindings.findChildViewById(rootView, id);
      if (tuesdayDay == null) {
        break missingId;
      }

      id = R.id.tuesdayDot;
      ImageView tuesdayDot = ViewBindings.findChildViewById(rootView, id);
      if (tuesdayDot == null) {
        break missingId;
      }

      id = R.id.tuesdaySelect;
      View tuesdaySelect = ViewBindings.findChildViewById(rootView, id);
      if (tuesdaySelect == null) {
        break missingId;
      }

      id = R.id.tuesdayTitle;
      TextView tuesdayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tuesdayTitle == null) {
        break missingId;
      }

      id = R.id.visitCount;
      TextView visitCount = ViewBindings.findChildViewById(rootView, id);
      if (visitCount == null) {
        break missingId;
      }

      id = R.id.visitTiles;
      TouchableImageView visitTiles = ViewBindings.findChildViewById(rootView, id);
      if (visitTiles == null) {
        break missingId;
      }

      id = R.id.wednesdayDay;
      TextView wednesdayDay = ViewBindings.findChildViewById(rootView, id);
      if (wednesdayDay == null) {
        break missingId;
      }

      id = R.id.wednesdayDot;
      ImageView wednesdayDot = ViewBindings.findChildViewById(rootView, id);
      if (wednesdayDot == null) {
        break missingId;
      }

      id = R.id.wednesdaySelect;
      View wednesdaySelect = ViewBindings.findChildViewById(rootView, id);
      if (wednesdaySelect == null) {
        break missingId;
      }

      id = R.id.wednesdayTitle;
      TextView wednesdayTitle = ViewBindings.findChildViewById(rootView, id);
      if (wednesdayTitle == null) {
        break missingId;
      }

      // Every local is non-null here; the cast requires the root to be a RelativeLayout and throws
      // ClassCastException otherwise, even when all children were found. The arguments follow the
      // constructor's parameter order, which matches the lookup order above.
      return new VisitsTilesBinding((RelativeLayout) rootView, addVisitButton, calendar, calendarSep,
          changeView, changeWorker, changeWorkerRow, changeWorkerTitle, dayOfVisitsList, dayOfWeek,
          fridayDay, fridayDot, fridaySelect, fridayTitle, kalendarzIco, listaIco, loggedUser,
          mondayDay, mondayDot, mondaySelect, mondayTitle, nested, saturdayDay, saturdayDot,
          saturdaySelect, saturdayTitle, selectedWorker, shortCalendarLayout, sundayDay, sundayDot,
          sundaySelect, sundayTitle, swipeContainer, thursdayDay, thursdayDot, thursdaySelect,
          thursdayTitle, titleRow, topPasek, tuesdayDay, tuesdayDot, tuesdaySelect, tuesdayTitle,
          visitCount, visitTiles, wednesdayDay, wednesdayDot, wednesdaySelect, wednesdayTitle);
    }
    // Reached only through a break; getResourceName turns the stored integer id into its full
    // resource name, for example package:id/calendar when the calendar view is absent, so the
    // message names the layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is reported as a NullPointerException carrying that name, so a
    // layout that lacks any listed id fails at bind time rather than later, when a field is read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
