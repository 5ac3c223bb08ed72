/*
 * Lists visit types as checkboxes whose checked state stays in step with the selection that
 * Globals holds for a new visit. setData fills the rows. If an empty-list view was given through
 * setEmptyListView, setData shows it as a non-selectable footer while the list is empty and
 * removes it otherwise. getView builds a new row each time and restores its check from the Globals
 * selection or the type's own flag, then listens for changes to update both.
 */
package com.draralia.drwidget_gabinet.adapters.visits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.draralia.drwidget_gabinet.databinding.VisitTypesForListBinding;
import com.draralia.drwidget_gabinet.entity.VisitType;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.io.Serializable;
import java.util.ArrayList;

//Adapter klasy ArrayList<VisitType> do listy typów wizyt
public class TypesAdapter extends BaseAdapter implements Serializable{
    private final Context context;
    private final Globals globals;

    static class ViewHolder {
        private CheckBox typeNameBox;
    }
    private final ArrayList<VisitType> typeData = new ArrayList<>();
    /**
     * Footer shown when there are no types; while it is null, setData does no footer handling, so
     * it must be set before setData to take effect.
     */
    private View emptyListView = null;

    private VisitTypesForListBinding binding;

    public TypesAdapter(Context context, Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    public void setData(ArrayList<VisitType> types, ListView lv){
        typeData.clear();
        if(types != null) typeData.addAll(types);
        if(getCount() == 0 && emptyListView != null){
            if(lv != null) {
                // Added only when the list has no footer of any kind, so repeated empty loads
                // don't stack copies; the false argument makes it non-selectable.
                if (lv.getFooterViewsCount() == 0) lv.addFooterView(emptyListView, null, false);
                lv.refreshDrawableState();
            }
        }else{
            if(emptyListView != null && lv != null) lv.removeFooterView(emptyListView);
        }
        notifyDataSetChanged();
    }

    public int getCount(){
        return typeData.size();
    }

    public VisitType getItem(int position){
        return typeData.get(position);
    }

    public long getItemId(int position){
        return (typeData.get(position) == null) ? 0 : typeData.get(position).getId();
    }

    private ViewHolder createViewHolder(){
        ViewHolder viewHolder = new TypesAdapter.ViewHolder();
        viewHolder.typeNameBox = binding.typeNameBox;
        return viewHolder;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
            // A fresh row is inflated on every call and convertView is not reused, so no earlier
            // check listener is still attached to the row.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = VisitTypesForListBinding.inflate(inflater);
            convertView = binding.getRoot();
            ViewHolder viewHolder = createViewHolder();
            convertView.setTag(viewHolder);

        final VisitType t = typeData.get(position);  // this is the model - the bean
        if(t != null){
            viewHolder.typeNameBox.setText(t.getName());
            // A type in the Globals selection is shown checked and gets its flag set; setChecked
            // runs before the listener is attached, so restoring the state does not change the
            // selection.
            if(globals.getTypesToNewVisit().contains(t)){
                viewHolder.typeNameBox.setChecked(true);
                t.setSelected(true);
            } else {
                viewHolder.typeNameBox.setChecked(t.isSelected());
            }
            // Each toggle updates the type's flag and adds it to, or removes it from, the
            // selection in Globals.
            viewHolder.typeNameBox.setOnCheckedChangeListener((v, state) -> {
                if(state){
                    t.setSelected(true);
                    globals.getTypesToNewVisit().add(t);
                }else{
                    t.setSelected(false);
                    globals.getTypesToNewVisit().remove(t);
                }
            });
        }
        return convertView;
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }
}
