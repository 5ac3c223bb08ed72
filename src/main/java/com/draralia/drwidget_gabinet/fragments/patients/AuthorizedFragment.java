/*
 * Shows the people authorized for the patient passed under "patient", loads them from the server
 * on every resume and on pull-to-refresh, and opens the add screen from its button. onCreate takes
 * the shared Globals from the application. onCreateView builds the adapter over the fragment's own
 * list and an empty-state view. onResume resolves the NavController before the first load.
 * updateAuthorizedIfIsNetwork either calls getAuthorized or stops the spinner and shows a toast.
 * getAuthorized builds the request URL and hands the list view, swipe container and adapter to
 * GetAuthorized, which runs asynchronously.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.GraphicUtils;
import com.weldanor.utils.R;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.patients.AuthorizedAdapter;
import com.draralia.drwidget_gabinet.databinding.AuthorizedListBinding;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.entity.AuthorizedPerson;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.GetAuthorized;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthorizedFragment extends BaseFragment {


    private NavController navController;
    private AuthorizedListBinding binding;
    private AuthorizedAdapter adapter;
    /**
     * Created once per fragment instance and handed to the adapter each time the view is built, so
     * a recreated view reuses the same list object.
     */
    private final ArrayList<AuthorizedPerson> authorized = new ArrayList<>();
    private Globals globals;


    /**
     * Registered in a field initializer so the launcher exists before the fragment is created, as
     * registerForActivityResult requires; the adapter receives it, and this callback gets the
     * user's answer.
     */
    private final ActivityResultLauncher<String> phonePermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted && getActivity()!=null) {
                    // A grant sets the refresh model's authorized flag to true, posted through a
                    // Handler on the activity's main looper so setValue runs on the UI thread.
                    new Handler(getActivity().getMainLooper()).post(()-> globals.getRefreshModel().shouldRefreshAuthorized().setValue(true));
                } else {
                    // A denial, or a grant while detached, shows a one-button info dialog that
                    // explains calls are not permitted.
                    AlertDialog dialog = FragmentDialogUtil.showOneAnswerInfoDialogWithTitleAndBackground(
                            getActivity(),
                            getString(R.string.lookOut),
                            com.draralia.drwidget_gabinet.R.id.dialog_title,
                            getString(com.draralia.drwidget_gabinet.R.string.noPermissionToCall),
                            com.draralia.drwidget_gabinet.R.id.dialogText,
                            getString(com.draralia.drwidget_gabinet.R.string.ok),
                            com.draralia.drwidget_gabinet.R.id.acceptButton,
                            true,
                            true,
                            com.draralia.drwidget_gabinet.R.layout.info_dialog,
                            false);

                    // getWindow is null-checked before use; on tablets the dialog is fixed to 400
                    // by 400 dp, converted to pixels.
                    if (dialog.getWindow() != null && Utils.isTablet(requireActivity())){
                        dialog.getWindow().setLayout(GraphicUtils.dpToPxInt(400.0F), GraphicUtils.dpToPxInt(400.0F));
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "LISTA OSÓB UPOWAŻNIONYCH";
        super.onCreate(savedInstanceState);

        // Globals is cast from the application and supplies the token, environment flag and
        // refresh model used below; requireActivity throws if the fragment is not attached.
        globals = (Globals) requireActivity().getApplication();


    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (getActivity() != null)
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(com.draralia.drwidget_gabinet.R.drawable.arrow_left_1);

        menu.findItem(com.draralia.drwidget_gabinet.R.id.searchPatients).setVisible(false);


        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AuthorizedListBinding.inflate(inflater, container, false);


        // Pull-to-refresh goes through the same network check as onResume.
        binding.swipeContainerAuthorized.setOnRefreshListener(() -> {
            updateAuthorizedIfIsNetwork();
        });

        binding.swipeContainerAuthorized.setColorSchemeResources(
                com.draralia.drwidget_gabinet.R.color.register_button_color,
                com.draralia.drwidget_gabinet.R.color.register_button_color,
                com.draralia.drwidget_gabinet.R.color.register_button_color,
                com.draralia.drwidget_gabinet.R.color.register_button_color);


        // *** WIDOK POKAZYWANY PRZY BRAKU OSÓB UPOWAŻNIONYCH ***
        BrakLayoutBinding emptyBinding = BrakLayoutBinding.inflate(inflater);
        // Empty-state view for the adapter, with clicks disabled and 50 pixels of padding on the
        // left and right.
        LinearLayout emptyView = emptyBinding.getRoot();
        emptyView.setClickable(false);
        emptyBinding.title.setText(com.draralia.drwidget_gabinet.R.string.noAuthorized);
        emptyBinding.subtitle.setText(com.draralia.drwidget_gabinet.R.string.toRefreshPullDown);
        emptyView.setPadding(50, 0, 50, 0);

        // Without a "patient" argument an empty Patient is used, so the adapter is given an object
        // even then.
        Patient patient;
        if (getArguments() != null && getArguments().containsKey("patient"))
            patient = getArguments().getParcelable("patient");
        else
            patient = new Patient();

        adapter = new AuthorizedAdapter(globals, getActivity(), patient);
        adapter.setPhonePermissionLauncher(phonePermissionLauncher);
        binding.listViewAuthorized.setAdapter(adapter);
        // Binds the fragment's list to the list view; the same adapter is later given to
        // GetAuthorized.
        adapter.setData(authorized, binding.listViewAuthorized);
        adapter.setEmptyListView(emptyView);


        binding.addAuthorizedButton.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            // Navigation to the add screen happens only when arguments exist; navController is set
            // in onResume, which runs before the button can be tapped.
            if (getArguments() != null) {
                bundle.putParcelable("patient", patient);
                navController.navigate(com.draralia.drwidget_gabinet.R.id.navAddAuthorized, bundle);
            }
        });

        return binding.getRoot();
    }


    private void updateAuthorizedIfIsNetwork() {
        // With no network no request is made, so the spinner is stopped here and a toast is shown.
        if (Utils.isNetworkAvailable(getActivity())) getAuthorized();
        else {
            binding.swipeContainerAuthorized.setRefreshing(false);
            Toast.makeText(getActivity(), getString(com.draralia.drwidget_gabinet.R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resolved on every resume; the add button's click handler depends on this field.
        navController = NavHostFragment.findNavController(this);
        NavigateActivity activity = ((NavigateActivity) getActivity());
        if (activity != null) {

            activity.showNavigationAsArrow(true);

            activity.changeLogoToText(getString(com.draralia.drwidget_gabinet.R.string.authorizedPers).toUpperCase(), View.GONE, Gravity.END, com.draralia.drwidget_gabinet.R.color.white);
        }

        setHasOptionsMenu(true);

        // Every resume reloads the list, for example when coming back from the add screen.
        updateAuthorizedIfIsNetwork();

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * pobranie listy osób upoważnionych
     */
    private void getAuthorized() {
        // A load needs network, a token and arguments; otherwise a missing token logs the user
        // off, and no network or no arguments shows the no-connection toast.
        if (Utils.isNetworkAvailable(getActivity())
                && globals.getToken() != null
                && getArguments() != null) {

            String url = null;
            Patient patient = getArguments().getParcelable("patient");

            // A null patient sends no request.
            if (patient != null) {
                try {

                    // Base URL for the environment chosen by isProd, followed by the
                    // GET_AUTHORIZED template with its placeholders filled; for patient id 42,
                    // "##PATIENT_ID##" becomes "42" and "##TOKEN##" becomes the current token.
                    url = String.format("%s%s",
                            Urls.chooseProperlyCore(globals.isProd()),
                            Urls.GET_AUTHORIZED
                                    .replace("##PATIENT_ID##", String.valueOf(patient.getId()))
                                    .replace("##TOKEN##", globals.getToken()));
                    new GetAuthorized(getActivity(), globals, binding.listViewAuthorized, binding.swipeContainerAuthorized, adapter, patient).startAsync(url);
                } catch (Exception e) {
                    e.printStackTrace();

                    HashMap<String, String> extras = new HashMap<>();
                    // url is still null when the failure happened while building it, and then no
                    // url is recorded.
                    if (url != null) {
                        // token nie trafia do raportu
                        String token = globals.getToken();
                        // Every occurrence of the token in the reported url is replaced with the
                        // placeholder text; a null or empty token leaves the url unchanged.
                        extras.put("url", token != null && !token.isEmpty() ? url.replace(token, "##TOKEN##") : url);
                    }

                    // Patient id and full name are attached so the report shows whose list failed
                    // to load.
                    extras.put("pacjentId", String.valueOf(patient.getId()));
                    extras.put("pacjent", String.format("%s %s", patient.getName(), patient.getSurname()));

                    SentryUtilsGabinet.logSentryHttpError(globals, getActivity(), e, "Osoby upoważnione", "Błąd pobierania osób upoważnionych dla pacjenta", extras);
                }

            }

        } else if (globals.getToken() == null) {
            // With no token the user is logged off instead of being shown the connection toast.
            MainActivity.logOff(getActivity(), globals, true);
        } else
            Toast.makeText(getActivity(), getString(com.draralia.drwidget_gabinet.R.string.no_connection), Toast.LENGTH_SHORT).show();
    }


}
