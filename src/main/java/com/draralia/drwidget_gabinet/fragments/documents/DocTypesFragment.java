/*
 * Shows the list of document types the user picks from, loaded from the server into a list view
 * with pull-to-refresh. Each resume and each swipe go through updateTypesIfIsNetwork, which calls
 * getTypes only when a network is available. getTypes builds the request URL from the
 * application-wide Globals and passes it, with the swipe container and the shared adapter, to
 * GetDocTypes for an asynchronous load. With no token the user is logged off; with no network a
 * toast is shown and the refresh spinner is stopped.
 */
package com.draralia.drwidget_gabinet.fragments.documents;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.activities.MainActivity;
import com.draralia.drwidget_gabinet.adapters.documents.DocTypesAdapter;
import com.draralia.drwidget_gabinet.databinding.DocTypesListBinding;
import com.draralia.drwidget_gabinet.model.documents.GetDocTypes;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

public class DocTypesFragment extends BaseFragment {

    private DocTypesListBinding binding;
    private Globals globals;
    private DocTypesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set while the base class's
        // onCreate runs.
        firebaseScreenName = "WYBIERZ TYP DOKUMENTU";
        super.onCreate(savedInstanceState);
        if (getActivity() != null) globals = (Globals) getActivity().getApplication();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Patient search and the empty menu item are hidden while this screen is shown.
        menu.findItem(R.id.searchPatients).setVisible(false);
        menu.findItem(R.id.emptyMenu).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DocTypesListBinding.inflate(inflater, container, false);
        LinearLayout root = binding.getRoot();

        // A swipe reuses the same network check as onResume.
        binding.swipeContainerTypes.setOnRefreshListener(this::updateTypesIfIsNetwork);
        binding.swipeContainerTypes.setColorSchemeResources(R.color.register_button_color, R.color.register_button_color, R.color.register_button_color, R.color.register_button_color);

        // The adapter is created once per fragment instance and reused when the view is rebuilt,
        // so a recreated list is given the same adapter object.
        if (adapter == null) {
            adapter = new DocTypesAdapter(getActivity(), globals);
        }

        binding.listViewTypes.setAdapter(adapter);

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            ((NavigateActivity) getActivity()).showNavigationAsArrow(true);
            ((NavigateActivity) getActivity()).changeLogoToText(getString(R.string.docType).toUpperCase(), View.GONE, Gravity.END, R.color.white);
        }
        // Runs on every resume, so the types are requested again each time the screen returns.
        updateTypesIfIsNetwork();
    }

    private void updateTypesIfIsNetwork() {
        if (Utils.isNetworkAvailable(getActivity())) getTypes();
        else {
            // No request starts here, so the spinner is stopped now or it would keep spinning.
            binding.swipeContainerTypes.setRefreshing(false);
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void getTypes() {
        if (Utils.isNetworkAvailable(getActivity()) && globals.getToken() != null) {
            try {
                // The base URL depends on globals.isProd(); the path's "##TOKEN##" placeholder is
                // replaced with the token, e.g. a token "abc" puts "abc" in its place.
                String url = String.format("%s%s",
                        Urls.chooseProperlyCore(globals.isProd()),
                        Urls.GET_DOCUMENT_TYPES
                                .replace("##TOKEN##", globals.getToken()));

                new GetDocTypes(getActivity(), globals, binding.swipeContainerTypes, adapter).startAsync(url);
            } catch (Exception e) {
                // Failures are only printed; the refresh spinner is not stopped here.
                e.printStackTrace();
            }
        } else if (globals.getToken() == null) {
            MainActivity.logOff(getActivity(), globals, true);
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            binding.swipeContainerTypes.setRefreshing(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
