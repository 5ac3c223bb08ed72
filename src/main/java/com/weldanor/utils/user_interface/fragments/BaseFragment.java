package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.weldanor.utils.TrackingApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A screen. Each time its view is created it loads its data in three steps, like a task:
 * onPreExecute() on the main thread before onResume, doInBackground() on a worker thread, then
 * onPostExecute(result) on the main thread while the view exists. A progress indicator shows from
 * before onPreExecute until onPostExecute has run; hideProgress() takes it away sooner.
 */
public class BaseFragment extends Fragment {

    private static final String SCREEN_EVENT = "EKRAN";

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "BaseFragment");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Set by a screen before super.onCreate; reported when the screen is created.
     */
    protected String firebaseScreenName;

    private boolean loadStarted;
    private ProgressBar progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (firebaseScreenName != null) {
            TrackingApplication.trackerEvent(SCREEN_EVENT, firebaseScreenName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loadStarted) {
            loadStarted = true;
            load();
        }
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        loadStarted = false;
        super.onDestroyView();
    }

    /**
     * The back key and the toolbar arrow: back to the previous screen, or out of the app from the
     * first one.
     */
    public void onBackPressed() {
        try {
            if (NavHostFragment.findNavController(this).popBackStack()) {
                return;
            }
        } catch (IllegalStateException e) {
            // not in a NavHostFragment
        }
        requireActivity().finish();
    }

    protected void onPreExecute() {
    }

    protected Object doInBackground() {
        return null;
    }

    protected void onPostExecute(Object result) {
    }

    protected void hideProgress() {
        if (progress != null) {
            if (progress.getParent() != null) {
                ((ViewGroup) progress.getParent()).removeView(progress);
            }
            progress = null;
        }
    }

    private void load() {
        showProgress();
        onPreExecute();
        final View view = getView();
        EXECUTOR.execute(() -> {
            Object result = null;
            try {
                result = doInBackground();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            final Object loaded = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                // only for the view it was started for
                if (isAdded() && view != null && view == getView()) {
                    onPostExecute(loaded);
                    hideProgress();
                }
            });
        });
    }

    private void showProgress() {
        FragmentActivity activity = getActivity();
        View content = activity != null ? activity.findViewById(android.R.id.content) : null;
        if (content instanceof FrameLayout && progress == null) {
            progress = new ProgressBar(activity);
            progress.setIndeterminate(true);
            ((FrameLayout) content).addView(progress, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
