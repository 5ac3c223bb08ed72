/*
 * Shows a patient's recognitions and filters them locally by ICD-10 code and description. setData
 * fills two lists: the full set, which filtering reads, and the shown set, which getCount, getItem
 * and getView read. The filter builds a word-prefix pattern from the query and keeps entries whose
 * "code description" text matches it; a blank query shows everything again. The empty-list footer
 * works as in the patient list: it is added when nothing is shown and removed otherwise.
 */
package com.draralia.drwidget_gabinet.adapters.patients;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.weldanor.utils.TextUtils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.RecognitionForListBinding;
import com.draralia.drwidget_gabinet.entity.Recognition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class RecognitionsAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {

    /**
     * Full source for filtering; it changes only in setData.
     */
    private final ArrayList<Recognition> recognitionsData = new ArrayList<>();
    /**
     * The rows actually shown; publishResults replaces it on each filter run.
     */
    private final ArrayList<Recognition> filteredRecognitions = new ArrayList<>();
    private Filter filter = null;
    private View emptyListView = null;
    private RecognitionForListBinding binding;
    private final Context context;

    public RecognitionsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Both lists are reset from the same input, so any earlier filter is dropped; the footer check
     * uses the shown count.
     */
    public void setData(@Nullable ArrayList<Recognition> recognitions, ListView listView) {
        recognitionsData.clear();
        filteredRecognitions.clear();
        if (recognitions != null) {
            recognitionsData.addAll(recognitions);
            filteredRecognitions.addAll(recognitions);
        }
        // The footer is added only if the list has no footers yet, and it is removed whenever
        // entries exist.
        if (getCount() == 0 && emptyListView != null) {
            if (listView != null) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(emptyListView, null, false);
                }
                listView.refreshDrawableState();
            }
        } else {
            if (emptyListView != null && listView != null) {
                listView.removeFooterView(emptyListView);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredRecognitions.size();
    }

    @Override
    public Recognition getItem(int position) {
        return filteredRecognitions.get(position);
    }

    /**
     * Ids are positions in the shown list, so the same recognition gets a different id after
     * filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads views from the last inflated binding, so it relies on getView setting that binding
     * just before.
     */
    private RecognitionsAdapter.ViewHolder createViewHolder() {
        RecognitionsAdapter.ViewHolder holder = new RecognitionsAdapter.ViewHolder();
        holder.icd10codeAndName = binding.icd10codeAndName;
        holder.recognType = binding.recognType;
        holder.recognDate = binding.recognDate;
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecognitionsAdapter.ViewHolder holder;
        if (convertView == null) {
            binding = RecognitionForListBinding.inflate(
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            // A recycled row normally carries its holder in its tag; a missing tag builds a new
            // holder from the current binding.
            holder = (RecognitionsAdapter.ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }
        final Recognition recognition = filteredRecognitions.get(position);
        // Each field is cleared when its source value is missing. An ICD-10 entry with a null
        // or empty code shows the unknownIcd10 text in place of code and name.
        if (recognition != null) {
            if (recognition.getIcd10() != null) {
                if (recognition.getIcd10().getCode() != null && !recognition.getIcd10().getCode().isEmpty()) {
                    holder.icd10codeAndName.setText(String.format("%s %s", recognition.getIcd10().getCode(), recognition.getIcd10().getDescription()));
                }else{
                    holder.icd10codeAndName.setText(R.string.unknownIcd10);
                }
            } else {
                holder.icd10codeAndName.setText("");
            }
            if (recognition.getState() != null) {
                holder.recognType.setText(recognition.getState().getType(context));
            } else {
                holder.recognType.setText("");
            }
            // A date tied to a visit gets the addedOnVisit text in front, joined by a space; a
            // date without a visit id is shown unchanged.
            if (recognition.getDate() != null) {
                if (recognition.getVisitId() != null) {
                    holder.recognDate.setText(String.format("%s %s", context.getString(R.string.addedOnVisit), recognition.getDate()));
                } else {
                    holder.recognDate.setText(recognition.getDate());
                }
            } else {
                holder.recognDate.setText("");
            }
        }
        return convertView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Built once on first use and kept for later queries.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<Recognition> matched = new ArrayList<>();
                    // Entries missing an ICD-10 entry, code or description never match a non-blank
                    // query, yet a blank query still shows them.
                    if (StringUtils.isNotBlank(constraint)) {
                        Pattern wordsPattern = TextUtils.getWordPrefixPatternWithSpaces(constraint);
                        for (Recognition r : recognitionsData) {
                            // matches() needs the pattern to cover the whole "code description"
                            // string, not just part of it.
                            if (r.getIcd10() != null && r.getIcd10().getCode() != null && r.getIcd10().getDescription() != null &&
                                    wordsPattern.matcher(String.format("%s %s", r.getIcd10().getCode(),
                                            r.getIcd10().getDescription())).matches()) {
                                matched.add(r);
                            }
                        }
                    } else {
                        matched.addAll(recognitionsData);
                    }
                    FilterResults fr = new FilterResults();
                    // values is a new list; publishResults copies it into the adapter's filtered
                    // list and notifies.
                    fr.values = matched;
                    fr.count = matched.size();
                    return fr;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread; a null result leaves the shown list empty.
                    filteredRecognitions.clear();
                    if (results.values != null)
                        filteredRecognitions.addAll((ArrayList<Recognition>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    /**
     * Only takes effect on the next setData, which decides whether the footer is shown.
     */
    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /**
     * Holds a row's three text views in its tag so they are not looked up again.
     */
    static class ViewHolder {
        private TextView icd10codeAndName;
        private TextView recognDate;
        private TextView recognType;
    }
}
