/*
 * Lists workers for picking one, with a text filter. setData fills both the full list and the
 * visible list. getCount, getItem and getView read only the visible list, which the filter
 * replaces when it publishes results. Tapping a row stores that worker in the application Globals
 * and flags visits for reload. It then marks the previous back-stack entry with RELOAD_VISITS and
 * pops back to that entry. The row with id -1 gets its own icon. Other rows get one of two icons,
 * depending on whether the worker's groups include DOCTOR.
 */
package com.draralia.drwidget_gabinet.adapters;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.WorkerForListBinding;
import com.draralia.drwidget_gabinet.entity.Worker;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.UserType;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class WorkerAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable  {

    /**
     * Full list: the source that filtering searches.
     */
    private final ArrayList<Worker> workerData = new ArrayList<>();
    /**
     * Rows currently shown. It equals workerData until a filter publishes a narrower result.
     */
    private final ArrayList<Worker> filteredWorkers = new ArrayList<>();
    private final NavigateActivity activity;
    private final Globals globals;
    /**
     * Binding of the row inflated most recently. createViewHolder reads its views from this field,
     * so getView sets it just before creating a holder for a new row.
     */
    private WorkerForListBinding binding;
    private Filter filter;

    public WorkerAdapter(final NavigateActivity activity, Globals globals){
        this.activity = activity;
        this.globals = globals;
    }

    /**
     * Resets both lists, which drops any active filter result. A null argument leaves the adapter
     * empty.
     */
    public void setData(ArrayList<Worker> workers){
        workerData.clear();
        filteredWorkers.clear();
        if (workers != null) {
            workerData.addAll(workers);
            filteredWorkers.addAll(workers);
        }
        notifyDataSetChanged(); // Wywowaj requestLayout() i invalidate() dzieki czemu widok ListView przerysuje się ponownie
    }

    @Override
    public int getCount() {
        return filteredWorkers.size();
    }

    @Override
    public Worker getItem(int position) {
        return filteredWorkers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry gets id 0.
        if(filteredWorkers.get(position) == null) return 0;
        return filteredWorkers.get(position).getId();
    }

    private static class ViewHolder
    {
        private ImageView workerImage;
        private RelativeLayout workerLayout;
        private TextView workerName;
        private TextView workerTitle;
    }

    private ViewHolder createViewHolder(){
        ViewHolder holder = new ViewHolder();
        holder.workerName = binding.workerName;
        holder.workerImage = binding.workerImage;
        holder.workerLayout = binding.workerLayout;
        holder.workerTitle = binding.workerTitle;
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = WorkerForListBinding.inflate(layoutInflater);
            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if(holder == null){
                holder = createViewHolder();
            }
        }
        Worker worker = filteredWorkers.get(position);
        if(worker != null) {
            // Shows the surname first, then the name, separated by a space.
            holder.workerName.setText(String.format("%s %s", worker.getSurname(), worker.getName()));
            holder.workerTitle.setText(worker.getAcademicDegree());
            // id -1 marks the entry that stands for all workers. It gets its own icon and skips
            // the personnel-group check.
            if (worker.getId() == -1) {
                holder.workerImage.setImageResource(R.drawable.wszyscy_pracownicy);
            } else {
                if (worker.getPersonnelGroups().contains(UserType.DOCTOR)) {
                    holder.workerImage.setImageResource(R.drawable.lekarz_list);
                } else {
                    holder.workerImage.setImageResource(R.drawable.higienistka);
                }
            }
            // The lambda needs a variable that is effectively final. holder is assigned in two
            // branches, so it is copied here first.
            ViewHolder clickedHolder = holder;
            convertView.setOnClickListener( v -> {
                // 300 ms background fade from tile_color to white, as feedback for the tap. It
                // starts before navigation.
                ObjectAnimator colorFade = ObjectAnimator.ofObject(clickedHolder.workerLayout, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(activity, R.color.tile_color), ContextCompat.getColor(activity, R.color.white));
                colorFade.setDuration(300);
                colorFade.start();
                globals.setSelectedWorker(worker);
                globals.setShouldLoadVisits(true);

                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                // The previous screen is signalled through its saved state. The presence of the
                // RELOAD_VISITS key is the signal, not its value. Without a previous entry, the
                // signal is skipped and only the pop runs.
                if(navController.getPreviousBackStackEntry() != null){
                    SavedStateHandle savedStateHandle = navController.getPreviousBackStackEntry().getSavedStateHandle();
                    savedStateHandle.set("RELOAD_VISITS", "");
                }
                navController.popBackStack();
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
        // The filter is created on first request and the same instance is reused afterwards.
        if(filter == null){
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Builds a new list of matches. A null, empty or whitespace-only
                    // constraint restores the full list.
                    ArrayList<Worker> matchedWorkers = new ArrayList<>();
                    // Each worker's surname, name, pwz and academic degree are joined into one
                    // string. The match is a case-insensitive substring test, so "ann" matches a
                    // string containing "Anna".
                    if(StringUtils.isNotBlank(constraint)) {
                        for (Worker worker : workerData) {
                            String s = String.format("%s %s %s %s", worker.getSurname(), worker.getName(), worker.getPwz(), worker.getAcademicDegree());
                            if (s.toLowerCase().contains(constraint.toString().toLowerCase())) {
                                matchedWorkers.add(worker);
                            }
                        }
                    } else {
                        matchedWorkers.addAll(workerData);
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matchedWorkers;
                    filterResults.count = matchedWorkers.size();

                    return  filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Copies the matches into filteredWorkers on the UI thread, then redraws.
                    filteredWorkers.clear();
                    // A null result clears the visible list, leaving no rows.
                    if (results.values != null)
                        filteredWorkers.addAll((ArrayList<Worker>) results.values);
                    notifyDataSetChanged();
                }
            };
        }

        return filter;
    }
}
