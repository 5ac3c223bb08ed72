package com.draralia.drwidget_gabinet.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.draralia.drwidget_gabinet.databinding.MenuLayoutBinding;
import com.draralia.drwidget_gabinet.entity.LoggedUser;
import com.draralia.drwidget_gabinet.utils.Globals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The side menu (menu_layout), the fragment of the drawer's navigation_drawer container. It hands
 * the id of each tapped item to its OnMenuItemClick (MenuListener) and shows who is logged in and
 * since when, refreshed whenever the drawer opens.
 */
public class MenuView extends Fragment {

    /**
     * Receives the view id of the tapped menu item.
     */
    public interface OnMenuItemClick {
        void onMenuItemClick(int id);
    }

    @Nullable
    private OnMenuItemClick onMenuItemClick;
    private MenuLayoutBinding binding;
    private boolean drawerListenerAdded = false;

    public MenuView() {
    }

    public void setOnMenuItemClick(@Nullable OnMenuItemClick onMenuItemClick) {
        this.onMenuItemClick = onMenuItemClick;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MenuLayoutBinding.inflate(inflater, container, false);
        View.OnClickListener listener = v -> {
            if (onMenuItemClick != null) {
                onMenuItemClick.onMenuItemClick(v.getId());
            }
        };
        binding.visitsMenu.setOnClickListener(listener);
        binding.patientsMenu.setOnClickListener(listener);
        binding.recipeOrdersMenu.setOnClickListener(listener);
        binding.documentsMenu.setOnClickListener(listener);
        binding.bSettings.setOnClickListener(listener);
        binding.logOff.setOnClickListener(listener);
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The drawer holding this menu is an ancestor of the view once it is attached.
        ViewParent parent = getView() != null ? getView().getParent() : null;
        while (parent != null && !(parent instanceof DrawerLayout)) {
            parent = parent.getParent();
        }
        if (parent != null && !drawerListenerAdded) {
            ((DrawerLayout) parent).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerOpened(@NonNull View drawerView) {
                    refreshLoggedUser();
                }
            });
            drawerListenerAdded = true;
        }
        refreshLoggedUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Shows the logged user's name and type and the login time ("HH:mm"); empty when nobody is
     * logged in.
     */
    public void refreshLoggedUser() {
        if (binding == null || getActivity() == null) {
            return;
        }
        LoggedUser user = ((Globals) getActivity().getApplication()).getLoggedUser();
        long loggingTime = ((Globals) getActivity().getApplication()).getLoggingTime();
        if (user == null) {
            binding.loggedName.setText("");
            binding.loggedType.setText("");
            binding.loggedAtTime.setText("");
            return;
        }
        binding.loggedName.setText(String.format("%s %s", user.getName(), user.getSurname()));
        binding.loggedType.setText(user.getUserType() != null ? user.getUserType().getName(getActivity()) : "");
        binding.loggedAtTime.setText(loggingTime > 0
                ? new SimpleDateFormat("HH:mm", new Locale("pl", "PL")).format(new Date(loggingTime)) : "");
    }
}
