/*
 * Shows recipe orders as rows with the creation date, the patient's surname and name, and the drug
 * names one per line. setData copies the orders in. If an empty-list view has been supplied,
 * setData adds it as a ListView footer while there are no orders and removes it otherwise. Each
 * row's details view opens the order-details destination with the order in the bundle.
 */
package com.draralia.drwidget_gabinet.adapters.recipes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipeForListBinding;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.RecipeOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class RecipeOrderAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
    private final ArrayList<RecipeOrder> data = new ArrayList<>();
    private final Activity activity;
    /**
     * Set through setEmptyListView before setData is called; while it is null, setData never
     * touches the footers.
     */
    private View emptyListView = null;
    private ERecipeForListBinding binding;

    public RecipeOrderAdapter(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<RecipeOrder> data, ListView listView) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        // The placeholder is added only when the list has no footer yet, so repeated empty loads
        // never stack it. The false argument makes it non-selectable.
        if (getCount() == 0 && emptyListView != null) {
            if (listView != null) {
                if (listView.getFooterViewsCount() == 0)
                    listView.addFooterView(emptyListView, null, false);
                listView.refreshDrawableState();
            }
        } else {
            // Any non-empty load removes the placeholder footer.
            if (emptyListView != null && listView != null) {

                listView.removeFooterView(emptyListView);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public RecipeOrder getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the order's recipe id rather than the position.
        return getItem(position).getRecipeId();
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    private RecipeOrderAdapter.ViewHolder createViewHolder() {
        RecipeOrderAdapter.ViewHolder holder = new RecipeOrderAdapter.ViewHolder();
        holder.erecipeDate = binding.erecipeDate;
        holder.patientName = binding.patientName;
        holder.selectedDrugs = binding.selectedDrugs;
        holder.seeDetails = binding.seeDetails;
        return holder;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint({"ViewHolder", "SetTextI18n.*"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecipeOrderAdapter.ViewHolder holder;
        View view;
        if (convertView == null) {
            this.binding = ERecipeForListBinding.inflate((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = binding.getRoot();

            holder = createViewHolder();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RecipeOrderAdapter.ViewHolder) view.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        RecipeOrder item = data.get(position);
        if (item != null) {
            // Trims the stored string to the "yyyy-MM-dd HH:mm:ss" pattern by dropping everything
            // from the last "." and turning "T" into a space. A value with fractional seconds and
            // a "T" separator then parses, and is shown as "dd MMMM yyyy" with the Utils.PL
            // locale.
            String s = item.getCreateDate();
            if (s.contains(".")) s = s.substring(0, s.lastIndexOf("."));
            if (s.contains("T")) s = s.replace("T", " ");
            holder.erecipeDate.setText(DateUtils.changeDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Utils.PL), new SimpleDateFormat("dd MMMM yyyy", Utils.PL), s));
            holder.patientName.setText(String.format("%s %s", item.getPatientSurname(), item.getPatientName()));

            // Passes the whole order under "recipe" to the details destination.
            holder.seeDetails.setOnClickListener(v -> {
                Bundle b = new Bundle();
                b.putParcelable("recipe", item);
                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                navController.navigate(R.id.navRecipeOrderDetails, b);
            });
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");
            // Joins the drug names with newlines and adds none after the last, so three drugs give
            // exactly three lines. A null drug or a null name shows the recipeDrug label instead.
            for (int i = 0; i < item.getDrugs().size(); i++) {
                DrugVersion drug = item.getDrugs().get(i);
                if (drug == null || drug.getVersionName() == null) {
                    stringBuilder.append(activity.getString(R.string.recipeDrug));
                } else stringBuilder.append(drug.getVersionName());
                if (i != item.getDrugs().size() - 1) stringBuilder.append("\n");
            }
            holder.selectedDrugs.setText(stringBuilder);

        }
        return view;
    }

    @SuppressWarnings("unused")
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @SuppressWarnings("unused")
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private static class ViewHolder {
        private TextView erecipeDate;
        private TextView patientName;
        private TextView selectedDrugs;
        private TextView seeDetails;
    }
}
