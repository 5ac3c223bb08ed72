/*
 * Shows ICD-10 state values in a spinner, using one layout for the selected item and another for
 * the drop-down rows. Each row's text comes from the state's getType(context). Both views reuse
 * recycled rows through a holder kept in the view's tag.
 */
package com.draralia.drwidget_gabinet.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.utils.Icd10States;

import java.util.ArrayList;
import java.util.Arrays;

public class Icd10ArrayAdapter extends ArrayAdapter<Icd10States> {

    private final Context context;
    private final ArrayList<Icd10States> statesList;

    public Icd10ArrayAdapter(Context context, Icd10States[] objects) {
        // Resource id 0 is passed because both view methods inflate their own layouts.
        super(context, 0, objects);
        this.context = context;
        // Copies the array into a list of its own. Both view methods read rows from this list by
        // position.
        this.statesList = new ArrayList<>(Arrays.asList(objects));
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent)
    {
        LayoutInflater dropDownInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (view == null) {
            view = dropDownInflater.inflate(R.layout.icd10_spinner_dropdown_item, parent, false);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A recycled view without a holder gets a new one. The new holder is not stored on the
            // tag, so the same lookup runs again the next time that view is reused.
            if (holder == null) {
                holder = createViewHolder(view);
            }
        }
        Icd10States state = statesList.get(position);
        holder.stateName.setText(state.getType(context));
        // Even positions (0, 2, 4…) get tile_color and odd positions get white, which stripes the
        // list. Both branches set a colour, so a recycled row never keeps its old background.
        if (position % 2 == 0) {
            holder.stateName.setBackgroundColor(ContextCompat.getColor(context, R.color.tile_color));
        } else {
            holder.stateName.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        return view;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        LayoutInflater dropDownInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (view == null) {
            view = dropDownInflater.inflate(R.layout.icd10_spinner_item, parent, false);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = createViewHolder(view);
            }
        }
        Icd10States state = statesList.get(position);
        holder.stateName.setText(state.getType(context));
        return view;
    }

    private static class ViewHolder {
        private TextView stateName;
    }

    private ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.stateName = view.findViewById(R.id.stateName);
        return holder;
    }
}
