/*
 * Lists offices as rows of office name and optional department name, sorted in setData and
 * narrowed by a filter over every office held in Globals. Tapping a row briefly fades its
 * background, stores the office for a new visit, clears the visit types chosen so far and goes
 * back. The filter works from the full office list in Globals, so its results replace whatever
 * setData last loaded.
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

import com.weldanor.utils.TextUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.OfficeForListBinding;
import com.draralia.drwidget_gabinet.entity.Office;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class OfficeAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {
    /**
     * Rows currently shown; they are replaced either by setData or by the filter results.
     */
    private final ArrayList<Office> officeData = new ArrayList<>();
    /**
     * Created lazily on the first getFilter call and reused after that.
     */
    private Filter filter;
    private final Context context;
    private final Globals globals;
    /**
     * Binding of the row last inflated; createViewHolder reads its views from it.
     */
    private OfficeForListBinding binding;

    public OfficeAdapter(final Context context, final Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    /**
     * Sorts the caller's list in place before copying it. The key is the office name and the
     * department, lowercased and joined by a space, with a missing department counting as empty:
     * "Clinic" with no department gives "clinic ", and with department "Surgery" gives "clinic
     * surgery". The keys are compared with the default locale's Collator. A null list empties the
     * rows.
     */
    public void setData(final ArrayList<Office> data) {
        officeData.clear();
        if (data != null) {
            Collections.sort(data, (office, other) -> Collator.getInstance().compare(String.format("%s %s", office.getOfficeName().toLowerCase(), StringUtils.defaultString(office.getDepartmentName()).toLowerCase()), String.format("%s %s", other.getOfficeName().toLowerCase(), StringUtils.defaultString(other.getDepartmentName()).toLowerCase())));
            officeData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return officeData.size();
    }

    @Override
    public Office getItem(int position) {
        return officeData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null office gets id 0.
        if (officeData.get(position) == null) {
            return 0;
        }
        return officeData.get(position).getId();
    }

    /**
     * Must follow an inflate in getView, as it reads the binding field.
     */
    private ViewHolder createViewHolder() {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.officeName = binding.officeName;
        viewHolder.departmentName = binding.departmentName;

        return viewHolder;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            binding = OfficeForListBinding.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = binding.getRoot();
            holder = createViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

            if (holder == null) {
                holder = createViewHolder();
            }
        }

        final Office office = officeData.get(i);
        if (office != null) {
            holder.officeName.setText(office.getOfficeName());
            // A null or empty department hides its view, and it is shown again otherwise because a
            // recycled row may have been hidden.
            if (office.getDepartmentName() == null || office.getDepartmentName().isEmpty()) {
                holder.departmentName.setVisibility(View.GONE);
            } else {
                holder.departmentName.setText(office.getDepartmentName());
                holder.departmentName.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(v -> {
                // Fades the tapped row from the tile color to the specialties color over 300 ms;
                // the animation starts before going back.
                ObjectAnimator colorFade = ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(context, R.color.tile_color), ContextCompat.getColor(context, R.color.gabinet_specialtes_color));
                colorFade.setDuration(300);
                colorFade.start();
                // Types already chosen for the new visit are cleared and the office stored before
                // returning. The context must be a NavigateActivity for the back navigation.
                globals.getTypesToNewVisit().clear();
                globals.setOfficeToNewVisit(office);
                ((NavigateActivity) context).onBackPressed();
            });
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Builds the result list from globals.getAllOffices(), in that list's
                    // order rather than the setData sort. A blank query restores every office.
                    final ArrayList<Office> filtered = new ArrayList<>();
                    // Only the office name is tested, and matches() requires the whole name to fit
                    // the pattern built from the query, not just a part of it.
                    if (StringUtils.isNotBlank(charSequence)) {
                        Pattern pattern = TextUtils.getWordPrefixPatternWithSpaces(charSequence);
                        for (Office office : globals.getAllOffices()) {
                            Matcher matcher = pattern.matcher(office.getOfficeName());
                            if (matcher.matches()) {
                                filtered.add(office);
                            }
                        }
                    } else {
                        filtered.addAll(globals.getAllOffices());
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = filtered;
                    filterResults.count = filtered.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Replaces officeData with the results on the UI thread and redraws.
                    officeData.clear();
                    if (filterResults.values != null) {
                        // The cast holds because performFiltering always stores an ArrayList of
                        // offices.
                        @SuppressWarnings("unchecked")
                        final ArrayList<Office> results = (ArrayList<Office>) filterResults.values;
                        officeData.addAll(results);
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Selection callbacks are empty; rows react through the click listener set in getView.
     */
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View selectedItemView, final int position, final long id) {

    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

    /**
     * Row views cached in the view tag.
     */
    static class ViewHolder {
        private TextView officeName;
        private TextView departmentName;
    }

}
