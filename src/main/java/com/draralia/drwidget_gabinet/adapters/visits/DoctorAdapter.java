/*
 * Shows a list of workers and lets the user pick one as the doctor for a new visit. The adapter
 * keeps two lists. The full list is the one the text filter searches, and the filtered list is the
 * one the row methods read. setData resets both lists, while filter results replace only the
 * filtered one. Tapping a row animates its background, stores the worker in the shared Globals
 * after clearing the visit types kept there, and asks the hosting NavigateActivity to go back.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.DoctorForListBinding;
import com.draralia.drwidget_gabinet.entity.Worker;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DoctorAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {

    /**
     * Every worker passed to setData; the filter always searches this list, never the already
     * filtered one, so widening a search brings back earlier hidden rows.
     */
    private final ArrayList<Worker> doctorData = new ArrayList<>();
    /**
     * The rows actually shown; getCount, getItem, getItemId and getView all index into this list,
     * so positions refer to the filtered order.
     */
    private final ArrayList<Worker> filteredWorkers = new ArrayList<>();
    private final Context context;
    private Filter filter;
    /**
     * Binding of the most recently inflated row; createViewHolder reads its views, so it is only
     * meaningful right after inflation in getView.
     */
    private DoctorForListBinding binding;
    private final Globals globals;


    public DoctorAdapter(Context context, Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    /**
     * Elements are copied into the adapter's own lists, so later changes to the caller's list are
     * not seen until setData runs again; null just empties both lists.
     */
    public void setData(ArrayList<Worker> data) {
        doctorData.clear();
        filteredWorkers.clear();

        if (data != null) {
            doctorData.addAll(data);
            filteredWorkers.addAll(data);
        }
        // wymusza odswiezenie widoku
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredWorkers.size();
    }

    @Override
    public Worker getItem(int i) {
        return filteredWorkers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A null entry maps to id 0; otherwise the worker's own id is used.
        if (filteredWorkers.get(i) == null) {
            return 0;
        } else {
            return filteredWorkers.get(i).getId();
        }
    }

    private ViewHolder createViewHolder() {
        ViewHolder holder = new ViewHolder()
                .setDoctorTitle(binding.doctorTitle)
                .setDoctorName(binding.doctorName);

        return holder;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        DoctorAdapter.ViewHolder holder;

        // A new row is inflated and its holder stored as the view tag, so a recycled row can reuse
        // the same TextViews without looking them up again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = DoctorForListBinding.inflate(inflater);
            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (DoctorAdapter.ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        final Worker worker = filteredWorkers.get(i);
        if (worker != null) {

            // Null or empty degree hides the title; the else branch must set VISIBLE explicitly
            // because a recycled row may still be hidden from an earlier worker.
            if (worker.getAcademicDegree() == null || worker.getAcademicDegree().isEmpty()) {
                holder.doctorTitle.setVisibility(View.GONE);
            } else {
                holder.doctorTitle.setText(worker.getAcademicDegree());
                holder.doctorTitle.setVisibility(View.VISIBLE);
            }

            // Surname comes before given name, separated by one space, matching the order the
            // filter searches.
            holder.doctorName.setText(String.format("%s %s", worker.getSurname(), worker.getName()));
            // The listener is replaced on every bind so the lambda captures the worker now at this
            // position, not one from a previous use of the recycled view.
            convertView.setOnClickListener(view -> {
                // Tap feedback fades the background from tile_color to gabinet_specialtes_color
                // over 300 ms, while the back navigation below starts at the same time.
                ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(),
                        ContextCompat.getColor(context, R.color.tile_color),
                        ContextCompat.getColor(context, R.color.gabinet_specialtes_color))
                        .setDuration(300)
                        .start();
                // Any visit types already chosen for a new visit are discarded whenever a doctor
                // is picked here.
                globals.getTypesToNewVisit().clear();
                globals.setDoctorToNewVisit(worker);
                ((NavigateActivity) context).onBackPressed();
            });
        }

        return convertView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The filter is created once and reused, and it reads the adapter's lists directly.
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    ArrayList<Worker> matches = new ArrayList<>();

                    // A null, empty or whitespace-only constraint returns every worker.
                    if (StringUtils.isNotBlank(constraint)) {
                        for (Worker worker : doctorData) {
                            // Matching is a case-insensitive substring test on "surname name pwz
                            // degree"; String.format renders a null field as the text "null",
                            // which becomes part of the searched string.
                            String workerSurnameNameWsesAcademicDegree = String.format("%s %s %s %s", worker.getSurname(), worker.getName(), worker.getPwz(), worker.getAcademicDegree()).toLowerCase();
                            if (workerSurnameNameWsesAcademicDegree.contains(constraint.toString().toLowerCase())) {
                                matches.add(worker);
                            }
                        }
                    } else {
                        matches.addAll(doctorData);
                    }

                    FilterResults result = new FilterResults();
                    result.values = matches;
                    result.count = matches.size();

                    return result;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The filtered list is cleared before the matches are added, so null results
                    // leave an empty list rather than stale rows.
                    filteredWorkers.clear();
                    if (results.values != null) {
                        filteredWorkers.addAll((ArrayList<Worker>) results.values);
                    }
                    // wymusza odswiezenie widoku
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Caches the two row TextViews so getView can fill a recycled row directly.
     */
    static class ViewHolder {
        private TextView doctorTitle;
        private TextView doctorName;

        public DoctorAdapter.ViewHolder setDoctorTitle(TextView doctorTitle) {
            this.doctorTitle = doctorTitle;
            return this;
        }

        public DoctorAdapter.ViewHolder setDoctorName(TextView doctorName) {
            this.doctorName = doctorName;
            return this;
        }
    }
}
