/*
 * Lists ICD-10 entries and lets a tap change the recognitions of the current visit held in
 * Globals. Typing drives the filter: non-blank text starts a GetIcd10 request that is given this
 * adapter, while blank text empties the list and adds the empty-list footer. On a tap, the entry
 * is removed if already recognised, otherwise it is added to the selected map. The selected map is
 * then merged into the recognitions, the main and associated states are rebalanced, and the screen
 * pops its navigation back stack. Row highlighting is read from the same recognitions map, so it
 * reflects the shared state rather than any state in the adapter.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.Icd10ForListBinding;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.model.visits.GetIcd10;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Icd10States;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Icd10Adapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {

    /**
     * The only list; it holds whatever setData last received, and the filter returns it unchanged
     * instead of computing matches itself.
     */
    private final ArrayList<Icd10> filteredIcd10 = new ArrayList<>();
    private final Context context;
    private final Globals globals;
    /**
     * Used to flip a row's checked state on tap and to add or remove the empty-list footer.
     */
    private final ListView icd10List;
    private Filter filter;
    private Icd10ForListBinding binding;
    /**
     * Footer shown for a blank search; it should be set through setEmptyListView before the filter
     * runs with blank text, because publishResults adds it to the list.
     */
    private View emptyListView = null;
    /**
     * Last search text, written in performFiltering and read in publishResults; an empty value
     * marks a blank search.
     */
    private String text = "";

    public Icd10Adapter(Context context, Globals globals, ListView icd10List) {
        this.context = context;
        this.globals = globals;
        this.icd10List = icd10List;
    }

    /**
     * Replaces the rows, and drops the empty-list footer once there is at least one result.
     */
    public void setData(ArrayList<Icd10> data) {
        filteredIcd10.clear();

        if(data != null) {
            filteredIcd10.addAll(data);
        }

        // The footer is removed only when rows exist and both views are known, so an empty result
        // keeps any footer already shown.
        if(getCount() != 0 && emptyListView != null && icd10List != null) {
            icd10List.removeFooterView(emptyListView);
        }
        // wymusza odswiezenie widoku
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredIcd10.size();
    }

    @Override
    public Icd10 getItem(int i) {
        return filteredIcd10.get(i);
    }

    @Override
    public long getItemId(int i) {
        // A null entry maps to id 0; otherwise the ICD-10 entry's own id is used.
        if(filteredIcd10.get(i) == null) {
            return 0;
        } else {
            return filteredIcd10.get(i).getId();
        }
    }

    private ViewHolder createViewHolder() {
        ViewHolder holder = new ViewHolder()
                .setIcd10CodeView(binding.icd10code)
                .setIcd10DescrView(binding.icd10Description)
                .setBackground(binding.background);
        return holder;
    }

    @Override
    public View getView(int i, View convertView , ViewGroup viewGroup) {
        ViewHolder holder;

        // A new row is inflated and its holder stored as the tag; recycled rows reuse the tagged
        // holder.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            binding = Icd10ForListBinding.inflate(inflater);

            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if(holder == null) {
                holder = createViewHolder();
            }
        }

        final Icd10 icd10 = filteredIcd10.get(i);
        if(icd10 != null) {
            holder.icd10CodeView.setText(icd10.getCode());
            holder.icd10DescrView.setText(icd10.getDescription());

            // Replaced on every bind so the lambda captures this row's entry and position i.
            convertView.setOnClickListener(view -> {
                // An entry already in the recognitions is removed. Otherwise its starting state
                // depends on whether any recognition exists: the first one becomes MAIN_NO_CHRONIC
                // and later ones ASSOCIATE_NO_CHRONIC. For example, tapping A on an empty visit
                // makes A main, and tapping B afterwards makes B associated.
                if(globals.getActualVisitDetails().getRecognitions().containsKey(icd10)) {
                    globals.getActualVisitDetails().getRecognitions().remove(icd10);
                } else {
                    if(globals.getActualVisitDetails().getRecognitions().isEmpty()) {
                        globals.getSelected().put(icd10, Icd10States.MAIN_NO_CHRONIC);
                    } else {
                        globals.getSelected().put(icd10, Icd10States.ASSOCIATE_NO_CHRONIC);
                    }
                }
                // Flips the list's checked state for the position captured at bind time.
                icd10List.setItemChecked(i,!icd10List.isItemChecked(i));

                // Entries in the selected map overwrite the states of the same keys in the
                // recognitions.
                globals.getActualVisitDetails().getRecognitions().putAll(globals.getSelected());

                // Tracks whether a main state was already met and remembers the first non-main
                // key, both in the map's own iteration order.
                boolean isMainSelected = false;
                Icd10 notMainSelected = null;

                // only the first main recognition stays main, the others become associated
                for (Map.Entry<Icd10, Icd10States> entry : globals.getActualVisitDetails().getRecognitions().entrySet()) {
                    if(entry.getValue() == Icd10States.MAIN_CHRONIC || entry.getValue() == Icd10States.MAIN_NO_CHRONIC) {

                        if(!isMainSelected) {
                            isMainSelected = true;
                        } else {
                            // Demotion keeps the chronic flag. For example, with two main entries
                            // X then Y in iteration order, X stays main and Y becomes
                            // ASSOCIATE_CHRONIC if it was MAIN_CHRONIC.
                            if (entry.getValue() == Icd10States.MAIN_CHRONIC) {
                                entry.setValue(Icd10States.ASSOCIATE_CHRONIC);
                            } else {
                                entry.setValue(Icd10States.ASSOCIATE_NO_CHRONIC);
                            }
                        }
                    } else {
                        if(notMainSelected == null)
                            notMainSelected = entry.getKey();
                    }
                }

                // no main recognition left, promote the first associated one
                if(!isMainSelected && notMainSelected != null) {
                    // Promotion also keeps the chronic flag; any state other than
                    // ASSOCIATE_CHRONIC becomes MAIN_NO_CHRONIC. After this step a non-empty
                    // recognitions map holds exactly one main entry.
                    if(globals.getActualVisitDetails().getRecognitions().get(notMainSelected) == Icd10States.ASSOCIATE_CHRONIC) {
                        globals.getActualVisitDetails().getRecognitions().put(notMainSelected, Icd10States.MAIN_CHRONIC);
                    } else {
                        globals.getActualVisitDetails().getRecognitions().put(notMainSelected, Icd10States.MAIN_NO_CHRONIC);
                    }
                }

                // The context is cast to an Activity that must host nav_host_fragment; the
                // keyboard is hidden before leaving the screen.
                if(context != null) {
                    Utils.hideKeyboard(view, context);
                    NavController navController = Navigation.findNavController((Activity) this.context, R.id.nav_host_fragment);
                    navController.popBackStack();
                }
            });

            // The highlight is recomputed on every bind from the shared recognitions, so recycled
            // rows do not keep the colour of a previous entry.
            if(globals.getActualVisitDetails().getRecognitions().containsKey(icd10)) {
                holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.selected_icd10));
            } else {
                holder.background.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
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
        if(filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Non-blank text starts a request whose URL is the core base chosen by isProd,
                    // followed by the GET_ICD_10 template with its ##TOKEN## and ##SEARCHED_TEXT##
                    // placeholders replaced by the token and the typed text.
                    if(constraint != null && !constraint.toString().trim().isEmpty()) {
                        text = constraint.toString();
                        try {
                            new GetIcd10(context, globals, Icd10Adapter.this)
                                    .startAsync(String.format("%s%s",
                                            Urls.chooseProperlyCore(globals.isProd()),
                                            Urls.GET_ICD_10.replace("##TOKEN##", globals.getToken())
                                                    .replace("##SEARCHED_TEXT##", constraint.toString())));
                        } catch (Exception e) {
                            // A failure to start the request is printed and reported through
                            // SentryUtilsGabinet with the searched text attached, and filtering
                            // still returns the current list.
                            e.printStackTrace();
                            HashMap<String, String> additionalInfoAboutError = new HashMap<>();
                            additionalInfoAboutError.put("szukany tekst", String.valueOf(constraint));
                            SentryUtilsGabinet.logSentryDefaultError(globals, context, e, "Wyszukiwanie", "Błąd wyszukiwania icd10", additionalInfoAboutError);
                        }
                    } else {
                        text = "";
                    }

                    // The result wraps the live list itself, and publishResults never reads it.
                    FilterResults result = new FilterResults();
                    result.values = filteredIcd10;
                    result.count = filteredIcd10.size();

                    return result;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only a blank search changes the list here; checking the footer count first
                    // prevents adding the footer twice, and the following empty setData leaves the
                    // footer in place because the count is 0.
                    if(text.equals("")) {
                        if(icd10List.getFooterViewsCount() == 0) {
                            icd10List.addFooterView(emptyListView, null, false);
                        }
                        setData(new ArrayList<>());
                    }
                }
            };
        }

        return filter;
    }

    /**
     * Supplies the footer that a blank search shows.
     */
    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /**
     * Holds the code, description and background views of one row; the background carries the
     * selected highlight.
     */
    private static class ViewHolder {
        private TextView icd10CodeView;
        private TextView icd10DescrView;
        private LinearLayout background;

        public ViewHolder setIcd10CodeView(TextView icd10CodeView) {
            this.icd10CodeView = icd10CodeView;
            return this;
        }

        public ViewHolder setIcd10DescrView(TextView icd10DescrView) {
            this.icd10DescrView = icd10DescrView;
            return this;
        }

        public ViewHolder setBackground(LinearLayout background) {
            this.background = background;
            return this;
        }
    }
}
