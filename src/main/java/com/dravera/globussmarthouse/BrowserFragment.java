/*
 * Creates a new WebView in each onCreateView and loads the "path" string from the arguments, if
 * there is one.
 */
package com.dravera.globussmarthouse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * The in-app browser: opens the "path" argument (help and controller pages). Links open in it too,
 * and Back goes through its history.
 */
public class BrowserFragment extends Fragment {

    public interface NavigationListener {
    }

    public WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        // With a WebViewClient set, links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // No arguments, or no "path" among them, leaves the view blank.
        String path = getArguments() != null ? getArguments().getString("path") : null;
        if (path != null)
            webView.loadUrl(path);
        return webView;
    }
}
