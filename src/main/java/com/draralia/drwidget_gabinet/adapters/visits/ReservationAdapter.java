/*
 * Lists visit reservations as rows showing date, start time, patient, doctor and office, with
 * accept and reject buttons hidden until the row is tapped. Either button asks for confirmation in
 * a dialog. A yes starts ChangeVisitState, which sends the approved or canceled state for that
 * visit to a URL built from Globals. setData and removeReservation keep an optional empty-list
 * footer on the list view in step with whether any reservation is left.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ReservationForListBinding;
import com.draralia.drwidget_gabinet.entity.Visit;
import com.draralia.drwidget_gabinet.model.visits.ChangeVisitState;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.utils.VisitStates;

import java.util.ArrayList;

public class ReservationAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
    /**
     * Binding of the row last inflated; createViewHolder reads its views from it.
     */
    private ReservationForListBinding binding;
    private final Activity activity;
    private final ArrayList<Visit> data = new ArrayList<>();
    /**
     * List view passed in the last setData call; removeReservation reuses it.
     */
    private ListView listView;
    /**
     * Optional view shown as a non-selectable footer while there are no reservations.
     */
    private View emptyListView = null;

    public ReservationAdapter(final Activity activity) {
        this.activity = activity;
    }

    /**
     * The rows are copied from the given list. With no rows, the footer is added only if the list
     * view has no footer at all; with rows, it is removed. Without an empty view, neither happens.
     */
    public void setData(final ArrayList<Visit> data, final ListView listView) {
        this.listView = listView;
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        if (getCount() == 0 && emptyListView != null) {
            if (listView != null) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(emptyListView, null, false);
                }
                listView.refreshDrawableState();
            }
        } else if (emptyListView != null && listView != null) {
            listView.removeFooterView(emptyListView);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Visit getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the visit ids.
        return getItem(position).getVisitId();
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /**
     * Must follow an inflate in getView, since it reads the binding field.
     */
    private ViewHolder createViewHolder() {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.reservDate = binding.reservDate;
        viewHolder.reservTime = binding.reservTime;
        viewHolder.patientName = binding.patientName;
        viewHolder.patientPesel = binding.patientPesel;
        viewHolder.doctorName = binding.doctorName;
        viewHolder.departmentName = binding.departmentName;
        viewHolder.visitChangeLayout = binding.visitChangeLayout;
        viewHolder.rejectVisit = binding.rejectVisit;
        viewHolder.acceptVisit = binding.acceptVisit;

        return viewHolder;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            binding = ReservationForListBinding.inflate((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = binding.getRoot();
            holder = createViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

            if (holder == null) {
                holder = createViewHolder();
            }
        }

        final Visit visit = data.get(position);
        if (visit != null) {
            // The date is converted from the standard format to the short day-month-year format.
            holder.reservDate.setText(DateUtils.changeDateFormat(DateUtils.STANDARD_DATE_FORMAT, DateUtils.DAY_SHORTER_MONTH_WITH_YEAR, visit.getDate()));
            String timeFrom = visit.getTimeFrom();
            // drop the seconds part
            if (timeFrom.length() > 5) {
                // Example: "08:30:00" has its last colon at index 5, giving "08:30"; a
                // five-character time is shown as it is.
                timeFrom = timeFrom.substring(0, timeFrom.lastIndexOf(":"));
            }
            holder.reservTime.setText(String.format("%s %s", activity.getString(R.string.hourShortText), timeFrom));
            if (visit.getPatient() != null) {
                holder.patientName.setText(String.format("%s %s", visit.getPatient().getSurname(), visit.getPatient().getName()));
                holder.patientPesel.setText(visit.getPatient().getPesel());
            } else {
                holder.patientName.setText("");
                holder.patientPesel.setText("");
            }
            if (visit.getDoctor() != null) {
                holder.doctorName.setText(String.format("%s %s", visit.getDoctor().getLastName(), visit.getDoctor().getFirstName()));
            } else {
                holder.doctorName.setText("");
            }
            // Globals is taken from the activity's application object, so that application must be
            // a Globals instance.
            final Globals globals = (Globals) activity.getApplication();
            holder.departmentName.setText(visit.getOfficeName());
            final ViewHolder finalHolder = holder;
            // Both actions need a timeFrom of at least five characters for the "HH:mm" part of the
            // question. A missing patient is shown with empty names.
            final String patientFirstName = visit.getPatient() != null ? visit.getPatient().getName() : "";
            final String patientSurname = visit.getPatient() != null ? visit.getPatient().getSurname() : "";
            // Accept hides the action buttons and builds the question from the patient names, the
            // long date and the first five characters of timeFrom, then opens the dialog. The
            // tracking event is sent on the tap, before any answer.
            finalHolder.acceptVisit.setOnClickListener((l) -> {
                finalHolder.visitChangeLayout.setVisibility(View.GONE);
                String typeString = String.format(activity.getString(R.string.acceptReservationQuestion), patientFirstName,
                        patientSurname, DateUtils.stringStandardDateToDayWithMonthNameAndYear(visit.getDate()),
                        visit.getTimeFrom().substring(0, 5));
                changeStateWithDialog(visit, globals, typeString, VisitStates.VISIT_STATE_APPROVED);
                TrackingApplication.trackerEvent("AKCEPTACJA_REZERWACJI", "AKCEPTACJA_REZERWACJI", visit.getVisitId());
            });
            // Reject follows the same path with the rejection question and VISIT_STATE_CANCELED.
            finalHolder.rejectVisit.setOnClickListener((l) -> {
                finalHolder.visitChangeLayout.setVisibility(View.GONE);
                String typeString = String.format(activity.getString(R.string.rejectReservationQuestion), patientFirstName,
                        patientSurname, DateUtils.stringStandardDateToDayWithMonthNameAndYear(visit.getDate()),
                        visit.getTimeFrom().substring(0, 5));
                changeStateWithDialog(visit, globals, typeString, VisitStates.VISIT_STATE_CANCELED);
                TrackingApplication.trackerEvent("ODRZUCENIE_REZERWACJI", "ODRZUCENIE_REZERWACJI", visit.getVisitId());
            });
            // Tapping the row toggles its accept and reject buttons.
            view.setOnClickListener(l -> {
                if (finalHolder.visitChangeLayout.getVisibility() == View.VISIBLE) {
                    finalHolder.visitChangeLayout.setVisibility(View.GONE);
                } else {
                    finalHolder.visitChangeLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        return view;
    }

    /**
     * Shows a yes/no dialog with the question. Yes starts ChangeVisitState with this adapter,
     * using the core base URL chosen by globals.isProd() followed by CHANGE_VISIT_STATE with its
     * token and visit id placeholders filled in. No only redraws the rows. On tablets the dialog
     * window is set to 400 by 400 dp.
     */
    private void changeStateWithDialog(final Visit visit, final Globals globals, final String typeString, final VisitStates state) {
        View.OnClickListener positiveListener = v -> new ChangeVisitState((NavigateActivity) activity, globals, visit, state, false, ReservationAdapter.this)
                .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), Urls.CHANGE_VISIT_STATE.replace("##TOKEN##", globals.getToken()).replace("##VISIT_ID_VALUE##", String.valueOf(visit.getVisitId()))));
        View.OnClickListener negativeListener = l -> notifyDataSetChanged();
        AlertDialog alertDialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(R.string.lookOutWithoutComma),
                R.id.dialog_title, typeString, R.id.dialogText, activity.getString(R.string.yes), R.id.acceptButton, positiveListener, activity.getString(R.string.no), R.id.noButton,
                negativeListener, true, R.layout.yes_no_info, true);
        if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
            alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
        }
    }

    /**
     * Selection callbacks are empty; rows react through the click listeners set in getView.
     */
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View selectedItemView, final int position, final long id) {

    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

    /**
     * Removes the visit by equals. Once the list is empty, setData runs on the same empty list
     * with the stored list view, so the empty footer is added and the rows are redrawn; a list
     * that still has rows is not redrawn here.
     */
    public void removeReservation(final Visit visit) {
        data.remove(visit);
        if (data.isEmpty()) {
            setData(data, listView);
        }
    }

    /**
     * Row views cached in the view tag.
     */
    private static class ViewHolder {
        private TextView reservDate;
        private TextView reservTime;
        private TextView patientName;
        private TextView patientPesel;
        private TextView doctorName;
        private TextView departmentName;
        private LinearLayout visitChangeLayout;
        private Button rejectVisit;
        private Button acceptVisit;
    }
}
