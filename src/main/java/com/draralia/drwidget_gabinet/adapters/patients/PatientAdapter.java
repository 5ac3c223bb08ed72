/*
 * Backs a patient list with rows that are built from a private copy of the patient data and react
 * to taps. The constructors load the list from globals.getAllPatients(); getView binds each row
 * and routes taps to clickPatient. clickPatient has three outcomes: it fills a supervisor preview
 * when a supervisor patient was given, it stores the choice for a new visit and goes back, or it
 * opens patient details. Typing goes through getFilter, which fetches matches from the server on
 * the filter's worker thread and hands them to setData, which also adds or removes the empty-list
 * footer.
 */
package com.draralia.drwidget_gabinet.adapters.patients;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.weldanor.utils.TextUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet.MenuListener;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AddPatientStep4Binding;
import com.draralia.drwidget_gabinet.databinding.PatientForListBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.SearchPatients;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class PatientAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, Serializable, Filterable {

    /**
     * Rows currently shown; setData replaces its whole content, so callers' lists are never shared
     * with it.
     */
    private final ArrayList<Patient> patientsData = new ArrayList<>();
    /**
     * Footer shown when the list is empty; it only takes effect on setData calls made after
     * setEmptyListView, so it is not applied by the constructors' first load.
     */
    private View emptyListView = null;
    private final NavigateActivity activity;
    private final Globals globals;
    /**
     * When non-null, taps pick this patient's supervisor instead of navigating; only the first
     * constructor can set it.
     */
    private final Patient patientForSupervisor;
    @Nullable
    private ListView listView;
    private Filter filter;
    /**
     * Binding of the most recently inflated row; createViewHolder reads its views, so it must be
     * set right before a holder is built.
     */
    private PatientForListBinding binding;
    /**
     * In add-visit mode a tap hands the patient back through globals and closes the screen instead
     * of opening details.
     */
    private final boolean fromAddVisit;
    /**
     * Preview row filled on a supervisor pick; only the first constructor sets it, matching the
     * only way patientForSupervisor can be non-null.
     */
    private AddPatientStep4Binding addPatientBinding = null;

    /**
     * Supervisor-picking mode: both patientForSupervisor and addPatientBinding are needed for
     * clickPatient's first branch.
     */
    public PatientAdapter(NavigateActivity activity, Globals globals, @Nullable Patient patientForSupervisor, ListView listView, AddPatientStep4Binding addPatientBinding) {
        this.activity = activity;
        this.globals = globals;
        this.patientForSupervisor = patientForSupervisor;
        this.listView = listView;
        this.addPatientBinding = addPatientBinding;
        this.fromAddVisit = false;
        setData(globals.getAllPatients());
    }

    /**
     * Plain list or add-visit mode; no supervisor target, so clickPatient always takes its
     * navigation or add-visit branch.
     */
    public PatientAdapter(NavigateActivity activity, Globals globals, boolean fromAddVisit, ListView listView) {
        this.activity = activity;
        this.globals = globals;
        this.listView = listView;
        this.patientForSupervisor = null;
        this.fromAddVisit = fromAddVisit;
        setData(globals.getAllPatients());

    }

    /**
     * A null argument yields an empty list, which still updates the footer and notifies the view.
     */
    public void setData(@Nullable ArrayList<Patient> patients) {
        patientsData.clear();
        if (patients != null) {
            patientsData.addAll(patients);
        }
        // The footer is added only when the list has no footer at all, so a list carrying any
        // other footer never gets the empty view; refreshDrawableState redraws the list after the
        // change.
        if (getCount() == 0 && emptyListView != null) {
            if (listView != null) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(emptyListView, null, false);
                }
                listView.refreshDrawableState();
            }
        } else {
            // Any non-empty result takes the footer away again, so the empty view shows only while
            // getCount() is 0.
            if (emptyListView != null && listView != null) {
                listView.removeFooterView(emptyListView);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return patientsData.size();
    }

    @Override
    public Patient getItem(int position) {
        return patientsData.get(position);
    }

    /**
     * Returns the patient's id, or 0 when the position is past the end or holds a null entry.
     */
    @Override
    public long getItemId(int position) {
        if (position < patientsData.size() && patientsData.get(position) != null) {
            return patientsData.get(position).getId();
        } else return 0;
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /**
     * Caches a row's views in the row's tag, so a recycled row skips the binding lookups.
     */
    private static class ViewHolder {
        private TextView patientAge;
        private TextView patientSurnameView;
        private TextView patientPeselView;
        private ImageView patientImage;
        private TextView patientPeselTitle;
        private RelativeLayout rowPatient;
        private TextView patientInactive;
    }

    private ViewHolder createViewHolder() {

        ViewHolder holder = new ViewHolder();

        holder.patientSurnameView = binding.patientSurnameAndName;
        holder.patientPeselView = binding.patientPesel;
        holder.rowPatient = binding.rowPatient;
        holder.patientInactive = binding.patientInactive;
        holder.patientImage = binding.patientImage;
        holder.patientPeselTitle = binding.patientPeselTitle;
        holder.patientAge = binding.patientAge;
        return holder;
    }

    /**
     * A new row is inflated only when no recycled view is offered; a recycled view reuses its
     * tagged holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            binding = PatientForListBinding.inflate(
                    (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
                convertView.setTag(holder);
            }
        }
        final Patient patient = patientsData.get(position);
        // A null entry leaves the row with whatever a previous patient put in it.
        if (patient != null) {
            // Active and inactive patients differ in the inactive label, the icon and the text
            // colours; both branches set every one of these so recycled rows keep no stale
            // styling.
            if (patient.isActive()) {
                holder.patientInactive.setVisibility(View.GONE);
                holder.patientImage.setImageResource(R.drawable.ic_pacjent_dark_gray_45);
                holder.patientSurnameView.setTextColor(ContextCompat.getColor(activity, R.color.patient_text_color));
                holder.patientPeselView.setTextColor(ContextCompat.getColor(activity, R.color.bottom_menu_gray));
                holder.patientPeselTitle.setTextColor(ContextCompat.getColor(activity, R.color.bottom_menu_gray));
            } else {
                holder.patientInactive.setVisibility(View.VISIBLE);
                holder.patientImage.setImageResource(R.drawable.ic_pacjent_gray_45);
                holder.patientSurnameView.setTextColor(ContextCompat.getColor(activity, R.color.inactive_gray));
                holder.patientPeselView.setTextColor(ContextCompat.getColor(activity, R.color.inactive_gray));
                holder.patientPeselTitle.setTextColor(ContextCompat.getColor(activity, R.color.inactive_gray));
            }
            holder.patientSurnameView.setText(String.format("%s %s", patient.getSurname(), patient.getName()));
            holder.patientPeselView.setText(patient.getPesel());
            // An age of -1 hides the age view and clears its text; any other value is shown in
            // brackets, formatted with Utils.PL.
            if (patient.getAge() != -1) {
                holder.patientAge.setText(String.format(Utils.PL, "(%s)", patient.getAgeWithYearsText(activity)));
                holder.patientAge.setVisibility(View.VISIBLE);
            } else {
                holder.patientAge.setText("");
                holder.patientAge.setVisibility(View.GONE);
            }

            // Each tap fades the row background from tile_color to white over 300 ms, hides the
            // keyboard, then acts on the patient.
            View.OnClickListener listener = v -> {
                ObjectAnimator colorAnim = ObjectAnimator.ofObject(v, "backgroundColor", new ArgbEvaluator(),
                        ContextCompat.getColor(activity, R.color.tile_color), ContextCompat.getColor(activity, R.color.white));
                colorAnim.setDuration(300);
                colorAnim.start();
                Utils.hideKeyboard(v, activity);
                clickPatient(patient);
            };
            // The listener is set again on every bind, so a recycled row always acts on the
            // patient it now shows.
            holder.rowPatient.setOnClickListener(listener);
        }
        return convertView;
    }

    /**
     * Same as a tap with no action; the empty string adds no "action" key to the details bundle.
     */
    public void clickPatient(Patient patient) {
        clickPatient(patient, "");
    }

    /**
     * The action only matters in the navigation branch, where "toCall", "toSms" and "toMail" pass
     * through as the bundle's "action" and any other value is left out.
     */
    public void clickPatient(Patient patient, String action) {

        if (patientForSupervisor != null) {
            // A missing supervisor is created as an empty Patient, so the id below always has
            // somewhere to go.
            if (patientForSupervisor.getSupervisor() == null) {
                patientForSupervisor.setSupervisor(new Patient());
            }
            // Only the picked patient's id is stored on the supervisor, not the patient object;
            // the preview below mirrors getView's row styling.
            patientForSupervisor.getSupervisor().setPerson(patient.getId());
            if (patient.isActive()) {
                addPatientBinding.patientInactive.setVisibility(View.GONE);
                addPatientBinding.patientImage.setImageResource(R.drawable.ic_pacjent_dark_gray_45);
                addPatientBinding.patientSurnameAndName.setTextColor(ContextCompat.getColor(activity, R.color.patient_text_color));
                addPatientBinding.patientPesel.setTextColor(ContextCompat.getColor(activity, R.color.bottom_menu_gray));
                addPatientBinding.patientPeselTitle.setTextColor(ContextCompat.getColor(activity, R.color.bottom_menu_gray));
            } else {
                addPatientBinding.patientInactive.setVisibility(View.VISIBLE);
                addPatientBinding.patientImage.setImageResource(R.drawable.ic_pacjent_gray_45);
                addPatientBinding.patientSurnameAndName.setTextColor(ContextCompat.getColor(activity, R.color.inactive_gray));
                addPatientBinding.patientPesel.setTextColor(ContextCompat.getColor(activity, R.color.inactive_gray));
                addPatientBinding.patientPeselTitle.setTextColor(ContextCompat.getColor(activity, R.color.inactive_gray));
            }
            addPatientBinding.patientSurnameAndName.setText(String.format("%s %s", patient.getSurname(), patient.getName()));
            addPatientBinding.patientPesel.setText(patient.getPesel());
            if (patient.getAge() != -1) {
                addPatientBinding.patientAge.setText(String.format(Utils.PL, "(%s)", patient.getAgeWithYearsText(activity)));
                addPatientBinding.patientAge.setVisibility(View.VISIBLE);
            } else {
                addPatientBinding.patientAge.setText("");
                addPatientBinding.patientAge.setVisibility(View.GONE);
            }
            // The preview row stays hidden until the first pick, then remains visible.
            addPatientBinding.rowPatient.setVisibility(View.VISIBLE);

        } else {
            // Add-visit mode stores the choice in globals before going back, so the previous
            // screen can read it once it is shown again.
            if (fromAddVisit) {
                globals.setPatientToAddVisit(patient);
                activity.onBackPressed();
            } else {

                Bundle bundle = new Bundle();
                bundle.putParcelable("patient", patient);
                if (action.equals("toCall")) {
                    bundle.putString("action", "toCall");
                } else if (action.equals("toSms")) {
                    bundle.putString("action", "toSms");
                } else if (action.equals("toMail")) {
                    bundle.putString("action", "toMail");
                }
                NavController controller = Navigation.findNavController(activity, R.id.nav_host_fragment);
                // Users whose type reports isRegistration go to navPatientDetailsRecepcja;
                // everyone else, including a missing user or user type, goes to navPatientDetails.
                if (globals.getLoggedUser() != null && globals.getLoggedUser().getUserType() != null && globals.getLoggedUser().getUserType().isRegistration()) {
                    controller.navigate(R.id.navPatientDetailsRecepcja, bundle);
                } else {
                    controller.navigate(R.id.navPatientDetails, bundle);
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        // The filter is built once and reused, so its worker keeps running calls in order for this
        // adapter.
        if (filter == null) {
            filter = new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<Patient> filteredResults = new ArrayList<>();
                    // Without a token nothing is searched and an empty list is published, which
                    // clears the rows.
                    if (globals.getToken() != null && !globals.getToken().isEmpty()) {
                        if (StringUtils.isNotBlank(constraint)) {
                            try {
                                // The URL is the core base for the current environment plus
                                // SEARCH_PATIENTS with its token and URL-safe search-text
                                // placeholders replaced.
                                String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                        Urls.SEARCH_PATIENTS
                                                .replace("##TOKEN##", globals.getToken())
                                                .replace("##SEARCHED_TEXT##", TextUtils.changeStringToUrlSafeString(
                                                        String.valueOf(constraint))));
                                SharedPreferences mPrefs = activity.getSharedPreferences("GABINET",
                                        Context.MODE_PRIVATE);
                                // Inactive patients are excluded unless the user chose to show them
                                if (!mPrefs.getBoolean(MenuListener.SHOW_INACTIVE, false)) {
                                    url = String.format("%s&active=true", url);
                                }
                                // startSync blocks for up to TIMEOUT_VALUE_IN_MILLIS; this is
                                // allowed here because performFiltering runs off the main thread.
                                filteredResults = (ArrayList<Patient>) new SearchPatients(activity, globals, fromAddVisit, PatientAdapter.this)
                                        .startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
                            } catch (Exception e) {
                                // A failed search is logged to Sentry with the typed text and
                                // publishes the empty list set above.
                                e.printStackTrace();
                                HashMap<String, String> params = new HashMap<>();
                                params.put("szukany tekst", String.valueOf(constraint));
                                SentryUtilsGabinet.logSentryDefaultError(globals, activity, e, "Wyszukiwanie",
                                        "Błąd wyszukiwania pacjentów", params);
                            }
                        } else {
                            // A blank query restores the full list from globals without a server
                            // call.
                            filteredResults = globals.getAllPatients();
                        }
                    }

                    FilterResults fr = new FilterResults();
                    fr.values = filteredResults;
                    fr.count = filteredResults.size();
                    return fr;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the main thread, so setData can touch the list view
                    // and its footer.
                    setData((ArrayList<Patient>) results.values);
                }
            };
        }
        return filter;
    }

    /**
     * Changes which list the empty-view footer is added to or removed from on later setData calls.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * The selection callbacks do nothing; taps are handled by each row's click listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
