/*
 * Lists the drugs of one recipe as rows and lets the user change or remove a tapped drug. setData
 * copies a drug list into the adapter, and getView fills each row from it, giving drugs flagged by
 * isReceptureDrug a fixed label and their composition. Tapping any other drug flashes the row and
 * opens a dialog. Its buttons either open the add-drug screen in edit mode or remove the drug from
 * the shared Recipe and rebuild the recipe screen. A Visit or a Patient goes into every navigation
 * bundle, and the Visit is used whenever one was given.
 */
package com.draralia.drwidget_gabinet.adapters.recipes;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.ERecipeDrugForListBinding;
import com.draralia.drwidget_gabinet.entity.DrugVersion;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.Recipe;
import com.draralia.drwidget_gabinet.entity.Visit;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeDrugAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable {
    private final NavigateActivity activity;
    private final Recipe recipe;
    private final ArrayList<DrugVersion> drugData = new ArrayList<>();
    /**
     * Stays null when built from a Visit without a patient; the bundles still work then because
     * the visit is checked first.
     */
    private Patient patient;
    private Visit visit;
    /**
     * Holds the binding of the most recently inflated row, and createViewHolder reads its views
     * from here, so it must run right after an inflate to get that row's views.
     */
    private ERecipeDrugForListBinding binding;

    public RecipeDrugAdapter(NavigateActivity activity, Patient patient, Recipe recipe) {
        this.activity = activity;
        this.patient = patient;
        this.recipe = recipe;
    }

    public RecipeDrugAdapter(NavigateActivity activity, Visit visit, Recipe recipe) {
        this.activity = activity;
        this.visit = visit;
        this.recipe = recipe;
        // Copies the visit's patient so both fields are set; if the visit has no patient, patient
        // stays null.
        if (visit.getPatient() != null) patient = visit.getPatient();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(ArrayList<DrugVersion> data) {
        // Copies into the adapter's own list, so passing recipe.getDrugs() works: clearing
        // drugData does not touch the caller's list. A null argument leaves the adapter empty.
        this.drugData.clear();
        if (data != null) this.drugData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drugData.size();
    }

    @Override
    public DrugVersion getItem(int position) {
        return drugData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows without a drug or without a vid report 0, so several rows can share that id; a drug
        // with vid 42 reports 42.
        if (drugData.get(position) != null && drugData.get(position).getVid() != null) {
            return drugData.get(position).getVid();
        } else return 0;
    }

    private ViewHolder createViewHolder() {
        @SuppressLint("UseCompatLoadingForDrawables") ViewHolder holder = new ViewHolder();
        holder.drugRefund = binding.drugRefund;
        holder.drugName = binding.drugName;
        holder.drugKindAndDose = binding.drugKindAndDose;
        holder.drugIlosc = binding.drugIlosc;
        holder.drugDS = binding.drugDS;
        return holder;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint({"ViewHolder", "SetTextI18n"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A fresh row is inflated and its holder is stored as the view tag; recycled rows reuse
        // the tagged holder instead of looking up views again.
        if (convertView == null) {
            binding = ERecipeDrugForListBinding.inflate((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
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

        DrugVersion item = drugData.get(position);
        if (item != null) {
            // Flagged drugs show a fixed label and their composition and leave the quantity blank.
            // Others show the name, "kind, dose", and il and box joined by " á ", so il 2 and box
            // 30 read "2 á 30".
            if (item.isReceptureDrug()) {
                holder.drugName.setText(activity.getString(R.string.recipeDrug));
                holder.drugKindAndDose.setText(String.format("%s %s", activity.getString(R.string.composition), item.getComposition()));
                holder.drugIlosc.setText("");
            } else {
                holder.drugName.setText(item.getVersionName());
                holder.drugKindAndDose.setText(String.format("%s, %s", item.getKind(), item.getDose()));
                holder.drugIlosc.setText(String.format("%s á %s", item.getIl(), item.getBox()));
            }
            // The literal text "null" counts as a missing value, so both cases blank the refund
            // field; the DS field below follows the same rule.
            if (item.getSelectedRefund() == null || item.getSelectedRefund().equals("null")) {
                holder.drugRefund.setText("");
            } else {
                holder.drugRefund.setText(item.getSelectedRefund());
            }
            if (item.getDs() == null || item.getDs().equals("null")) {
                holder.drugDS.setText("");
            } else holder.drugDS.setText(item.getDs());

            // The listener is replaced on every bind, so a recycled row always acts on its current
            // item; taps on flagged drugs do nothing.
            view.setOnClickListener(v -> {
                if (!item.isReceptureDrug()) {
                    // Animates the row background from tile_color to colorAccentLite30 over 300
                    // ms, then opens the dialog.
                    ObjectAnimator
                            .ofObject(v, "backgroundColor", new ArgbEvaluator(), ContextCompat.getColor(activity, R.color.tile_color), ContextCompat.getColor(activity, R.color.colorAccentLite30))
                            .setDuration(300).
                            start();
                    createChangeRemoveListener(activity, item, visit, patient, recipe);
                }
            });
        }

        return view;
    }

    /**
     * Builds the change/remove dialog for one drug. Change opens the add-drug destination with
     * edit set to true. Remove edits the recipe's own drug list and rebuilds the recipe screen.
     */
    @SuppressLint("ResourceAsColor")
    private void createChangeRemoveListener(NavigateActivity activity, DrugVersion drug, Visit visit, Patient patient, Recipe recipe) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
        View newView = activity.getLayoutInflater().inflate(R.layout.e_recipe_change_dialog, null);
        builder1.setView(newView);
        Button changeErecipeDrug = newView.findViewById(R.id.changeErecipeDrug);
        Button removeErecipeDrug = newView.findViewById(R.id.removeErecipeDrug);
        AlertDialog alertDialog = builder1.create();

        changeErecipeDrug.setOnClickListener(v11 -> {
            Bundle b = new Bundle();
            b.putParcelable("drug", drug);
            // The visit is sent when present; the patient is sent only when there is no visit.
            if (visit != null) {
                b.putParcelable("visit", visit);
            } else b.putParcelable("patient", patient);
            b.putParcelable("recipe", recipe);
            b.putBoolean("edit", true);
            NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
            navController.navigate(R.id.navErecipeAddDrug, b);
            alertDialog.dismiss();
        });
        removeErecipeDrug.setOnClickListener(v1 -> {
            // The drug is removed only if the recipe still holds it, so a second tap on a stale
            // row just closes the dialog.
            alertDialog.dismiss();
            if (recipe.getDrugs().contains(drug)) {
                recipe.getDrugs().remove(drug);
                // Refreshes this adapter from the edited recipe list before navigating away.
                setData(recipe.getDrugs());
                Bundle b = new Bundle();
                if (visit != null) {
                    b.putParcelable("visit", visit);
                } else b.putParcelable("patient", patient);
                b.putParcelable("recipe", recipe);
                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                // Popping first replaces the current recipe screen instead of stacking a second
                // copy on top of it.
                navController.popBackStack();
                navController.navigate(R.id.navErecipe2, b);
            }
        });
        // The dialog is not shown on a finishing activity. Its window background is made
        // transparent so only the inflated layout draws.
        if (!activity.isFinishing())
            alertDialog.show();
        if (alertDialog.getWindow() != null)
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private static class ViewHolder {
        private TextView drugName;
        private TextView drugKindAndDose;
        private TextView drugIlosc;
        private TextView drugRefund;
        private TextView drugDS;
    }
}
