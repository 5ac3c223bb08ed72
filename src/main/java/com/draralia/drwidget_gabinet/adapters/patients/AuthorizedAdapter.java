/*
 * Lists a patient's authorized persons. Each row shows the person's name with an optional affinity
 * tag, three yes/no permission fields colored by value, and a phone number, and each row wires its
 * own actions. Tapping the phone opens a chooser for calling or texting. On Android M and later,
 * calling goes through a RefreshModel LiveData observer plus the CALL_PHONE permission launcher,
 * which the host provides through setPhonePermissionLauncher. The trash button confirms first,
 * then starts a DeleteAuthorized request that receives this adapter, while deleteAuthorized
 * removes an entry locally by id using the ListView kept from setData.
 */
package com.draralia.drwidget_gabinet.adapters.patients;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AuthorizedForListBinding;
import com.draralia.drwidget_gabinet.databinding.ContactWithPatientBinding;
import com.draralia.drwidget_gabinet.entity.AuthorizedPerson;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.model.patients.DeleteAuthorized;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthorizedAdapter extends BaseAdapter implements Serializable {
    private final ArrayList<AuthorizedPerson> authorizedData = new ArrayList<>();
    private AuthorizedForListBinding binding;
    private View emptyListView = null;
    private final Globals globals;
    /**
     * Used as context, inflater source and dialog owner; various paths cast it to
     * NavigateActivity, FragmentActivity or LifecycleOwner, so the host activity has to be all of
     * these.
     */
    private final Activity activity;
    private final Patient patient;
    /**
     * Remembered from the last setData call so that deleteAuthorized can update the empty-state
     * footer.
     */
    private ListView listView;
    /**
     * The phone button launches this without a null check on the permission route, so it has to be
     * set before such a tap.
     */
    private ActivityResultLauncher<String> phonePermissionLauncher;

    public AuthorizedAdapter(Globals globals, Activity activity, Patient patient) {
        this.globals = globals;
        this.activity = activity;
        this.patient = patient;
    }

    /**
     * Replaces the contents and toggles the empty-state footer, treating null data as empty. When
     * the data is empty and a footer is already attached, the empty view is made visible instead
     * of being added again.
     */
    public void setData(ArrayList<AuthorizedPerson> authorizedData, ListView listView) {
        this.listView = listView;
        this.authorizedData.clear();
        if (authorizedData != null) {
            this.authorizedData.addAll(authorizedData);
        }
        if (getCount() == 0 && this.emptyListView != null) {
            if (listView != null) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(this.emptyListView, null, false);
                } else {
                    this.emptyListView.setVisibility(View.VISIBLE);
                }
                listView.refreshDrawableState();
            }
        } else {
            if (this.emptyListView != null && listView != null) {
                listView.removeFooterView(this.emptyListView);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return authorizedData.size();
    }

    @Override
    public AuthorizedPerson getItem(int position) {
        return authorizedData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, not entity ids, so they shift when rows are removed.
        return position;
    }

    private AuthorizedAdapter.ViewHolder createViewHolder() {
        AuthorizedAdapter.ViewHolder holder = new AuthorizedAdapter.ViewHolder();
        holder.authorizedName = binding.authorizedName;
        holder.healthInfo = binding.healthInfo;
        holder.medicalDocumentation = binding.medicalDocumentation;
        holder.recipesAndOrders = binding.recipesAndOrders;
        holder.phone = binding.phone;
        holder.trashButton = binding.trashButton;
        holder.seeAllData = binding.seeAllData;

        return holder;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AuthorizedAdapter.ViewHolder holder;
        if (convertView == null) {
            binding = AuthorizedForListBinding.inflate((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = binding.getRoot();
            holder = createViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (AuthorizedAdapter.ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = createViewHolder();
            }
        }

        AuthorizedPerson person = authorizedData.get(position);
        if (person != null) {
            StringBuilder personName = new StringBuilder();
            personName.append(person.getName()).append(" ").append(person.getSurname());
            // Builds "Name Surname", adding " [affinity]" only when the affinity is non-null and
            // not just whitespace.
            if (person.getAffinity() != null && !person.getAffinity().trim().isEmpty()) {
                personName.append(" [").append(person.getAffinity()).append("]");
            }

            holder.authorizedName.setText(personName.toString());

            // Each permission flag becomes the localized yes or no string, and createFieldColor
            // then colors the field by comparing that same string.
            String info = createYesNoAnswer(person.isConditions());
            holder.healthInfo.setText(info);
            createFieldColor(holder.healthInfo, info);

            info = createYesNoAnswer(person.isDocuments());
            holder.medicalDocumentation.setText(info);
            createFieldColor(holder.medicalDocumentation, info);

            info = createYesNoAnswer(person.isRecipesAndReferrals());
            holder.recipesAndOrders.setText(info);
            createFieldColor(holder.recipesAndOrders, info);

            holder.phone.setText(person.getPhone());
            // Listeners are replaced on every bind and capture the current person, so recycled
            // rows act on the entry they display.
            holder.phone.setOnClickListener(view -> createChooseContactForm(person));

            holder.trashButton.setOnClickListener(view -> {
                View.OnClickListener acceptListener = v -> {
                    // Takes Globals from the application object rather than from the globals
                    // field, and casts activity to NavigateActivity for the request.
                    Globals globals = (Globals) activity.getApplication();
                    // The request gets this adapter and the person id; its URL is the core address
                    // chosen by isProd plus the DELETE_AUTHORIZED template with token and id
                    // placeholders filled in.
                    new DeleteAuthorized((NavigateActivity) activity, globals, this,
                            person.getId(), patient)
                            .startAsync(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                                    Urls.DELETE_AUTHORIZED
                                            .replace("##TOKEN##", globals.getToken())
                                            .replace("##AUTHORIZED_ID_VALUE##", String.valueOf(person.getId()))));
                };

                AlertDialog alertDialog = FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(activity,
                        activity.getString(R.string.lookOutWithoutComma).toUpperCase(),
                        R.id.dialog_title,
                        activity.getString(R.string.deleteAuthorizedQuestion),
                        R.id.dialogText,
                        activity.getString(R.string.yes),
                        R.id.acceptButton,
                        acceptListener,
                        activity.getString(R.string.no),
                        R.id.noButton,
                        null,
                        true,
                        R.layout.yes_no_info, true);
                // On tablets the confirmation dialog is resized to a fixed 400 by 400 dp.
                if (alertDialog.getWindow() != null && Utils.isTablet(activity)) {
                    alertDialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F),
                            GraphicUtils.dpToPxInt(400.0F));
                }
            });

            holder.seeAllData.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putParcelable("authorized_people", person);
                bundle.putParcelable("patient", patient);
                // Passes the person and patient as Parcelables through the controller of the
                // activity's nav_host_fragment.
                Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navEditAuthorized,bundle);
            });
        }

        return convertView;
    }

    /**
     * Logs a tracking event, then opens an app chooser for an SMS with a prefilled body; when the
     * phone is null the SENDTO intent carries no recipient.
     */
    private void sendSmsToPatient(AuthorizedPerson person) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_SMS");
        String smsData;
        Intent answer;
        if (person.getPhone() != null) {
            smsData = String.format("smsto:%s", person.getPhone());
            answer = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsData));
        } else {
            answer = new Intent(Intent.ACTION_SENDTO);
        }

        answer.putExtra("sms_body", activity.getString(R.string.smsText));
        activity.startActivity(Intent.createChooser(answer, activity.getString(R.string.sendSmsWith)));
    }

    /**
     * With a non-empty number this places the call directly via ACTION_CALL, which needs the
     * CALL_PHONE permission. A null or empty number falls back to ACTION_DIAL, which opens the
     * dialer with no number.
     */
    private void callToPatient(AuthorizedPerson person) {
        TrackingApplication.trackerEvent("KONTAKT_PRZEZ_TELEFON");
        Intent intent;
        if (person.getPhone() != null && !person.getPhone().isEmpty()) {
            String uri = String.format("tel:%s", person.getPhone());
            intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
        } else {
            intent = new Intent(Intent.ACTION_DIAL);
        }

        activity.startActivity(intent);
    }

    /**
     * Shows a dialog with phone and SMS buttons. Each button checks for the telephony feature,
     * shows an info dialog when it is missing, and dismisses this chooser in every case.
     */
    private void createChooseContactForm(AuthorizedPerson person) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ContactWithPatientBinding binding = ContactWithPatientBinding.inflate(activity.getLayoutInflater());
        builder.setView(binding.getRoot());

        AlertDialog alertDialog = builder.create();

        binding.phoneButton.setOnClickListener(view -> {
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.M)) {

                    // Places the call only if the LiveData delivers true, then removes every
                    // observer this activity registered on it, so each tap reacts to one delivery.
                    Observer<Boolean> observer = mustRefresh -> {
                        if (mustRefresh) callToPatient(person);

                        globals.getRefreshModel()
                                .shouldRefreshAuthorized()
                                .removeObservers((LifecycleOwner) activity);
                    };

                    // Creates the activity-scoped RefreshModel lazily when Globals does not hold
                    // one yet.
                    if (globals.getRefreshModel() == null) {
                        globals.setRefreshModel(new ViewModelProvider((FragmentActivity) activity).get(RefreshModel.class));
                    }

                    if (globals.getRefreshModel() != null) {
                        globals.getRefreshModel()
                                .shouldRefreshAuthorized()
                                .observe((FragmentActivity) activity, observer);
                    }

                    // Requested after the observer is registered; the observer, not this line,
                    // decides whether callToPatient runs.
                    phonePermissionLauncher.launch(Manifest.permission.CALL_PHONE);
                } else {
                    // Before Android M permissions are granted at install time, so the call is
                    // placed directly.
                    callToPatient(person);
                }
            } else {
                AlertDialog alertD = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                        activity.getString(com.weldanor.utils.R.string.lookOut),
                        R.id.dialog_title,
                        activity.getString(R.string.cannotCall),
                        R.id.dialogText,
                        activity.getString(R.string.ok),
                        R.id.acceptButton,
                        true,
                        true,
                        R.layout.info_dialog, false);
                // Gives the dialog the same 400 by 400 dp size on tablets as the delete
                // confirmation.
                if (alertD.getWindow() != null && Utils.isTablet(activity)) {
                    alertD.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F),
                            GraphicUtils.dpToPxInt(400.0F));
                }
            }

            alertDialog.dismiss();
        });

        binding.smsButton.setOnClickListener(view -> {
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                sendSmsToPatient(person);
            } else {
                AlertDialog alertD = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(activity,
                        activity.getString(com.weldanor.utils.R.string.lookOut),
                        R.id.dialog_title,
                        activity.getString(R.string.cannotSendSms),
                        R.id.dialogText,
                        activity.getString(R.string.ok),
                        R.id.acceptButton,
                        true,
                        true,
                        R.layout.info_dialog, false);
                if (alertD.getWindow() != null && Utils.isTablet(activity)) {
                    alertD.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F),
                            GraphicUtils.dpToPxInt(400.0F));
                }
            }
            alertDialog.dismiss();
        });

        alertDialog.setCancelable(true);
        alertDialog.show();

        if (alertDialog.getWindow() != null) {
            // Clears the default window background so that only the inflated layout's own
            // background shows.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Colors by matching against the localized yes string, so it relies on info coming from
     * createYesNoAnswer.
     */
    private void createFieldColor(TextView infoText, String info) {
        if (info.equals(activity.getString(R.string.yes))) {
            infoText.setTextColor(ContextCompat.getColor(activity, R.color.yes_color));
        } else {
            infoText.setTextColor(ContextCompat.getColor(activity, R.color.no_color));
        }
    }

    private String createYesNoAnswer(boolean data) {
        return data ? activity.getString(R.string.yes) : activity.getString(R.string.no);
    }

    public void setEmptyListView(View emptyListView) {
        this.emptyListView = emptyListView;
    }

    /**
     * Removes the first entry with the given id. If none matches, toDelete stays null and nothing
     * is removed, because any null element would already have failed in the loop. The footer is
     * then toggled through the ListView saved by setData.
     */
    public void deleteAuthorized(long authorizedId) {
        AuthorizedPerson toDelete = null;
        for (AuthorizedPerson person: authorizedData) {
            if (person.getId() == authorizedId) {
                toDelete = person;
                break;
            }
        }
        authorizedData.remove(toDelete);
        notifyDataSetChanged();
        if (getCount() == 0 && emptyListView != null) {
            listView.addFooterView(emptyListView,null, false);
        } else if (emptyListView != null) {
            listView.removeFooterView(emptyListView);
        }
    }

    /**
     * Caches the row's views, including the action buttons whose listeners are rebound in getView.
     */
    static class ViewHolder {
        private TextView authorizedName;
        private TextView healthInfo;
        private TextView medicalDocumentation;
        private TextView recipesAndOrders;
        private TextView phone;
        private ImageButton trashButton;
        private Button seeAllData;
    }

    /**
     * The host creates this launcher and passes it in; only the phone button uses it, on Android M
     * and later.
     */
    public void setPhonePermissionLauncher(ActivityResultLauncher<String> launcher) {
        this.phonePermissionLauncher = launcher;
    }
}
