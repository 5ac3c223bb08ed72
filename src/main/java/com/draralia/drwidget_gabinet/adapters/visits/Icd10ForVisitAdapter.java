/*
 * Shows the ICD-10 codes recorded for the current visit as list rows, each with a
 * code-and-description label, a delete button and a spinner for its recognition state. setData
 * copies a code-to-state map into a list and a map, sorts main codes first and redraws. Deleting a
 * row or changing a spinner edits the map and settles it on one main code, demoting extra ones and
 * promoting one when none is left. The whole map is then copied into the visit details held by
 * Globals. After either action the map holds exactly one main code whenever it is not empty, and
 * the optional title view gets a plain marker once the last code is removed.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.adapters.Icd10ArrayAdapter;
import com.draralia.drwidget_gabinet.databinding.Icd10ForListVisitBinding;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Icd10States;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Icd10ForVisitAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable {
    /**
     * Binding of the row most recently inflated in getView; createViewHolder reads its views from
     * here.
     */
    private Icd10ForListVisitBinding binding;
    private final Globals globals;
    private final Context context;
    /**
     * Sorted keys of recognitions, giving each row position its code.
     */
    private final ArrayList<Icd10> icd10Data = new ArrayList<>();
    /**
     * Code-to-state map that the rows edit; setData keeps it with the same keys as icd10Data.
     */
    private final HashMap<Icd10, Icd10States> recognitions = new HashMap<>();
    /**
     * Optional view whose left drawable is reset when the last code is deleted; it is set through
     * setRecognitionTitle and may stay null.
     */
    private TextView recognitionTitle;

    public Icd10ForVisitAdapter(final Context context, final Globals globals, final HashMap<Icd10, Icd10States> data) {
        this.context = context;
        this.globals = globals;
        setData(data);
    }

    /**
     * A null map keeps the current contents but still re-sorts and redraws. A non-null map
     * replaces both the list and the states, copying its entries, so later changes to the passed
     * map do not reach the adapter.
     */
    public void setData(final HashMap<Icd10, Icd10States> data) {
        if (data != null) {
            icd10Data.clear();
            icd10Data.addAll(data.keySet());
            recognitions.clear();
            recognitions.putAll(data);
        }
        // main recognition first, the rest by code
        Collections.sort(icd10Data, (icd10, other) -> {
            Icd10States icd10States = recognitions.get(icd10);
            Icd10States otherState = recognitions.get(other);
            if (icd10States == Icd10States.MAIN_CHRONIC || icd10States == Icd10States.MAIN_NO_CHRONIC) {
                return -1;
            } else if (otherState == Icd10States.MAIN_CHRONIC || otherState == Icd10States.MAIN_NO_CHRONIC) {
                return 1;
            }
            // Non-main codes compare as plain strings, so for example "J10" sorts before "J9"
            // because '1' is lower than '9'.
            return icd10.getCode().compareTo(other.getCode());
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return icd10Data.size();
    }

    @Override
    public Icd10 getItem(int position) {
        return icd10Data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry gets id 0, otherwise the code's own id is used.
        if (icd10Data.get(position) == null) {
            return 0;
        }
        return icd10Data.get(position).getId();
    }

    /**
     * Must run right after an inflate in getView, since it takes the views from the binding field.
     */
    private ViewHolder createViewHolder() {
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.icd10CodeAndDescrView = binding.icd10CodeAndDescr;
        viewHolder.kosz = binding.kosz;
        viewHolder.icd10StateSpinner = binding.icd10state;

        return viewHolder;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A new row is inflated and its holder stored as the view tag; a recycled row reuses the
        // holder from its tag.
        if (view == null) {
            binding = Icd10ForListVisitBinding.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = binding.getRoot();
            holder = createViewHolder();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

            if (holder == null) {
                holder = createViewHolder();
            }
        }

        final Icd10 icd10 = icd10Data.get(i);

        // Deletion works on a copy of the map, removing every entry equal to this row's code, and
        // then rebuilds the adapter from that copy through setData.
        holder.kosz.setOnClickListener(v -> {
            HashMap<Icd10, Icd10States> newRecognitions = new HashMap<>(recognitions);
            for (Iterator<Map.Entry<Icd10, Icd10States>> it = newRecognitions.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Icd10, Icd10States> item = it.next();
                if (item.getKey().equals(icd10)) {
                    it.remove();
                }
            }

            // keep exactly one main recognition among the remaining ones
            Icd10 icdChronic = null;
            Icd10 icdNoChronic = null;
            // In the map's iteration order the first main entry stays main and any later main
            // entry becomes ASSOCIATE_NO_CHRONIC, while the first non-main entry is kept as the
            // promotion candidate.
            for (Map.Entry<Icd10, Icd10States> entry : newRecognitions.entrySet()) {
                if (entry.getValue() == Icd10States.MAIN_CHRONIC || entry.getValue() == Icd10States.MAIN_NO_CHRONIC) {
                    if (icdChronic == null) {
                        icdChronic = entry.getKey();
                    } else {
                        entry.setValue(Icd10States.ASSOCIATE_NO_CHRONIC);
                    }
                } else if (icdNoChronic == null) {
                    icdNoChronic = entry.getKey();
                }
            }

            // If the deleted code was the only main one, another code becomes main and keeps its
            // chronic flag, as on the spinner. When the map is empty, nothing is promoted.
            if (icdChronic == null && icdNoChronic != null) {
                newRecognitions.put(icdNoChronic, newRecognitions.get(icdNoChronic) == Icd10States.ASSOCIATE_CHRONIC ? Icd10States.MAIN_CHRONIC : Icd10States.MAIN_NO_CHRONIC);
            }
            // setData re-sorts and redraws the rows; the global visit details are then replaced by
            // the same entries so both hold the same states.
            setData(newRecognitions);
            globals.getActualVisitDetails().getRecognitions().clear();
            globals.getActualVisitDetails().getRecognitions().putAll(newRecognitions);
            if (newRecognitions.isEmpty() && recognitionTitle != null) {
                recognitionTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oval_white_stroke_black, 0, 0, 0);
            }
        });

        // The row's spinner listener is detached while a fresh adapter of all Icd10States values
        // and this code's selection are set, and it is attached again afterwards, bound to this
        // row's code.
        holder.icd10StateSpinner.setOnItemSelectedListener(null);
        Icd10ArrayAdapter recognitionsTypeAdapter = new Icd10ArrayAdapter(context, Icd10States.values());
        holder.icd10StateSpinner.setAdapter(recognitionsTypeAdapter);
        if (icd10 != null) {
            holder.icd10CodeAndDescrView.setText(String.format("%s - %s", icd10.getCode(), icd10.getDescription()));
            if (recognitions.containsKey(icd10) && recognitions.get(icd10) != null) {
                // The state's display text from getType is matched to a spinner position; a code
                // without a state shows position 0.
                setStateSelection(holder.icd10StateSpinner, recognitions.get(icd10).getType(context));
            } else {
                holder.icd10StateSpinner.setSelection(0);
            }
        }
        holder.icd10StateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                // The cast relies on the spinner adapter holding Icd10States items, as it was
                // built from Icd10States.values().
                Icd10States icd10State = (Icd10States) adapterView.getItemAtPosition(position);
                boolean needToNotify = false;
                // a newly chosen main recognition demotes the previous main ones
                if (icd10State == Icd10States.MAIN_CHRONIC || icd10State == Icd10States.MAIN_NO_CHRONIC) {
                    // Other main codes are demoted to ASSOCIATE_NO_CHRONIC here whatever their
                    // chronic flag. put only replaces the values of existing keys, which is not a
                    // structural change, so the loop over entrySet goes on.
                    for (Map.Entry<Icd10, Icd10States> entry : recognitions.entrySet()) {
                        if (icd10 != null && !icd10.equals(entry.getKey())) {
                            if (entry.getValue() == Icd10States.MAIN_CHRONIC) {
                                recognitions.put(entry.getKey(), Icd10States.ASSOCIATE_NO_CHRONIC);
                                needToNotify = true;
                            } else if (entry.getValue() == Icd10States.MAIN_NO_CHRONIC) {
                                needToNotify = true;
                                recognitions.put(entry.getKey(), Icd10States.ASSOCIATE_NO_CHRONIC);
                            }
                        }
                    }
                }
                // The chosen state is stored before the second pass so that it takes part in the
                // single-main check.
                recognitions.put(icd10, icd10State);
                Icd10 icdChronic = null;
                Icd10 icdNoChronic = null;
                // In the second pass the first main entry in iteration order stays main, and any
                // other main entry is demoted keeping its chronic flag: MAIN_CHRONIC becomes
                // ASSOCIATE_CHRONIC and MAIN_NO_CHRONIC becomes ASSOCIATE_NO_CHRONIC.
                for (Map.Entry<Icd10, Icd10States> entry : recognitions.entrySet()) {
                    if (entry.getValue() == Icd10States.MAIN_CHRONIC || entry.getValue() == Icd10States.MAIN_NO_CHRONIC) {
                        if (icdChronic == null) {
                            icdChronic = entry.getKey();
                        } else {
                            if (entry.getValue() == Icd10States.MAIN_CHRONIC) {
                                entry.setValue(Icd10States.ASSOCIATE_CHRONIC);
                                needToNotify = true;
                            } else {
                                entry.setValue(Icd10States.ASSOCIATE_NO_CHRONIC);
                                needToNotify = true;
                            }
                        }
                    } else if (icdNoChronic == null || icdNoChronic.equals(icd10)) {
                        icdNoChronic = entry.getKey();
                    }
                }
                // no main recognition left: promote one of the associated ones
                if (icdChronic == null && icdNoChronic != null) {
                    if (recognitions.get(icdNoChronic) == Icd10States.ASSOCIATE_CHRONIC) {
                        recognitions.put(icdNoChronic, Icd10States.MAIN_CHRONIC);
                    } else {
                        recognitions.put(icdNoChronic, Icd10States.MAIN_NO_CHRONIC);
                    }
                    needToNotify = true;
                }
                // The global visit details receive the full map on every selection, while rows are
                // redrawn only when another entry changed or a promotion happened.
                globals.getActualVisitDetails().getRecognitions().clear();
                globals.getActualVisitDetails().getRecognitions().putAll(recognitions);
                if (needToNotify) {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;
    }

    /**
     * Matches the text against R.array.icd10Types ignoring case and uses the matching array index
     * as the spinner position; with no match, position 0 is selected.
     */
    private void setStateSelection(final Spinner icd10StateSpinner, final String state) {
        String states[] = context.getResources().getStringArray(R.array.icd10Types);
        for (int i = 0; i < states.length; i++) {
            if (states[i].equalsIgnoreCase(state)) {
                icd10StateSpinner.setSelection(i);
                return;
            }
        }
        icd10StateSpinner.setSelection(0);
    }

    public void setRecognitionTitle(final TextView recognitionTitle) {
        this.recognitionTitle = recognitionTitle;
    }

    /**
     * The adapter's own selection callbacks do nothing; each row's spinner gets its own listener
     * in getView.
     */
    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View selectedItemView, final int position, final long id) {

    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {

    }

    /**
     * Cached row views, kept in the row's tag so that a recycled view skips the binding lookups.
     */
    private static class ViewHolder {
        private ImageButton kosz;
        private TextView icd10CodeAndDescrView;
        private Spinner icd10StateSpinner;
    }
}
