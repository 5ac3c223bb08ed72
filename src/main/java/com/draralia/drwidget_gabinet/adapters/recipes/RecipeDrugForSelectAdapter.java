/*
 * Backs a drug search list used to add a drug to a recipe, or to replace one once setOldDrug has
 * been called. getFilter looks up each non-blank query in ExternalDB and publishes the hits into
 * filteredDrug. getView renders each hit as its name plus kind, dose and box. A tap flashes the
 * row, then either warns that the drug is already on the recipe, warns against another
 * psychotrope, or opens the add-drug screen with edit set to false. That bundle carries the drug,
 * the Recipe, the Visit or the Patient, and the old drug when there is one.
 */
package com.draralia.drwidget_gabinet.adapters.recipes;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipeDrugForSelectListBinding;
import com.draralia.drwidget_gabinet.db.ExternalDB;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeDrugForSelectAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {
    private final NavigateActivity activity;
    private final Recipe recipe;
    /**
     * Filled only by the filter and empty at first, so no rows show until a query has been
     * published.
     */
    private final ArrayList<DrugVersion> filteredDrug = new ArrayList<>();
    private Patient patient;
    private Visit visit;
    private ERecipeDrugForSelectListBinding binding;
    private Filter filter;
    /**
     * Non-null only in replacement mode; it changes the psychotrope rule and is forwarded as
     * "oldDrug".
     */
    private DrugVersion oldDrug;

    public RecipeDrugForSelectAdapter(NavigateActivity activity, Patient patient, Recipe recipe) {
        this.activity = activity;
        this.patient = patient;
        this.recipe = recipe;
    }

    /**
     * patient stays null here, so the bundles carry a patient only when no visit was passed.
     */
    public RecipeDrugForSelectAdapter(NavigateActivity activity, Visit visit, Recipe recipe) {
        this.activity = activity;
        this.visit = visit;
        this.recipe = recipe;
    }

    @Override
    public int getCount() {
        return filteredDrug.size();
    }

    @Override
    public DrugVersion getItem(int position) {
        return filteredDrug.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever a new search result is published.
        return position;
    }

    /**
     * Reads the views of the row that getView inflated last, through the shared binding field.
     */
    private ViewHolder createViewHolder() {
        @SuppressLint("UseCompatLoadingForDrawables") ViewHolder holder = new ViewHolder();
        holder.drugName = binding.drugName;
        holder.drugBox = binding.drugBox;
        return holder;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint({"ViewHolder", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            binding = ERecipeDrugForSelectListBinding.inflate((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            view = binding.getRoot();

            holder = createViewHolder();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        DrugVersion item = filteredDrug.get(position);
        if (item != null) {
            holder.drugName.setText(item.getVersionName());
            holder.drugBox.setText(String.format("%s %s %s", item.getKind(), item.getDose(), item.getBox()));

            // Set on every bind so a recycled row acts on its current item; every branch below
            // flashes the row first.
            view.setOnClickListener(v -> {
                ObjectAnimator
                        .ofObject(v, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(activity, R.color.tile_color), ContextCompat.getColor(activity, R.color.colorAccentLite30))
                        .setDuration(300).
                        start();

                // A drug the recipe already holds only raises an info dialog; nothing is added or
                // opened.
                if (recipe.getDrugs().contains(item)) {
                    AlertDialog alertDialog;
                    View.OnClickListener onClickListener = v2 -> {
                    };
                    alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut),
                            R.id.dialog_title, activity.getString(R.string.thisDrugIsOnRecipe)
                            , R.id.dialogText, activity.getString(R.string.accept), R.id.acceptButton, onClickListener, true, R.layout.info_dialog);
                    // On tablets the dialog is resized to 400 by 400 dp.
                    if (alertDialog.getWindow() != null && Utils.isTablet(activity))
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));
                } else if ((item.isPsychotrope() && recipe.getDrugs().size() > 0 && oldDrug == null) || (item.isPsychotrope() && oldDrug != null && recipe.getDrugs().size() > 1)) {
                    // Reached for a psychotrope when adding to a recipe that already has one or
                    // more drugs, or when replacing in a recipe with more than one drug. Adding to
                    // an empty recipe, or replacing in a one-drug recipe, goes on to navigation
                    // instead.
                    AlertDialog alertDialog;
                    View.OnClickListener onClickListener = v2 -> {
                    };
                    alertDialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity, activity.getString(com.weldanor.utils.R.string.lookOut),
                            R.id.dialog_title, activity.getString(R.string.noMorePsychotropes)
                            , R.id.dialogText, activity.getString(R.string.accept), R.id.acceptButton, onClickListener, true, R.layout.info_dialog);
                    if (alertDialog.getWindow() != null && Utils.isTablet(activity))
                        alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400), GraphicUtils.dpToPxInt(400));

                } else {
                    // All other taps navigate with edit set to false. oldDrug is included only in
                    // replacement mode, and the visit is used in place of the patient when
                    // present.
                    Bundle b = new Bundle();
                    b.putParcelable("drug", item);
                    if (oldDrug != null) {
                        b.putParcelable("oldDrug", oldDrug);
                    }
                    if (visit != null) {
                        b.putParcelable("visit", visit);
                    } else b.putParcelable("patient", patient);
                    b.putParcelable("recipe", recipe);
                    b.putBoolean("edit", false);

                    NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                    navController.navigate(R.id.navErecipeAddDrug, b);
                }
            });
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // The Filter is created lazily on first use and reused for every later query.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Results are built in a new list. publishResults copies them into the shown
                    // list and notifies.
                    ArrayList<DrugVersion> found = new ArrayList<>();

                    // performFiltering runs on the Filter's worker thread. Blank or
                    // whitespace-only queries skip the database and publish an empty list, which
                    // clears the rows.
                    if (constraint != null && !constraint.toString().trim().isEmpty()) {
                        found.addAll(ExternalDB.getInstance(activity).findDrugVersionDoses(activity, constraint.toString()));
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = found;
                    filterResults.count = found.size();
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @SuppressLint("NotifyDataSetChanged")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread and replaces the shown rows with the found list; null
                    // values leave the list empty.
                    filteredDrug.clear();
                    if (results.values != null) {
                        filteredDrug.addAll((ArrayList<DrugVersion>) results.values);
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Call this before the user taps a row. It puts the adapter in replacement mode, which relaxes
     * the psychotrope count by one and adds "oldDrug" to the bundle.
     */
    public void setOldDrug(DrugVersion oldDrug) {
        this.oldDrug = oldDrug;
    }

    static class ViewHolder {
        private TextView drugName;
        private TextView drugBox;
    }
}
