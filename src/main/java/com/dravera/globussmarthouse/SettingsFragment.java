package com.dravera.globussmarthouse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import prefs.PreferenceXmlInflater;

import ui.ViewUtils;

/**
 * Builds the settings tree from R.xml.root_preferences with PreferenceXmlInflater and attaches
 * handlers that open link preferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SettingsListener listener;

    @Override
    public void X() {
        super.X();
        c0.g.i().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void Z() {
        super.Z();
        // This registration is paired with the unregister in X(); both must use the same
        // preferences object, or the listener leaks.
        c0.g.i().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Ensure that preferences manager is available.
        PreferenceManager manager = this.c0;
        // The preference manager must already exist before the XML can be inflated.
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = this.k();

        // Inflate the root preference hierarchy.
        manager.e = true;
        PreferenceXmlInflater inflater = new PreferenceXmlInflater(context, manager);
        XmlResourceParser parser = context.getResources().getXml(R.xml.root_preferences);
        Preference rootPref;
        try {
            rootPref = inflater.inflate(parser, null);
        } finally {
            // The parser is closed even when inflation throws.
            parser.close();
        }

        // The screen has been inflated now.
        final PreferenceScreen screen = (PreferenceScreen) rootPref;
        // The screen is attached to the manager before pending edits are applied.
        screen.onAttachedToHierarchy(manager);
        SharedPreferences.Editor editor = manager.d;
        if (editor != null) {
            editor.apply();
        }

        manager.e = false;

        Preference preference = screen;
        // A null rootKey shows the whole tree. A non-null key must name a PreferenceScreen, or an
        // IllegalArgumentException is thrown.
        if (rootKey != null) {
            preference = screen.findPreference(rootKey);
            if (!(preference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
        }
        PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
        PreferenceManager prefMapper = this.c0;
        boolean screenChanged = false;
        final PreferenceGroup oldScreen = prefMapper.g;
        // Replacing the screen only happens when it differs; the previous one gets u() first.
        if (preferenceScreen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.u();
            }
            prefMapper.g = preferenceScreen;
            screenChanged = true;
        }
        if (screenChanged && preferenceScreen != null) {
            e0 = true;
            // Queue a bind message unless one is already pending.
            if (f0 && !h0.hasMessages(1)) {
                h0.obtainMessage(1).sendToTarget();
            }
        }

        // findPreference returns null for an unknown key. Each of these keys must exist in
        // root_preferences, or the listener assignment throws.
        Preference prefProgrammer = findPreference("prefsProgrammer");
        // Opens the URL from the string resource with ACTION_VIEW; returning true marks the click
        // as handled.
        prefProgrammer.k = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(D().getString(R.string.pref_programmer_web_page)));
                startActivity(intent);
                return true;
            }
        };
        Preference prefPainter = findPreference("prefsPainter");
        prefPainter.k = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(D().getString(R.string.pref_painter_web_page)));
                startActivity(intent);
                return true;
            }
        };
        Preference prefGiveFeedback = findPreference("prefsGiveFeedback");
        prefGiveFeedback.k = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(D().getString(R.string.pref_give_feedback_web_page)));
                startActivity(intent);
                return true;
            }
        };

        Preference prefVersion = findPreference("prefsVersion");
        prefVersion.E(ViewUtils.getVersionName());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Even though SettingsListener has no methods, the host must implement it or attaching
            // fails.
            listener = (SettingsFragment.SettingsListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " должен реализовывать интерфейс OnFragmentInteractionListener");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {   }

    public interface SettingsListener { }
}
