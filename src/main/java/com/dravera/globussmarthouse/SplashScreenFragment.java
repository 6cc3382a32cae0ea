/*
 * Shows a splash screen with a progress spinner and a status line. The background resource is
 * supplied by MainActivity.
 */
package com.dravera.globussmarthouse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ui.ViewUtils;

public class SplashScreenFragment extends Fragment {

    public View rootView;
    /**
     * Public and assigned in onCreateView, so it is null until the view exists.
     */
    public TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_splash_screen, container, false);

        ProgressBar spinner = rootView.findViewById(R.id.progressBar);
        // The spinner color is set through ViewUtils with a fixed argument of -1.
        ViewUtils.setProgressColor(spinner, -1);

        statusText = rootView.findViewById(R.id.tvStatus);

        RelativeLayout relativeLayout = rootView.findViewById(R.id.rlScreenSaver);
        // The background resource is chosen by MainActivity.getBackgroundLayout.
        relativeLayout.setBackgroundResource(MainActivity.getBackgroundLayout());

        return rootView;
    }

    /**
     * Only calls the superclass; the fragment adds no resume logic of its own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
