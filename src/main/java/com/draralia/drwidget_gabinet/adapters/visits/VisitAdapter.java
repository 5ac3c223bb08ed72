/*
 * Backs a ListView that shows a day's visits and absences as one list, built from a visits list
 * and an absences list that are merged into a single element list. setData, refreshVisits and
 * refreshAbsences replace one or both sources, rebuild and sort the merged list, and show or hide
 * an optional empty-list footer. getView inflates one of two row layouts depending on whether an
 * element is a Visit or an Absence, and styles visit rows by state. Tapping a reserved visit asks
 * whether to approve it; tapping any other visit opens its details screen. getFilter narrows the
 * visits by patient and office text, while absences always stay listed.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AbsenceForListBinding;
import com.draralia.drwidget_gabinet.databinding.VisitForListBinding;
import com.draralia.drwidget_gabinet.entity.Absence;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.entity.VisitElement;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.model.visits.ChangeVisitState;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Also registered as a spinner selection listener, but both callbacks do nothing.
 */
public class VisitAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {

    /**
     * Full set of visits from the last setData or refreshVisits. Also serves as the lock that the
     * filter's background thread shares with the refresh methods.
     */
    private final ArrayList<Visit> visitsData = new ArrayList<>();
    /**
     * Visits that passed the last filter run. It is reset to all visits on each visit refresh, and
     * publishResults uses it to rebuild elements.
     */
    private final ArrayList<Visit> filteredVisits = new ArrayList<>();
    private final ArrayList<Absence> absencesData = new ArrayList<>();
    /**
     * The merged list the ListView actually reads: getCount, getItem and getView all index into
     * it.
     */
    private final ArrayList<VisitElement> elements = new ArrayList<>();
    private final Globals globals;
    private final NavigateActivity activity;
    /**
     * Created lazily by getFilter and then reused, so repeated filter calls share one Filter
     * instance.
     */
    private Filter filter = null;
    /**
     * Optional view added as a non-selectable footer while the list is empty. Nothing happens with
     * it until both it and listView are set.
     */
    private View emptyListView = null;
    private ListView listView = null;

    public VisitAdapter(NavigateActivity activity, Globals globals, ListView listView) {
        this.activity = activity;
        this.globals = globals;
        this.listView = listView;
    }

    /**
     * Replaces both sources at once and rebuilds elements as visits followed by absences, then
     * sorts them. Passing null for either argument leaves that source empty rather than failing.
     */
    public void setData(ArrayList<Visit> visits, ArrayList<Absence> absences) {
        elements.clear();
        synchronized (visitsData) {
            visitsData.clear();
            filteredVisits.clear();
            absencesData.clear();

            if (visits != null) {
                visitsData.addAll(visits);
                filteredVisits.addAll(visits);
            }
        }
        if (absences != null) {
            absencesData.addAll(absences);
        }

        // Visits are added from the full list, not the filtered one, so any earlier filter result
        // stops showing after this call.
        elements.addAll(visitsData);
        elements.addAll(absencesData);
        // Collections.sort uses VisitElement's natural ordering across both element kinds. If that
        // comparison throws, elements keeps its unsorted order (all visits, then all absences).
        // The error is logged and reported with the three list sizes so the bad data can be
        // traced.
        try {
            Collections.sort(elements);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("BladAdaptera", e.getMessage());
            }
            e.printStackTrace();
            HashMap<String, String> additionalTags = new HashMap<>();
            additionalTags.put("ilość elementów", String.valueOf(elements.size()));
            additionalTags.put("ilość wizyt", String.valueOf(visitsData.size()));
            additionalTags.put("ilość nieobecności", String.valueOf(absencesData.size()));
            SentryUtilsGabinet.logSentryDefaultError(
                    globals, activity, e,
                    "Wizyty", "Błąd sortowania", additionalTags);

        }

        // The footer is added only when no footer exists yet, so repeated empty refreshes don't
        // stack copies. Once there are elements, the footer is removed again.
        if (getCount() == 0 && emptyListView != null && listView != null) {
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(emptyListView, null, false);
            listView.refreshDrawableState();
        } else {
            if (emptyListView != null && listView != null) {
                listView.removeFooterView(emptyListView);
            }
        }

        // This must come last, so the ListView re-reads elements only after it has been fully
        // rebuilt and sorted.
        notifyDataSetChanged();
    }

    /**
     * Swaps in only the absences and keeps the current visits. The merged list is rebuilt from the
     * full visitsData, which drops any filter that was in effect.
     */
    public void refreshAbsences(ArrayList<Absence> absences) {
        elements.clear();
        absencesData.clear();

        if (absences != null) {
            absencesData.addAll(absences);
        }

        // elements is cleared and refilled without holding the visitsData lock, unlike the visit
        // lists in setData.
        elements.addAll(visitsData);
        elements.addAll(absencesData);
        try {
            Collections.sort(elements);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("BladAdaptera", e.getMessage());
            }
            e.printStackTrace();
            HashMap<String, String> additionalTags = new HashMap<>();
            additionalTags.put("ilość elementów", String.valueOf(elements.size()));
            additionalTags.put("ilość wizyt", String.valueOf(visitsData.size()));
            additionalTags.put("ilość nieobecności", String.valueOf(absencesData.size()));
            SentryUtilsGabinet.logSentryDefaultError(
                    globals, activity, e,
                    "Wizyty", "Błąd sortowania", additionalTags);

        }

        if (getCount() == 0 && emptyListView != null && listView != null) {
            if (listView.getFooterViewsCount() == 0)
                listView.addFooterView(emptyListView, null, false);
            listView.refreshDrawableState();
        } else {
            if (emptyListView != null && listView != null) {
                listView.removeFooterView(emptyListView);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Swaps in only the visits and keeps the current absences. filteredVisits is reset to the full
     * new list as well. A null argument leaves the list showing only absences.
     */
    public void refreshVisits(ArrayList<Visit> visits) {
        elements.clear();
        // Holding the visitsData lock stops a running performFiltering from iterating the list
        // while it is cleared and refilled.
        synchronized (visitsData) {
            visitsData.clear();
            filteredVisits.clear();

            if (visits != null) {
                visitsData.addAll(visits);
                filteredVisits.addAll(visits);
            }
        }

        elements.addAll(visitsData);
        elements.addAll(absencesData);
        try {
            Collections.sort(elements);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("BladAdaptera", e.getMessage());
            }
            e.printStackTrace();
            HashMap<String, String> additionalTags = new HashMap<>();
            additionalTags.put("ilość elementów", String.valueOf(elements.size()));
            additionalTags.put("ilość wizyt", String.valueOf(visitsData.size()));
            additionalTags.put("ilość nieobecności", String.valueOf(absencesData.size()));
            SentryUtilsGabinet.logSentryDefaultError(
                    globals, activity, e,
                    "Wizyty", "Błąd sortowania", additionalTags);

        }

        if (getCount() == 0 && emptyListView != null && listView != null) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(emptyListView, null, false);
            }
            listView.refreshDrawableState();
        } else {
            if (emptyListView != null && listView != null) {
                listView.removeFooterView(emptyListView);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public VisitElement getItem(int position) {
        return elements.get(position);
    }

    /**
     * The id is simply the row position, so it changes whenever the list is re-sorted or filtered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scratch binding for the most recently inflated visit row. createVisitViewHolder reads from
     * it, so it is valid only immediately after inflation in getView.
     */
    private VisitForListBinding visitBinding;

    /**
     * Caches the child views of one visit row. The holder is stored in the row's tag, so recycled
     * rows skip repeated lookups.
     */
    private static class VisitViewHolder {
        private RelativeLayout background;
        private TextView visitPatientSurnameView;
        private TextView visitPatientPeselView;
        private TextView visitTimeFrom;
        private TextView visitTimeTo;
        private TextView visitTimeMyslnik;
        private TextView visitOffice;
        private ImageView recipeVisit;
        private View visitStatusPasek;
        private LinearLayout typesLayout;
        private TextView doctor;
    }

    /**
     * Must be called right after VisitForListBinding.inflate. Otherwise the holder would point at
     * the views of some earlier row.
     */
    private VisitViewHolder createVisitViewHolder() {
        VisitViewHolder vh = new VisitViewHolder();
        vh.background = visitBinding.visitDetailsRow;
        vh.visitPatientSurnameView = visitBinding.visitPatientSurnameAndName;
        vh.visitPatientPeselView = visitBinding.visitPatientPesel;
        vh.visitTimeTo = visitBinding.visitTimeTo;
        vh.visitTimeFrom = visitBinding.visitTimeFrom;
        vh.visitTimeMyslnik = visitBinding.visitTimeMyslnik;
        vh.visitOffice = visitBinding.visitOffice;
        vh.recipeVisit = visitBinding.recipeVisit;
        vh.visitStatusPasek = visitBinding.visitStatusPasek;
        vh.typesLayout = visitBinding.typesLayout;
        vh.doctor = visitBinding.doctor;
        return vh;
    }

    /**
     * Scratch binding for the most recently inflated absence row. It follows the same call-order
     * rule as visitBinding.
     */
    private AbsenceForListBinding absenceBinding;

    private static class AbsenceViewHolder {
        private TextView absenceTimeFrom;
        private TextView absenceTimeTo;
    }

    /**
     * Copies the two time views from the latest absence binding. It is valid only straight after
     * inflation.
     */
    private AbsenceViewHolder createAbsenceViewHolder() {
        AbsenceViewHolder vh = new AbsenceViewHolder();
        vh.absenceTimeFrom = absenceBinding.absenceTimeFrom;
        vh.absenceTimeTo = absenceBinding.absenceTimeTo;
        return vh;
    }

    /**
     * The recycled view may belong to either row type. The tag check decides whether it can be
     * reused. If the tag holds the wrong kind of holder, for example an absence row passed for a
     * visit, a new row is inflated instead.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final VisitElement element = elements.get(position);

        if (element instanceof Visit) {
            //getView can be called with the previous view manually, so here we try
            //to get the saved holder instead re-inflating
            VisitViewHolder holder = null;
            final Visit visit = (Visit) element;

            if (view != null && view.getTag() instanceof VisitViewHolder) {
                holder = (VisitViewHolder) view.getTag();
            }
            if (holder == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

                visitBinding = VisitForListBinding.inflate(inflater);
                view = visitBinding.getRoot();
                holder = createVisitViewHolder();
                view.setTag(holder);
            }

            // All styling and text are applied only when the visit has a state. A visit with a
            // null state keeps whatever the reused row last showed.
            if (visit.getState() != null) {
                // Closed visits get a dark card with a red status strip, white time and name text,
                // gray secondary text and a white Rx icon. Every other state uses a light palette.
                if (visit.getState().equals(VisitStates.VISIT_STATE_CLOSED.getState(activity))) {
                    holder.background.setBackground(ContextCompat.getDrawable(activity,
                            R.drawable.square_dark_blue_stroke_gray_shadow_radius_10));
                    holder.visitStatusPasek.setBackgroundColor(ContextCompat.getColor(activity,
                            R.color.bpDarker_red));
                    holder.visitTimeFrom.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));
                    holder.visitTimeTo.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));
                    holder.visitTimeMyslnik.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));
                    holder.visitPatientSurnameView.setTextColor(ContextCompat.getColor(activity,
                            R.color.white));

                    holder.visitPatientPeselView.setTextColor(ContextCompat.getColor(activity,
                            R.color.gray_searcher));
                    holder.visitOffice.setTextColor(ContextCompat.getColor(activity,
                            R.color.gray_searcher));
                    holder.recipeVisit.setImageDrawable(ContextCompat.getDrawable(activity
                            , R.drawable.ic_rx_white));
                } else {
                    // Canceled visits get a gray card and their own strip color. Every other state
                    // gets a white card, with the strip colored per state by
                    // VisitStates.getTextColorForState.
                    if (visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(activity))) {
                        holder.background.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.square_gray_stroke_dark_gray_shadow_radius_10));
                        holder.visitStatusPasek.setBackgroundColor(ContextCompat.getColor(activity,
                                R.color.canceled_kreska));
                    } else {
                        holder.background.setBackground(ContextCompat.getDrawable(activity,
                                R.drawable.square_white_radius_10));
                        holder.visitStatusPasek.setBackgroundColor(ContextCompat.getColor(activity,
                                VisitStates.getTextColorForState(activity, visit.getState())));
                    }
                    holder.visitTimeFrom.setTextColor(ContextCompat.getColor(activity,
                            R.color.blue_darker));
                    holder.visitTimeTo.setTextColor(ContextCompat.getColor(activity,
                            R.color.blue_darker));
                    holder.visitTimeMyslnik.setTextColor(ContextCompat.getColor(activity,
                            R.color.blue_darker));
                    holder.visitPatientSurnameView.setTextColor(ContextCompat.getColor(activity,
                            R.color.login_logo_background));

                    holder.visitPatientPeselView.setTextColor(ContextCompat.getColor(activity,
                            com.weldanor.utils.R.color.dark_grey));
                    // The state check is repeated here because the office text color also differs
                    // between canceled and other non-closed visits.
                    if (visit.getState().equals(VisitStates.VISIT_STATE_CANCELED.getState(activity))) {
                        holder.visitOffice.setTextColor(ContextCompat.getColor(activity,
                                R.color.blue_darker));
                    } else {
                        holder.visitOffice.setTextColor(ContextCompat.getColor(activity,
                                R.color.gray_for_separators_darker));
                    }
                    holder.recipeVisit.setImageDrawable(ContextCompat.getDrawable(activity
                            , R.drawable.ic_rx_blue));
                }
                // A recipe order id of -1 marks a visit with no prescription order. Any other
                // value shows the Rx icon.
                if (visit.getRecipeOrderId() != -1) {
                    holder.recipeVisit.setVisibility(View.VISIBLE);
                } else {
                    holder.recipeVisit.setVisibility(View.GONE);
                }

                // The name is shown surname first, for example "Nowak Anna". Whenever a patient is
                // present, the PESEL view ends up GONE, whether or not its text was set.
                if (visit.getPatient() != null) {
                    holder.visitPatientSurnameView.setText(String.format("%s %s",
                            visit.getPatient().getSurname(), visit.getPatient().getName()));
                    if (visit.getPatient().getPesel() != null && !visit.getPatient().getPesel().isEmpty()) {
                        holder.visitPatientPeselView.setText(visit.getPatient().getPesel());
                    }
                    holder.visitPatientPeselView.setVisibility(View.GONE);
                }
                // Chips are rebuilt from scratch on every bind. Without removeAllViews, a recycled
                // row would keep the previous visit's chips.
                if (visit.getVisitTypes() != null && !visit.getVisitTypes().isEmpty()) {
                    holder.typesLayout.setVisibility(View.VISIBLE);
                    holder.typesLayout.removeAllViews();
                    for(final VisitType type : visit.getVisitTypes()) {
                        TextView tv = new TextView(activity);
                        tv.setTextColor(ContextCompat.getColor(activity, R.color.white));
                        tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.oval_blue));
                        tv.setText(type.getAbbr());
                        tv.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, GraphicUtils.dpToPxInt(5), 0);
                        // Extra horizontal padding depends on the length of the type's full name,
                        // not its abbreviation: a name of three or more characters gets 5 dp on
                        // each side.
                        if (type.getName().length() > 2) {
                            tv.setPadding(GraphicUtils.dpToPxInt(5), 0, GraphicUtils.dpToPxInt(5), 0);
                        }
                        tv.setLayoutParams(params);
                        // Tapping a chip, which shows only the abbreviation, displays the full
                        // type name in a short toast.
                        tv.setOnClickListener(v -> {
                            Toast.makeText(activity, type.getName(), Toast.LENGTH_SHORT).show();
                        });
                        holder.typesLayout.addView(tv);
                    }
                } else {
                    holder.typesLayout.setVisibility(View.GONE);
                }
                // The bracketed doctor name, for example "[Kowalski Jan]", appears only for users
                // whose type is a registration account, and only if the visit has a doctor.
                if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null
                        && globals.getLoggedUser().getUserType().isRegistration()
                        && visit.getDoctor() != null) {
                    String fullName = String.format("[%s %s]", visit.getDoctor().getLastName(),
                            visit.getDoctor().getFirstName());
                    holder.doctor.setVisibility(View.VISIBLE);
                    holder.doctor.setText(fullName);
                } else {
                    holder.doctor.setVisibility(View.GONE);
                }

                // Times are shortened to HH:MM only when they are longer than seven characters, as
                // with a full "HH:MM:SS" value.
                trimTimeToMinutesIfNeeded(holder.visitTimeFrom, visit.getTimeFrom());
                trimTimeToMinutesIfNeeded(holder.visitTimeTo, visit.getTimeTo());
                holder.visitOffice.setText(visit.getOfficeName());
            }

            // The listener is rebuilt on every bind and captures this visit. A recycled row
            // therefore always acts on the element currently shown.
            final VisitViewHolder clickedHolder = holder;
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // This gives tap feedback: the card background fades over 300 ms from the
                    // state's click color to white.
                    ObjectAnimator colorFade = ObjectAnimator.ofObject(clickedHolder.background, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(activity, VisitStates.getOnClickColorForState(activity, visit.getState())), ContextCompat.getColor(activity, R.color.white));
                    colorFade.setDuration(300);
                    colorFade.start();

                    final Bundle bundle = new Bundle();
                    // When neither the visit nor its patient carries an id, the id is taken from
                    // the last path segment of the patient URI. For example, "a/b/123/" loses its
                    // trailing slash, becomes "a/b/123", and yields 123. A non-numeric last
                    // segment makes parseInt throw.
                    if (visit.getPatientId() == 0 && (visit.getPatient() == null || visit.getPatient().getId() == 0) && !visit.getPatientUri().isEmpty()) {
                        String patientUri = visit.getPatientUri();
                        if (patientUri.endsWith("/")) {
                            patientUri = patientUri.substring(0, patientUri.length() - 1);
                        }
                        patientUri = patientUri.substring(patientUri.lastIndexOf("/") + 1);
                        int patientId = Integer.parseInt(patientUri);
                        // Both the visit and its patient object are updated, so later screens
                        // reading either one see the recovered id.
                        visit.setPatientId(patientId);
                        if (visit.getPatient() != null) {
                            visit.getPatient().setId(patientId);
                        }
                    }
                    bundle.putParcelable("visit", visit);
                    // Reserved visits are not opened. Instead, the user is asked to approve the
                    // reservation, with patient name, surname, date and HH:MM start time filled
                    // into the question.
                    if (visit.getState().equals(VisitStates.VISIT_STATE_RESERVED.getState(activity))) {
                        String message = String.format(activity.getString(R.string.acceptReservationQuestion),
                                visit.getPatient() != null ? visit.getPatient().getName() : "",
                                visit.getPatient() != null ? visit.getPatient().getSurname() : "",
                                DateUtils.stringStandardDateToDayWithMonthNameAndYear(visit.getDate()),
                                visit.getTimeFrom().substring(0, 5));
                        View.OnClickListener listenerDialogAccept = new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Approval always moves the visit to the approved state. The
                                // request URL is built by replacing the token and visit-id
                                // placeholders in the state-change path, which is appended to the
                                // core URL for the prod or test environment.
                                VisitStates visitState = VisitStates.VISIT_STATE_APPROVED;
                                new ChangeVisitState(activity, globals, visit, visitState, false, VisitAdapter.this).startAsync(
                                        String.format("%s%s",
                                                Urls.chooseProperlyCore(globals.isProd()),
                                                Urls.CHANGE_VISIT_STATE.replace("##TOKEN##",
                                                        globals.getToken()).replace("##VISIT_ID_VALUE##",
                                                        String.valueOf(visit.getVisitId()))));
                            }
                        };
                        View.OnClickListener listenerDialogReject = new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Declining changes no data. It only redraws the list so the row's
                                // display is refreshed.
                                notifyDataSetChanged();
                            }
                        };
                        AlertDialog dialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.lookOutWithoutComma),
                                R.id.dialog_title, message,
                                R.id.dialogText, activity.getString(R.string.yes),
                                R.id.acceptButton, listenerDialogAccept, activity.getString(R.string.no), R.id.noButton,
                                listenerDialogReject, true, R.layout.yes_no_info, true);
                        // On tablets the dialog is fixed at 400 by 400 dp, and only when it has a
                        // window to resize.
                        if (dialog.getWindow() != null && Utils.isTablet(activity)) {
                            dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                        }
                    } else {
                        // For any state other than reserved, the visit is passed as a parcelable
                        // in the bundle to the details destination.
                        Navigation.findNavController(activity, R.id.nav_host_fragment)
                                .navigate(R.id.navVisitDetails, bundle);
                    }
                }
            };
            holder.background.setOnClickListener(listener);
        } else {
            if (element instanceof Absence) {
                AbsenceViewHolder holder = null;
                Absence absence = (Absence) element;
                if (view != null) {
                    if (view.getTag() instanceof AbsenceViewHolder)
                        //getView can be called with the previous view manually, so here we try
                        //to get the saved holder instead re-inflating
                        holder = (AbsenceViewHolder) view.getTag();
                }
                if (holder == null) {
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    absenceBinding = AbsenceForListBinding.inflate(inflater);
                    view = absenceBinding.getRoot();
                    holder = createAbsenceViewHolder();
                    view.setTag(holder);
                }
                // Absence rows show only the start and end times, trimmed the same way as visit
                // times.
                trimTimeToMinutesIfNeeded(holder.absenceTimeFrom, absence.getStartTime());
                trimTimeToMinutesIfNeeded(holder.absenceTimeTo, absence.getEndTime());
            }
        }

        return view;
    }

    /**
     * Keeps the first five characters when the value has eight or more, so "08:30:00" becomes
     * "08:30", while "08:30" is shown as it is. A null time throws.
     */
    private void trimTimeToMinutesIfNeeded(TextView time, String timeFromAbsence) {
        if (timeFromAbsence.length() > 7) {
            time.setText(timeFromAbsence.substring(0, 5));
        } else {
            time.setText(timeFromAbsence);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Matching runs on the Filter's background thread under the visitsData lock. publishResults
     * then updates the adapter's lists on the UI thread.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<Visit> matched = new ArrayList<>();
                    synchronized (visitsData) {
                    // A blank constraint matches every visit. Otherwise each visit is tested
                    // against a word-prefix pattern built from the constraint.
                    if (StringUtils.isNotBlank(constraint)) {
                        Pattern pattern = TextUtils.getWordPrefixPatternWithSpaces(constraint);
                        for (final Visit visit : visitsData) {
                            // The searched text is name, surname, PESEL, office and start time
                            // joined by spaces, so one query can match any of them. Each visit in
                            // visitsData must have a patient, or this line throws.
                            String patientData = String.format("%s %s %s %s %s", visit.getPatient().getName(),
                                    visit.getPatient().getSurname(), visit.getPatient().getPesel(),
                                    visit.getOfficeName(), visit.getTimeFrom());
                            if (pattern.matcher(patientData).matches()) {
                                matched.add(visit);
                            }
                        }
                    } else {
                        matched.addAll(visitsData);
                    }
                    }
                    // The values and count describe a private list of matches. publishResults
                    // copies it into filteredVisits on the UI thread.
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matched;
                    filterResults.count = matched.size();
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The merged list is rebuilt as the matching visits followed by all absences,
                    // without sorting again. Absences therefore stay visible whatever the query.
                    filteredVisits.clear();
                    if (results.values != null) {
                        filteredVisits.addAll((ArrayList<Visit>) results.values);
                    }
                    elements.clear();
                    elements.addAll(filteredVisits);
                    elements.addAll(absencesData);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Takes effect at the next setData or refresh call, which decides whether to show or remove
     * the footer.
     */
    public void setEmptyListView(View viewWhenNoVisits) {
        this.emptyListView = viewWhenNoVisits;
    }

    /**
     * Replaces the ListView passed to the constructor as the target for empty-footer handling.
     */
    public void setListView(ListView mainListView) {
        this.listView = mainListView;
    }

    /**
     * Returns the adapter's own list rather than a copy. Changes made through it skip the rebuild
     * of elements and the lock used by the refresh methods.
     */
    public ArrayList<Visit> getVisitsData() {
        return visitsData;
    }

}
