/*
 * Creates a note about a patient. The submit handler requires a non-empty title and body, fills a
 * Note with the logged-in user's full name as author and today's date, and passes it with the
 * patient from the fragment arguments to AddNote, together with a token-bearing URL built from
 * Globals. Globals is taken from the Application in onCreate, and the NavController used by the
 * cancel button is stored in onResume.
 */
package com.draralia.drwidget_gabinet.fragments.patients;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.DateUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.databinding.AddNoteBinding;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.entity.Note;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.model.patients.AddNote;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.SentryUtilsGabinet;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.HashMap;

public class AddNoteFragment extends BaseFragment {
    private AddNoteBinding binding;
    /**
     * Set in onResume; the cancel button uses it, so it is only available once the fragment has
     * resumed.
     */
    private NavController navController;
    private Globals globals;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set while the base class's onCreate
        // runs.
        firebaseScreenName = "DODAJ NOTATKE";
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            globals = (Globals) getActivity().getApplication();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.addNoteTit).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarArrowAction(true);
        }
        menu.findItem(R.id.searchPatients).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = AddNoteBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();

        binding.cancelAddNoteButton.setOnClickListener(view -> {
            Utils.hideKeyboard(view, getActivity());
            if (getActivity() != null) {
                // Cancel pops this fragment off the back stack directly, instead of going through
                // the activity's back handling as the other add screens do.
                navController.popBackStack();
            }
        });

        binding.addNoteButton.setOnClickListener(view -> {
            Utils.hideKeyboard(view, getActivity());
            // Title and body are checked without trimming, so whitespace-only input passes; both
            // are stored exactly as typed.
            if (!binding.noteTitle.getText().toString().isEmpty() && !binding.noteTresc.getText().toString().isEmpty()) {
                Note noteToAdd = new Note();
                noteToAdd.setText(binding.noteTresc.getText().toString());
                noteToAdd.setTitle(binding.noteTitle.getText().toString());
                LoggedUser loggedUser = globals.getLoggedUser();
                // The author is "name surname" of the logged user; for example, name "first" and
                // surname "last" give "first last".
                noteToAdd.setAuthor(String.format("%s %s", loggedUser.getName(), loggedUser.getSurname()));
                // The date is always today's date in the format DateUtils returns; the user cannot
                // set it.
                noteToAdd.setDate(DateUtils.getTodayAsString());
                String url = String.format("%s%s",
                        Urls.chooseProperlyCore(globals.isProd()),
                        Urls.SEND_NOTES.replace("##TOKEN##", globals.getToken()).replaceAll(" ", ""));

                // With no arguments the click does nothing further; the patient is read from the
                // "patient" key.
                if (getArguments() != null) {
                    try {
                        new AddNote(
                                (NavigateActivity) getActivity(),
                                (Globals) requireActivity().getApplication(),
                                (Patient) getArguments().getParcelable("patient"),
                                noteToAdd
                        ).startAsync(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The report always includes the URL and note id; author, date, title and
                        // text are added only when non-null.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("url", url);
                        data.put("id notatki", String.valueOf(noteToAdd.getId()));
                        if (noteToAdd.getAuthor() != null) {
                            data.put("autor notatki", noteToAdd.getAuthor());
                        }
                        if (noteToAdd.getDate() != null) {
                            data.put("data notatki", noteToAdd.getDate());
                        }
                        if (noteToAdd.getTitle() != null) {
                            data.put("tytuł notatki", noteToAdd.getTitle());
                        }
                        if (noteToAdd.getText() != null) {
                            data.put("treść notatki", noteToAdd.getText());
                        }
                        SentryUtilsGabinet.logSentryDefaultError(globals, getActivity(), e, "Notatka", "Błąd wysyłania notatki", data);
                    }
                }
            }
            else {
                Toast.makeText(getActivity(), getString(R.string.fillAllDatas), Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }
}
