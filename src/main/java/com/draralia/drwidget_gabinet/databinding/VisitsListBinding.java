/*
 * Exposes the 48 child views of the visits_list layout, plus its RelativeLayout root, as public
 * final fields. Twenty-eight of these form seven weekday groups, each made of a Day TextView, a
 * Dot ImageView, a Select View and a Title TextView. The rest include a MaterialCalendarView, a
 * SwitchCompat, a NestedScrollView, a SwipeRefreshLayout and the project's NoScrollableListView.
 * inflate builds the layout and delegates to bind, which looks up each id in turn and either
 * returns a complete binding or throws, naming the first id it could not find. The fields are
 * final, so they keep pointing at the views found during bind.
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
import com.draralia.drwidget_gabinet.views.NoScrollableListView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public final class VisitsListBinding implements ViewBinding {
    /**
     * Private, and returned only through getRoot. bind fills it by casting the view it was given
     * to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Every public field is set once by the private constructor, so a binding never picks up views
     * that are added to or replaced in the hierarchy after bind ran.
     */
    @NonNull
    public final Button addVisitButton;

    /**
     * Declared with the calendar library's own class, so the layout must use MaterialCalendarView
     * or a subclass under this id.
     */
    @NonNull
    public final MaterialCalendarView calendar;

    /**
     * calendarSep, topPasek and the seven Select fields are typed as plain View, so their layout
     * elements can be any view class without breaking bind.
     */
    @NonNull
    public final View calendarSep;

    /**
     * Typed as the AppCompat SwitchCompat. A platform Switch under this id is not a subclass of it
     * and would fail the cast in bind.
     */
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
     * fridayDay, fridayDot, fridaySelect and fridayTitle make up one of seven same-shaped weekday
     * groups. The other six days repeat the Day, Dot, Select and Title suffixes with the same four
     * types.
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

    /**
     * Typed as the project's NoScrollableListView rather than ListView, so the layout must use
     * that class or a subclass of it.
     */
    @NonNull
    public final NoScrollableListView listViewVisits;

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

    /**
     * Held as the AndroidX NestedScrollView, so a platform ScrollView under this id would fail the
     * cast in bind.
     */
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

    /**
     * titleRow and changeWorkerRow are container fields looked up by id just like the leaf views.
     * Any children they hold are found independently, because each search walks whole subtrees.
     */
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

    @NonNull
    public final TextView wednesdayDay;

    @NonNull
    public final ImageView wednesdayDot;

    @NonNull
    public final View wednesdaySelect;

    @NonNull
    public final TextView wednesdayTitle;

    /**
     * Takes the root plus 48 views in the same ascending id-name order that bind uses for its
     * lookups. Many neighbouring parameters share a type, so swapping fridayDay and fridayTitle in
     * a call would still compile but would wire each field to the other view.
     */
    private VisitsListBinding(@NonNull RelativeLayout rootView, @NonNull Button addVisitButton,
            @NonNull MaterialCalendarView calendar, @NonNull View calendarSep,
            @NonNull SwitchCompat changeView, @NonNull Button changeWorker,
            @NonNull RelativeLayout changeWorkerRow, @NonNull TextView changeWorkerTitle,
            @NonNull TextView dayOfVisitsList, @NonNull TextView dayOfWeek,
            @NonNull TextView fridayDay, @NonNull ImageView fridayDot, @NonNull View fridaySelect,
            @NonNull TextView fridayTitle, @NonNull ImageView kalendarzIco,
            @NonNull NoScrollableListView listViewVisits, @NonNull ImageView listaIco,
            @NonNull TextView loggedUser, @NonNull TextView mondayDay, @NonNull ImageView mondayDot,
            @NonNull View mondaySelect, @NonNull TextView mondayTitle,
            @NonNull NestedScrollView nested, @NonNull TextView saturdayDay,
            @NonNull ImageView saturdayDot, @NonNull View saturdaySelect,
            @NonNull TextView saturdayTitle, @NonNull TextView selectedWorker,
            @NonNull LinearLayout shortCalendarLayout, @NonNull TextView sundayDay,
            @NonNull ImageView sundayDot, @NonNull View sundaySelect,
            @NonNull TextView sundayTitle, @NonNull SwipeRefreshLayout swipeContainer,
            @NonNull TextView thursdayDay, @NonNull ImageView thursdayDot,
            @NonNull View thursdaySelect, @NonNull TextView thursdayTitle,
            @NonNull RelativeLayout titleRow, @NonNull View topPasek,
            @NonNull TextView tuesdayDay, @NonNull ImageView tuesdayDot,
            @NonNull View tuesdaySelect, @NonNull TextView tuesdayTitle,
            @NonNull TextView visitCount, @NonNull TextView wednesdayDay,
            @NonNull ImageView wednesdayDot, @NonNull View wednesdaySelect,
            @NonNull TextView wednesdayTitle) {
        // Only assignments happen here. No view is checked or changed, because bind has already
        // rejected every null.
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
        this.listViewVisits = listViewVisits;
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
        this.wednesdayDay = wednesdayDay;
        this.wednesdayDot = wednesdayDot;
        this.wednesdaySelect = wednesdaySelect;
        this.wednesdayTitle = wednesdayTitle;
    }

    /**
     * Returns the same view bind received, so the whole inflated hierarchy can be handed to
     * setContentView or added to a container.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience overload with no parent. The result is detached, and its root gets no layout
     * params from any container.
     */
    @NonNull
    public static VisitsListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When given, parent supplies layout params during inflation. The root is added to it only if
     * attachToParent is true, and a null parent with attachToParent true throws
     * NullPointerException at addView.
     */
    @NonNull
    public static VisitsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.visits_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a lookup fails, the exception is thrown with the root
        // already attached to parent.
        return bind(root);
    }

    /**
     * Accepts any view whose subtree holds all 48 ids. A view that is not a ViewGroup makes the
     * very first lookup return null, so the exception names addVisitButton.
     */
    @NonNull
    public static VisitsListBinding bind(@NonNull View rootView) {
        // On the first missing child, id holds the resource id reported below.
        int id;
        // The labelled block lets all 48 checks share one throw: each null result jumps past the
        // constructor call, with id still holding the lookup that failed.
        missingId: {
            // Lookups follow ascending id-name order. If mondayDot and wednesdayTitle were both
            // missing, bind would stop at mondayDot and report only that one.
            id = R.id.addVisitButton;
            Button addVisitButton = ViewBindings.findChildViewById(rootView, id);
            if (addVisitButton == null) {
                break missingId;
            }

            id = R.id.calendar;
            // Assigning the generic result to MaterialCalendarView performs a cast, so a wrong
            // view class under this id throws ClassCastException here instead of taking the break
            // path.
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

            // The first of the seven weekday groups in lookup order. Within each group the order
            // is Day, Dot, Select, Title, following the alphabetical suffixes.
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

            // Sorted before listaIco because uppercase V comes before lowercase a in character
            // order, which is why listViewVisits also comes first in the constructor.
            id = R.id.listViewVisits;
            NoScrollableListView listViewVisits = ViewBindings.findChildViewById(rootView, id);
            if (listViewVisits == null) {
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

            // If this id is missing, every earlier lookup, from addVisitButton to mondayTitle, has
            // already succeeded.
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

            // Comes after the sunday group because swipeContainer sorts after sundayTitle. A new
            // lookup could sit anywhere in the block, but its constructor argument must sit at the
            // same position as its parameter.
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

            // titleRow and topPasek fall between thursdayTitle and the tuesday group because ti
            // and to sort before tu.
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

            // The last lookup. Once it passes, all 48 views are non-null, so the constructor call
            // below receives no null argument.
            id = R.id.wednesdayTitle;
            TextView wednesdayTitle = ViewBindings.findChildViewById(rootView, id);
            if (wednesdayTitle == null) {
                break missingId;
            }

            // This cast is the only check on the root itself. A root that is not a RelativeLayout
            // but still contains all 48 ids gets this far and then throws ClassCastException.
            return new VisitsListBinding((RelativeLayout) rootView, addVisitButton, calendar,
                    calendarSep, changeView, changeWorker, changeWorkerRow, changeWorkerTitle,
                    dayOfVisitsList, dayOfWeek, fridayDay, fridayDot, fridaySelect, fridayTitle,
                    kalendarzIco, listViewVisits, listaIco, loggedUser, mondayDay, mondayDot,
                    mondaySelect, mondayTitle, nested, saturdayDay, saturdayDot, saturdaySelect,
                    saturdayTitle, selectedWorker, shortCalendarLayout, sundayDay, sundayDot,
                    sundaySelect, sundayTitle, swipeContainer, thursdayDay, thursdayDot,
                    thursdaySelect, thursdayTitle, titleRow, topPasek, tuesdayDay, tuesdayDot,
                    tuesdaySelect, tuesdayTitle, visitCount, wednesdayDay, wednesdayDot,
                    wednesdaySelect, wednesdayTitle);
        }
        // Reached only through a break. getResourceName maps the saved id to a package:id/entry
        // name, for example one ending in id/topPasek when that lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
