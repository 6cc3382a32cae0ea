/*
 * Loads the settings tree from an XML resource and gives three link preferences click handlers
 * that open a web address through a VIEW intent. It also writes the app version into the summary
 * of one preference. While resumed, the fragment is registered as a SharedPreferences change
 * listener, but the callback is empty. onAttach requires the host to implement SettingsListener,
 * which declares no methods.
 */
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


import ui.ViewUtils;

/**
 * Builds the settings tree from R.xml.root_preferences and attaches
 * handlers that open link preferences.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in onAttach; since SettingsListener has no methods, nothing in this class calls it.
     */
    public SettingsListener listener;

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, so no change callbacks arrive while the fragment is not resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the unregister in onPause(); both must use the same
        // preferences object, or the listener leaks.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // With a null rootKey, the whole tree from the resource is shown; otherwise only the
        // subtree under that key is shown.
        setPreferencesFromResource(R.xml.root_preferences, rootKey);

        // findPreference returns null for a key not in the XML, so each of these four keys must
        // exist, or the next line throws.
        Preference prefProgrammer = findPreference("prefsProgrammer");
        prefProgrammer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The address comes from a string resource; startActivity throws
                // ActivityNotFoundException if no installed app handles the VIEW intent.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(R.string.pref_programmer_web_page)));
                startActivity(intent);
                return true;
            }
        });
        Preference prefPainter = findPreference("prefsPainter");
        prefPainter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(R.string.pref_painter_web_page)));
                startActivity(intent);
                return true;
            }
        });
        Preference prefGiveFeedback = findPreference("prefsGiveFeedback");
        prefGiveFeedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(getResources().getString(R.string.pref_give_feedback_web_page)));
                startActivity(intent);
                return true;
            }
        });

        Preference prefVersion = findPreference("prefsVersion");
        // The summary is written once at creation time.
        prefVersion.setSummary(ViewUtils.getVersionName(getContext()));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host without SettingsListener fails here with a ClassCastException that includes
            // the context's toString().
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
