/*
 * Drives voice commands end to end under Robolectric: each test builds a fresh host with
 * controller ports 1 and 2 at 0, speaks a phrase through the toolbar's microphone item, then
 * checks the port the command changed and the text handed to text to speech. say() must run before
 * spoken(), since the reply is read from the shadow of the activity's TextToSpeech as the last
 * text it was given.
 */
package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Voice commands: the microphone menu item, a recognizer that hears the given phrase (the host's
 * recognizer activity), and the replies spoken through text to speech.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private AppHost host;

    @Before
    public void openHome() throws Exception {
        AppHost.controller("cmd=1:0");
        AppHost.controller("cmd=2:0");
        host = new AppHost();
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "recognizer";
        recognizer.activityInfo.name = "Recognizer";
        // Robolectric's package manager resolves no activity for an intent unless one is
        // registered, so this entry is what gives ACTION_RECOGNIZE_SPEECH an activity to start.
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        host.openHomeScreen("Админ");
    }

    private void say(String phrase) throws InterruptedException {
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_recognizer, 0);
        // Null if tapping the item started nothing for a result, and the next line then throws a
        // NullPointerException.
        ShadowActivity.IntentForResult asked = shadowOf(host.activity).getNextStartedActivityForResult();
        Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase)));
        // Hands the phrase back as the single EXTRA_RESULTS entry with RESULT_OK, matched to the
        // request by the intent that was started.
        shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, heard);
        AppHost.waitWhile(() -> false);
    }

    private String spoken() {
        return shadowOf(host.activity.textToSpeech).getLastSpokenText();
    }

    @Test
    public void phraseSwitchesATilesObject() throws Exception {
        say("включи розетка");
        // The port may change after say() returns, so this polls until port 2 reads "255.0" before
        // asserting.
        AppHost.waitWhile(() -> !"255.0".equals(AppHost.port("2")));
        assertEquals("255.0", AppHost.port("2"));
        assertEquals(host.activity.getString(R.string.voice_turn_on_during), spoken());
    }

    @Test
    public void phraseReadsAValueAloud() throws Exception {
        AppHost.controller("cmd=3:21.5");
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The spoken answer is compared with this exact tile text, so the tile must already show
        // the refreshed 21.5 reading before the phrase is said.
        AppHost.waitWhile(() -> !"21.5 ℃".equals(host.tile("Температура").statusText.getText().toString()));
        say("температура");
        assertEquals("21.5 ℃", spoken());
    }

    @Test
    public void ambiguousPhraseIsAnsweredWithFirst() throws Exception {
        say("включи свет розетка");
        // A phrase matching two objects gets a question naming both, and "первый" then picks the
        // first one named, the object on port 1.
        assertEquals("Какой: Свет Свет или Розетка Розетка", spoken());
        say("первый");
        AppHost.waitWhile(() -> !"255".equals(AppHost.port("1")));
        assertEquals("255", AppHost.port("1"));
        // Port 2 still at its setup value 0 shows that only the first object was switched.
        assertEquals("0", AppHost.port("2"));
    }

    @Test
    public void unknownPhraseIsAnsweredNotFound() throws Exception {
        say("абракадабра");
        assertEquals(host.activity.getString(R.string.voice_not_found_object), spoken());
    }
}
