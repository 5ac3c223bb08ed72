/*
 * Lists documents from the server page by page and keeps them in Globals, so returning to the
 * screen shows the stored list without a request unless a reload is flagged. getDocuments clears
 * the store and loads the first page; each loadPage returns the next page's URL into nextUrl, and
 * the scroll listener loads that page when an unfiltered list is scrolled to its end. toSearch
 * holds the text the adapter's filter applies and is written both by the toolbar search and by the
 * unassigned toggle, which uses the value "nieprzypisane". Adding a document goes either to the
 * camera or to the system file picker, whose result chooses the text, PDF or image preview.
 * Protected fields and hooks let a subclass change the adapter, patient, stored list and first
 * URL.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.HttpUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.documents.DocumentDoctorAdapter;
import com.draralia.drwidget_gabinet.databinding.BrakLayoutBinding;
import com.draralia.drwidget_gabinet.databinding.DocumentsListBinding;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.entity.RefreshModel;
import com.draralia.drwidget_gabinet.model.documents.GetDoctorDocuments;
import com.draralia.drwidget_gabinet.model.documents.GetDocumentsPlace;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The logged person's documents (drawer "documentsMenu"), with paging, pull-to-refresh, the
 * search and the "only unassigned" filter of the toolbar, the storage used and the adding of a
 * document: a photo, a picked image or a picked file. DocumentsPatientFragment shows one
 * patient's documents on the same screen.
 */
public class DocumentsDoctorFragment extends BaseFragment {
    /**
     * Request code that links the picker's result in onActivityResult to pickFile.
     */
    private static final int PICK_FILE = 4201;
    protected Globals globals;
    protected DocumentsListBinding binding;
    /**
     * Kept across view rebuilds: onCreateView creates it only while null, so the same adapter
     * instance is reused when the view is recreated.
     */
    protected BaseAdapter adapter;
    /**
     * Null here: the documents are the doctor's, and uploads go to setUnassignedFile.
     */
    protected Patient patient;
    private NavController navController;
    /**
     * The next page's URL from the last loadPage; null or empty stops paging.
     */
    private String nextUrl;
    /**
     * The current filter text; the value "nieprzypisane" means the unassigned-only toggle rather
     * than a typed search.
     */
    protected String toSearch = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        firebaseScreenName = "DOKUMENTY";
        super.onCreate(savedInstanceState);
        globals = (Globals) requireActivity().getApplication();
        // The adapter posts its refresh flag to this shared model.
        if (globals.getRefreshModel() == null) {
            // Scoped to the activity, so other fragments of the same activity get the same model
            // instance.
            globals.setRefreshModel(new ViewModelProvider(requireActivity()).get(RefreshModel.class));
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DocumentsListBinding.inflate(inflater, container, false);
        // The empty-list placeholder, handed to the adapter; its title depends on whether a
        // patient is set.
        BrakLayoutBinding brak = BrakLayoutBinding.inflate(inflater, container, false);
        brak.getRoot().setClickable(false);
        brak.title.setText(patient == null ? R.string.noDocuments : R.string.noPatientDocuments);
        brak.subtitle.setVisibility(View.GONE);
        brak.arrowDown.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = createAdapter();
        }
        setEmptyListView(brak.getRoot());
        binding.listViewDocuments.setAdapter(adapter);
        binding.progressBar1.setVisibility(View.GONE);
        // Pull-to-refresh reloads from the first page, which clears the stored list first.
        binding.swipeContainerDocuments.setOnRefreshListener(this::getDocuments);
        binding.listViewDocuments.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads once scrolling stops at the bottom of an unfiltered list.
                if (nextUrl != null && !nextUrl.isEmpty() && toSearch.isEmpty()
                        && scrollState == SCROLL_STATE_IDLE && !view.canScrollList(1)) {
                    // Passes the first visible row plus two as the position to scroll to, so with
                    // row 18 first visible it passes 20.
                    nextUrl = loadPage(nextUrl, binding.listViewDocuments.getFirstVisiblePosition() + 2);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The three add buttons show under "add document".
        binding.aparatButton.setVisibility(View.GONE);
        binding.galeriaButton.setVisibility(View.GONE);
        binding.dokumentButton.setVisibility(View.GONE);
        binding.addDocBut.setOnClickListener(v -> {
            // One tap shows all three buttons and the next hides them; only the camera button's
            // visibility is checked.
            int visibility = binding.aparatButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            binding.aparatButton.setVisibility(visibility);
            binding.galeriaButton.setVisibility(visibility);
            binding.dokumentButton.setVisibility(visibility);
        });
        binding.aparatButton.setOnClickListener(v -> navController.navigate(R.id.navCamera, previewArgs()));
        binding.galeriaButton.setOnClickListener(v -> pickFile("image/*"));
        binding.dokumentButton.setOnClickListener(v -> pickFile("*/*"));
        binding.howManyKBButton.setOnClickListener(v -> {
            // The address is the chosen core address followed by the path with ##TOKEN## replaced
            // by the session token.
            Long size = new GetDocumentsPlace(getActivity(), globals).startSync(String.format("%s%s",
                    Urls.chooseProperlyCore(globals.isProd()), Urls.GET_DOCUMENTS_PLACE.replace("##TOKEN##", globals.getToken())), GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
            // The task itself tells of every failure, which gives 0 or null.
            if (size != null && size > 0) {
                Toast.makeText(getActivity(), getString(R.string.allDocumentsPlaceTaken,
                        Formatter.formatShortFileSize(getActivity(), size)), Toast.LENGTH_LONG).show();
            }
        });

        // A fresh load runs when nothing is stored or a reload is flagged; otherwise the stored
        // documents are shown without a request.
        if (shouldLoad()) {
            getDocuments();
        } else {
            showStored();
        }
        return binding.getRoot();
    }

    /**
     * Hook for the adapter; setEmptyListView and showStored cast it back to DocumentDoctorAdapter,
     * so a subclass that changes the adapter type must override those too.
     */
    protected BaseAdapter createAdapter() {
        return new DocumentDoctorAdapter((NavigateActivity) getActivity(), globals);
    }

    protected void setEmptyListView(View empty) {
        ((DocumentDoctorAdapter) adapter).setEmptyListView(empty);
    }

    protected boolean shouldLoad() {
        return globals.getDoctorDocuments().isEmpty() || globals.isShouldReloadDocuments();
    }

    /**
     * Shows the stored documents, with the unassigned-only flag taken from toSearch.
     */
    protected void showStored() {
        ((DocumentDoctorAdapter) adapter).setData(globals.getDoctorDocuments(), binding.listViewDocuments, onlyNieprzypisane());
    }

    /**
     * The first page, after the stored documents are cleared.
     */
    protected String firstUrl() {
        // Clearing here means every first-page load replaces the list instead of adding to it.
        globals.getDoctorDocuments().clear();
        return Urls.USER_DOCUMENTS.replace("##TOKEN##", globals.getToken());
    }

    /**
     * Loads one page into the list and gives the URL of the next one ("" when there is none).
     */
    protected String loadPage(String url, int positionToScroll) {
        // The task gets the list, the refresh container, the position to scroll to, the progress
        // bar and the unassigned-only flag.
        return new GetDoctorDocuments(getActivity(), globals, binding.listViewDocuments, binding.swipeContainerDocuments,
                positionToScroll, binding.progressBar1, onlyNieprzypisane()).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
    }

    private boolean onlyNieprzypisane() {
        return toSearch.equals("nieprzypisane");
    }

    private void getDocuments() {
        // Without a token the user is logged off and nothing is requested.
        if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
            return;
        }
        // Position 0: the first page is shown from the top.
        nextUrl = loadPage(String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()), firstUrl()), 0);
    }

    /**
     * The arguments of the preview screens that add a document.
     */
    private Bundle previewArgs() {
        Bundle args = new Bundle();
        // patient is null on this screen, so the previews get no patient here.
        args.putParcelable("patient", patient);
        args.putBoolean("photo_to_delete", false);
        // On each add, resets the stored patient-to-add-visit and the document type to null.
        globals.setPatientToAddVisit(null);
        globals.setDocTypeForDocument(null);
        return args;
    }

    private void pickFile(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.chooseFile)), PICK_FILE);
    }

    /**
     * A picked text opens in the text preview, a PDF in the PDF preview (which needs a copy of it
     * as a file) and any other file in the image preview; each of them adds it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without a URI.
        if (requestCode != PICK_FILE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        String type = requireActivity().getContentResolver().getType(uri);
        // When the content resolver knows no type, one is guessed from the URI's text.
        if (type == null) {
            type = HttpUtils.getMimeType(uri.toString());
        }
        Bundle args = previewArgs();
        // Every preview gets the URI as text; the PDF preview also gets a copy of the file.
        args.putString("patient_file", uri.toString());
        if (type != null && type.startsWith("text/")) {
            navController.navigate(R.id.navTextPreview, args);
        } else if ("application/pdf".equals(type)) {
            File file;
            try {
                // Each picked PDF gets a new temp file in the cache, with the prefix "dokument"
                // and the suffix ".pdf".
                file = File.createTempFile("dokument", ".pdf", requireActivity().getCacheDir());
                try (InputStream in = requireActivity().getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int n;
                    // Copies in 4 KB chunks; a null stream from the resolver leaves the file
                    // empty.
                    while (in != null && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (Exception e) {
                // Any failure to create or copy the file ends with a message and no navigation.
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.cannotReadPhoto, Toast.LENGTH_SHORT).show();
                return;
            }
            args.putSerializable("file", file);
            navController.navigate(R.id.navFilePreviewAdd, args);
        } else {
            // an image, or a file with no preview, which the image preview says
            navController.navigate(R.id.navImagePreview, args);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only a menu that holds the search item is set up; on this screen that item is made
        // visible.
        MenuItem item = menu.findItem(R.id.searchPatients);
        if (item == null) {
            return;
        }
        item.setVisible(true);
        SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.filterDoc));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting is handled as one more change, so the filter runs both on each
                    // edit and on submit.
                    return onQueryTextChange(query);
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // A null query counts as empty, and the typed text replaces any
                    // unassigned-toggle value held in toSearch.
                    toSearch = newText == null ? "" : newText.trim();
                    ((Filterable) adapter).getFilter().filter(toSearch);
                    return true;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched here, before any of the add buttons that navigate can be tapped.
        navController = NavHostFragment.findNavController(this);
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(patient != null);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(patient == null ? R.string.doctorDocumentsTitle
                    : R.string.patientsDocumentsTitle).toUpperCase(), View.GONE, Gravity.END, R.color.black);
            // Rebuilds the menu so that onPrepareOptionsMenu sets up the search for this screen.
            getActivity().invalidateOptionsMenu();
            // The toolbar's filter shows only the documents without a patient.
            if (patient == null) {
                Toolbar toolbar = ((NavigateActivity) getActivity()).getToolbar();
                ToggleButton filter = toolbar.findViewById(R.id.filterDocumentsButton);
                TextView filterText = toolbar.findViewById(R.id.filterDocumentsText);
                // The listener is removed before setChecked, so restoring the toggle from toSearch
                // does not run the filter again.
                filter.setOnCheckedChangeListener(null);
                filter.setChecked(onlyNieprzypisane());
                filter.setOnCheckedChangeListener((button, checked) -> {
                    // Unchecking clears toSearch, including any typed search text.
                    toSearch = checked ? "nieprzypisane" : "";
                    ((Filterable) adapter).getFilter().filter(toSearch);
                });
                filterText.setText(R.string.showOnlyNotPrzypisane);
                filter.setVisibility(View.VISIBLE);
                filterText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).hideToolbarAction();
        }
    }
}
