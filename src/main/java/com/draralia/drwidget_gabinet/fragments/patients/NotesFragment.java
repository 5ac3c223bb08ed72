/*
 * Lists the notes of the patient passed under "patient", reloading them on every resume and on
 * pull-to-refresh, and opens the add-note screen from its button. The adapter and its empty view
 * are created once per fragment instance over the fragment's notes list and reused when the view
 * is recreated. onResume resolves the NavController and starts the load. updateNotesIfIsNetwork
 * either calls getNotes or stops the spinner with a no-connection toast. getNotes builds the URL
 * and starts GetNotes with the list view, swipe container and adapter.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.patients.NotesAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.NotesListBinding;
import com.draralia.drwidget_gabinet.entity.Note;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.GetNotes;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

public class NotesFragment extends BaseFragment {

    private NavController navController;
    private NotesListBinding binding;
    private NotesAdapter adapter;
    private Globals globals;
    /**
     * One list object per fragment instance, bound to the adapter each time the view is created.
     */
    private final ArrayList<Note> notes = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "LISTA NOTATEK";
        super.onCreate(savedInstanceState);

        // Globals supplies the token and environment flag; requireActivity throws if the fragment
        // is not attached.
        globals = (Globals) requireActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (getActivity() != null)
            ((NavigateActivity) getActivity()).setToolbarArrowIcon(R.drawable.arrow_left_1);

        menu.findItem(R.id.searchPatients).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NotesListBinding.inflate(inflater, container, false);

        // Pull-to-refresh uses the same network check as onResume.
        binding.swipeContainerNotes.setOnRefreshListener(this::updateNotesIfIsNetwork);
        binding.swipeContainerNotes.setColorSchemeResources(
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color,
                R.color.register_button_color);

        // *** ZAMIANA GŁÓWNEGO WIDOKU NA INFORMACJĘ O BRAKU NOTATEK ***
        BrakLayoutBinding bindingBraki = BrakLayoutBinding.inflate(inflater, container, false);
        LinearLayout emptyView = bindingBraki.getRoot();
        emptyView.setClickable(false);
        bindingBraki.title.setText(R.string.noNotes);
        bindingBraki.subtitle.setText(R.string.toRefreshPullDown);
        emptyView.setPadding(50, 0, 50, 0);

        // The adapter and its empty view are set only on the first view creation; later views
        // attach the existing adapter, which keeps the empty view from that first inflation.
        if (adapter == null) {
            adapter = new NotesAdapter(getActivity());
            adapter.setEmptyListView(emptyView);
        }
        binding.listViewNotes.setAdapter(adapter);
        adapter.setData(notes, binding.listViewNotes);

        binding.addNoteButton.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            // Navigation happens even without arguments, with an empty bundle in that case.
            if (getArguments() != null) {
                bundle.putParcelable("patient", getArguments().getParcelable("patient"));
            }
            navController.navigate(R.id.navAddNote,bundle);
        });

        return binding.getRoot();
    }

    private void updateNotesIfIsNetwork(){
        if (Utils.isNetworkAvailable(getActivity())) {
            getNotes();
        } else {
            // No request will run, so the spinner is stopped here before the toast.
            binding.swipeContainerNotes.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {

            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);

            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.notes).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }

        setHasOptionsMenu(true);

        // Every resume reloads the list, for example after returning from the add-note screen.
        updateNotesIfIsNetwork();
    }

    /**
     * pobranie listy notatek
     */
    private void getNotes() {
        // A load needs network, a token and arguments; otherwise a missing token logs the user
        // off, and no network or no arguments shows the toast.
        if (Utils.isNetworkAvailable(getActivity())
                && globals.getToken() != null
                && getArguments() != null) {

            String url = null;
            try {
                // The patient lookup sits inside the try, so a failure while reading it is
                // reported too; a null patient sends nothing.
                Patient patient = getArguments().getParcelable("patient");

                if (patient != null) {
                    // Base URL for the environment plus the GET_NOTES template, with its patient
                    // id and token placeholders replaced.
                    url = String.format("%s%s",
                            Urls.chooseProperlyCore(globals.isProd()),
                            Urls.GET_NOTES
                                    .replace("##PATIENT_ID##", String.valueOf(patient.getId()))
                                    .replace("##TOKEN##", globals.getToken()));

                    new GetNotes(getActivity(), globals, binding.listViewNotes, binding.swipeContainerNotes, adapter).startAsync(url);
                }
            } catch (Exception e) {
                e.printStackTrace();

                HashMap<String, String> extras = new HashMap<>();
                // url is null when the exception came before it was built, and then the report
                // carries no url.
                if (url != null) {
                    // token nie trafia do raportu
                    String token = globals.getToken();
                    // The token is masked in the reported url; a null or empty token leaves it
                    // unchanged.
                    extras.put("url", token != null && !token.isEmpty() ? url.replace(token, "##TOKEN##") : url);
                }

                SentryUtilsGabinet.logSentryHttpError(globals, getActivity(), e, "Notatka", "Błąd pobierania notatek dla pacjenta", extras);
            }
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        } else
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
    }
}
