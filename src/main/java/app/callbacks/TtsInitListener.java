/*
 * Finishes TextToSpeech setup for MainActivity. On success it sets the default locale, attaches a
 * progress listener and sets ttsReadyOk to true. On error it sets ttsReadyOk to false. The
 * listener's onDone may restart voice recognition.
 */
package app.callbacks;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import app.smarthome.VoiceCommandHandler;
import app.util.DateUtils;

import com.dravera.globussmarthouse.MainActivity;

import java.util.Locale;

public class TtsInitListener implements TextToSpeech.OnInitListener {

    public final MainActivity activity;

    @Override
    public void onInit(int status)
    {
        switch (status)
        {
            case TextToSpeech.SUCCESS:
                // Locale.getDefault() is the device's default locale at the moment init completes.
                activity.textToSpeech.setLanguage(Locale.getDefault());

                // The listener is attached before ttsReadyOk turns true, so it is already in place
                // once code reading that flag starts speaking.
                activity.textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {
                        Log.d("tts", "On Start");
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        Log.d("tts", "TtS Compeleted ");

                        // Utterance callbacks are not delivered on the UI thread. The recognition
                        // restart is therefore posted to it.
                        activity.runOnUiThread(() -> {
                            VoiceCommandHandler voice = activity.voiceCommandHandler;
                            // Listening restarts only while candidates has entries, and
                            // lastQuestionTime is stamped before it starts.
                            if (voice != null && voice.candidates.size() > 0) {
                                voice.lastQuestionTime = DateUtils.now();
                                MainActivity.startVoiceRecognition(activity);
                            }
                        });
                    }

                    // An error is only logged and does not restart listening.
                    @Override
                    public void onError(String utteranceId) {
                        Log.d("tts", "Errror");
                    }
                });
                // Marked ready only after both the language and the listener are set.
                activity.ttsReadyOk = true;

                break;

            case TextToSpeech.ERROR:
                // Status values other than SUCCESS and ERROR leave ttsReadyOk unchanged.
                activity.ttsReadyOk = false;
                break;
        }
    }
    public TtsInitListener(MainActivity activity) {
        this.activity = activity;
    }
}
