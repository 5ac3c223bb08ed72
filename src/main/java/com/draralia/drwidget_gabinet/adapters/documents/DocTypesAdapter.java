/*
 * Lists document types sorted by name and turns a tap on a row into a choice of type. `setData`
 * fills and sorts the backing list, and `getView` binds each row's name and sets a click listener
 * on it. A click flashes the row, stores the chosen type in the shared `Globals`, then calls
 * `onBackPressed`, so the previous screen can read the choice from `Globals`. The context is cast
 * to `NavigateActivity` on click, so it has to be one. The selection listener callbacks do
 * nothing.
 */
package com.draralia.drwidget_gabinet.adapters.documents;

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
import com.draralia.drwidget_gabinet.databinding.DocTypesForListBinding;
import com.draralia.drwidget_gabinet.entity.DocType;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;

public class DocTypesAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable {

    private final Context context;
    /**
     * Sorted copy of the last list given to `setData`; `getCount`, `getItem` and `getView` all
     * read from it.
     */
    private final ArrayList<DocType> docTypesData = new ArrayList<>();
    /**
     * Binding of the row inflated most recently. `createViewHolder` reads its views from here.
     */
    private DocTypesForListBinding binding;
    private final Globals globals;

    public DocTypesAdapter(Context context, Globals globals) {
        this.context = context;
        this.globals = globals;
    }

    /**
     * Sorts the caller's list in place before copying it, so the caller sees the new order too. A
     * null list leaves the adapter empty but still notifies the view.
     */
    public void setData(ArrayList<DocType> docTypes) {
        docTypesData.clear();
        if (docTypes != null) {
            Collections.sort(docTypes,
                    (type0, type1) -> {
                        // A `Collator` for the default locale is fetched on each comparison. It
                        // orders names by locale rules rather than by raw character codes.
                        Collator collator = Collator.getInstance();
                        return collator.compare(type0.getName(), type1.getName());
                    });
            docTypesData.addAll(docTypes);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return docTypesData.size();
    }

    @Override
    public DocType getItem(int position) {
        return docTypesData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry reports id 0 instead of throwing.
        if(docTypesData.get(position) == null)
            return 0;
        return docTypesData.get(position).getId();
    }

    /**
     * Works only right after an inflate, because it takes its views from the shared `binding`
     * field.
     */
    private ViewHolder createViewHolder() {
        ViewHolder holder = new ViewHolder();
        holder.typeName = binding.typeName;
        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = DocTypesForListBinding.inflate(inflater);
            convertView = binding.getRoot();
            holder = createViewHolder();
            // Keeps the holder on the row so a recycled row skips the inflate.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        final DocType docType = docTypesData.get(position);
        if (docType != null) {
            holder.typeName.setText(docType.getName());
            // The listener is set on every bind because a recycled row may now show another type.
            // The lambda captures this row's `docType`.
            convertView.setOnClickListener(v -> {
                // Fades the tapped row's background from `tile_color` to
                // `gabinet_specialtes_color` over 300 ms.
                ObjectAnimator.ofObject(v,"backgroundColor",new ArgbEvaluator(),
                        ContextCompat.getColor(context, R.color.tile_color),
                        ContextCompat.getColor(context, R.color.gabinet_specialtes_color))
                        .setDuration(300)
                        .start();
                // Stored before going back so the screen underneath finds the chosen type already
                // set.
                globals.setDocTypeForDocument(docType);
                ((NavigateActivity)context).onBackPressed();
            });
        }
        return convertView;
    }

    static class ViewHolder {
        private TextView typeName;
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
