package com.weldanor.utils.user_interface;

import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.List;

/**
 * An activity whose screens are BaseFragments in a NavHostFragment, under the app's toolbar.
 * Its content view is framed by advert_layout: the toolbar (a text title, a logo, action buttons
 * and the navigation arrow) above the content. The arrow and the back key go to the active
 * fragment's onBackPressed().
 */
public abstract class NavigateActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbarText;
    private ImageView toolbarLogo;

    private int arrowIcon = R.drawable.ic_arrow_back;
    private boolean arrowShown;
    private boolean arrowActionHidden;

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        View frame = getLayoutInflater().inflate(R.layout.advert_layout, null, false);
        ((ViewGroup) frame.findViewById(R.id.flAdvertContent)).addView(view, params);
        super.setContentView(frame);
        toolbar = frame.findViewById(R.id.my_awesome_toolbar);
        toolbarText = frame.findViewById(R.id.toolbarText);
        toolbarLogo = frame.findViewById(R.id.toolbar_logo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // after setSupportActionBar, which sets its own listener
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        hideToolbarAction();
        refreshArrow();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * true: the back arrow (the default icon) leads back; false: no arrow, as on a top screen.
     */
    public void showNavigationAsArrow(boolean arrow) {
        arrowShown = arrow;
        arrowActionHidden = false;
        arrowIcon = R.drawable.ic_arrow_back;
        refreshArrow();
    }

    /**
     * Shows the arrow with this icon.
     */
    public void setToolbarArrowIcon(int drawableRes) {
        arrowIcon = drawableRes;
        arrowShown = true;
        arrowActionHidden = false;
        refreshArrow();
    }

    /**
     * Hides the arrow of a form, which is left through its own buttons or the back key.
     */
    public void hideToolbarArrowAction(boolean hide) {
        arrowActionHidden = hide;
        refreshArrow();
    }

    /**
     * Hides the toolbar's action buttons; a screen that needs one shows it again.
     */
    public void hideToolbarAction() {
        if (toolbar == null) {
            return;
        }
        for (int id : new int[]{R.id.logoffButton, R.id.reservationButton, R.id.filterDocumentsButton, R.id.filterDocumentsText}) {
            View action = toolbar.findViewById(id);
            if (action != null) {
                action.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the title text in the given colour (a colour or colour state list resource) and
     * gravity, and the logo with the given visibility.
     */
    public void changeLogoToText(String text, int logoVisibility, int gravity, int colorRes) {
        if (toolbarText != null) {
            toolbarText.setText(text);
            toolbarText.setGravity(gravity | Gravity.CENTER_VERTICAL);
            toolbarText.setVisibility(View.VISIBLE);
            try {
                ColorStateList color = ContextCompat.getColorStateList(this, colorRes);
                if (color != null) {
                    toolbarText.setTextColor(color);
                }
            } catch (Exception e) {
                // not a colour: the text keeps its colour
                e.printStackTrace();
            }
        }
        if (toolbarLogo != null) {
            toolbarLogo.setVisibility(logoVisibility);
        }
    }

    /**
     * The fragment on top of the NavHostFragment, or null.
     */
    public BaseFragment getActiveFragment() {
        Fragment host = getSupportFragmentManager().getPrimaryNavigationFragment();
        if (!(host instanceof NavHostFragment)) {
            host = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NavHostFragment) {
                    host = fragment;
                }
            }
        }
        if (host == null) {
            return null;
        }
        Fragment active = host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (active == null) {
            List<Fragment> fragments = host.getChildFragmentManager().getFragments();
            active = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        }
        return active instanceof BaseFragment ? (BaseFragment) active : null;
    }

    @Override
    public void onBackPressed() {
        BaseFragment active = getActiveFragment();
        if (active != null) {
            active.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    private void refreshArrow() {
        if (toolbar != null) {
            if (arrowShown && !arrowActionHidden) {
                toolbar.setNavigationIcon(arrowIcon);
            } else {
                toolbar.setNavigationIcon(null);
            }
        }
    }
}
