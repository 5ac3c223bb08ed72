/*
 * Shows the specialties held in Globals as a single-column list sorted by name, and lets one tap
 * pick a specialty for a new visit. The constructor loads the list from Globals through setData,
 * which sorts it, copies it and redraws the list. getView fills a new or recycled row and attaches
 * a click handler. That handler records the choice in Globals and closes the screen through the
 * activity's back action.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.SpecialtyForListBinding;
import com.draralia.drwidget_gabinet.entity.Specialty;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

//Adapter klasy ArrayList<Specialty> do listy specjalności
public class SpecsAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable {

    static class ViewHolder {
        private TextView specName;
    }

    /**
     * The adapter's own copy of the specialties in display order; setData refills it, and
     * getCount, getItem, getItemId and getView read it.
     */
    private final ArrayList<Specialty> specsData = new ArrayList<>();

    private final Context context;
    private final Globals globals;
    /**
     * Binding of the most recently inflated row; createViewHolder reads its view, so getView must
     * set it before createViewHolder runs.
     */
    private SpecialtyForListBinding binding;

    public SpecsAdapter(Context context, Globals globals){
        this.context = context;
        this.globals = globals;
        ArrayList<Specialty> specs = globals.getSpecialties();
        setData(specs);
    }

    public void setData(ArrayList<Specialty> specs){
        specsData.clear();
        if(specs != null){
            // Sorts the caller's list in place, so the list held in Globals is reordered too; the
            // Collator for the default locale compares accents and case the way that locale does,
            // not by raw char codes.
            Collections.sort(specs, (c1, c2) -> Collator.getInstance().compare(c1.getName(), c2.getName()));
            specsData.addAll(specs);
        }
        notifyDataSetChanged();
    }

    public int getCount(){
        return specsData.size();
    }

    public Specialty getItem(int position){
        return specsData.get(position);
    }

    public long getItemId(int position){
        // A null entry gets id 0 instead of throwing.
        return (specsData.get(position) == null) ? 0 : specsData.get(position).getId();
    }

    private ViewHolder createViewHolder(){
        ViewHolder viewHolder = new SpecsAdapter.ViewHolder();
        viewHolder.specName = binding.specName;
        return viewHolder;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
            ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = SpecialtyForListBinding.inflate(inflater);
            convertView = binding.getRoot();
            viewHolder = createViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null)
                viewHolder = createViewHolder();
        }

        final Specialty s = specsData.get(position);  // this is the model - the bean
        if(s != null){
            viewHolder.specName.setText(s.getName());

            // Tapping flashes the row from tile_color to gabinet_specialtes_color over 300 ms,
            // stores the specialty as the one chosen for the new visit, then goes back; context
            // must be a NavigateActivity or the cast throws ClassCastException.
            convertView.setOnClickListener(v -> {
                ObjectAnimator anim = ObjectAnimator.ofObject(v, "backgroundColor",
                        new ArgbEvaluator(), ContextCompat.getColor(context, R.color.tile_color), ContextCompat.getColor(context, R.color.gabinet_specialtes_color));
                anim.setDuration(300);
                anim.start();
                globals.setSpecToNewVisit(s);
                ((NavigateActivity)context).onBackPressed();
            });
        }
        return convertView;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {}

    public void onNothingSelected(AdapterView<?> parent) {}
}
