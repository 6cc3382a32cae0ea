/*
 * Acts on recognized speech. matchScore counts how many of a button's special words appear in the
 * spoken phrase, and Candidate pairs a button with such a score. execute runs the action on the
 * chosen button that the phrase's keywords ask for, then passes a reply text to speak. The action
 * phrases come from string resources and are found by substring search across the keyword list.
 * typeName picks a label from a list of pairs by the button's home object type name.
 */
package app.smarthome;

import android.content.Context;

import app.button.ExpressionEvaluator;

import com.dravera.globussmarthouse.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.button.VirtualProgramButtonObj;
import app.button.VirtualScheduleButtonObj;
import app.buttons.ButtonObj;
import app.homeobj.HomeObject;
import app.util.Pair;
import app.util.StringUtils;

public class VoiceCommandHandler {
    public List<Candidate> candidates = new ArrayList<Candidate>();
    public Date lastQuestionTime = null;
    public StringList pendingWords = null;

    public void speak(String text) {
        throw null;

    }

    /**
     * Couples a button with the score it received for a phrase.
     */
    public class Candidate{
        public ButtonObj button;
        public double score;

        public Candidate(ButtonObj device, double score) {
            this.button = device;
            this.score = score;
        }
    }

    /**
     * Returns the value of the first pair whose key equals the home object's type name, ignoring
     * case. It returns "" when there is no home object or no pair matches.
     */
    public final String typeName(List<Pair> values, ButtonObj device)
    {
        if (device.getHomeObject() != null)
        {
            for (Pair value: values){
                if (device.getHomeObject().getTypeName().equalsIgnoreCase(value.key))
                    return value.value;
            }
        }
        return "";
    }

    public final void execute(Context context, ButtonObj currentDevice, StringList keywordsList, StringList additionalWords)
    {
        //накинем список дополнительных слов для проверки нужного действия со значением
        if (additionalWords != null)
            keywordsList.addAll(additionalWords);

        //ищем нужный текст для вывода
        String voiceText;

        // The branch is chosen by device kind: a button with a home object first, then schedule
        // buttons, then program buttons. Within each kind the phrases are tested in a fixed order,
        // so a keyword entry that contains both the on and off phrases is treated as on.
        HomeObject homeObject = currentDevice.getHomeObject();
        if (homeObject != null){
            if (keywordsList.containsSubstring(context.getString(R.string.voice_turn_on))){

                // For on and off the value is set to the maximum or minimum and the command is
                // sent. The reply is then spoken before sendGet is called for the same uid. Open
                // and close use the same max/min steps as on and off, with different reply texts.
                currentDevice.getHomeObject().updateMaxValue();
                currentDevice.getHomeObject().onCommand(currentDevice.getHomeObject().uid);
                voiceText = context.getString(R.string.voice_turn_on_during);
                speak(voiceText);
                currentDevice.getHomeObject().sendGet(currentDevice.getHomeObject().uid);
                return;

            } else if (keywordsList.containsSubstring(context.getString(R.string.voice_turn_off))){

                currentDevice.getHomeObject().updateMinValue();
                currentDevice.getHomeObject().onCommand(currentDevice.getHomeObject().uid);
                voiceText = context.getString(R.string.voice_turn_off_during);
                speak(voiceText);
                currentDevice.getHomeObject().sendGet(currentDevice.getHomeObject().uid);
                return;

            } else if (keywordsList.containsSubstring(context.getString(R.string.voice_turn_open))){

                currentDevice.getHomeObject().updateMaxValue();
                currentDevice.getHomeObject().onCommand(currentDevice.getHomeObject().uid);
                voiceText = context.getString(R.string.voice_turn_open_during);
                speak(voiceText);
                currentDevice.getHomeObject().sendGet(currentDevice.getHomeObject().uid);
                return;

            } else if (keywordsList.containsSubstring(context.getString(R.string.voice_turn_close))){

                currentDevice.getHomeObject().updateMinValue();
                currentDevice.getHomeObject().onCommand(currentDevice.getHomeObject().uid);
                voiceText = context.getString(R.string.voice_turn_close_during);
                speak(voiceText);
                currentDevice.getHomeObject().sendGet(currentDevice.getHomeObject().uid);
                return;

            } else {

                // With no action phrase the reply is the current value: its text, or "" if that
                // text is null. A null value uses the dedicated no-value phrase instead.
                if (currentDevice.getHomeObject().getValue() != null) {
                    voiceText = currentDevice.getHomeObject().getValueText();
                    if (voiceText == null)
                        voiceText = "";
                } else {
                    voiceText = context.getString(R.string.voice_value_null);
                }
            }

        } else if (currentDevice instanceof VirtualScheduleButtonObj){

            // The schedule's active flag is changed and then saved through saveActivation with the
            // given context.
            if (keywordsList.containsSubstring(context.getString(R.string.voice_turn_on))){

                ((VirtualScheduleButtonObj)currentDevice).active = true;
                ((VirtualScheduleButtonObj)currentDevice).saveActivation(context);
                voiceText = context.getString(R.string.voice_turn_on_during);

            } else if (keywordsList.containsSubstring(context.getString(R.string.voice_turn_off))){

                ((VirtualScheduleButtonObj)currentDevice).active = false;
                ((VirtualScheduleButtonObj)currentDevice).saveActivation(context);
                voiceText = context.getString(R.string.voice_turn_off_during);

            } else if (keywordsList.containsSubstring(context.getString(R.string.voice_execute))){

                // Runs the schedule's program once with a new evaluator and releases it before the
                // reply is chosen.
                ExpressionEvaluator voiceExecuteTracker = new ExpressionEvaluator(context);
                ((VirtualScheduleButtonObj)currentDevice).runProgram(voiceExecuteTracker, false);
                voiceExecuteTracker.release();
                voiceText = context.getString(R.string.voice_execute_during);

            } else {

                // With no action phrase the reply reports whether the schedule is active.
                voiceText = ((VirtualScheduleButtonObj)currentDevice).active ? context.getString(R.string.voice_on) : context.getString(R.string.voice_off);

            }

        } else if (currentDevice instanceof VirtualProgramButtonObj && keywordsList.containsSubstring(context.getString(R.string.voice_execute))){

            // Program buttons react only to the execute phrase, and here the text is spoken before
            // voiceExecuteTracker.release() is called.
            ExpressionEvaluator voiceExecuteTracker = new ExpressionEvaluator(context);
            ((VirtualProgramButtonObj)currentDevice).runProgram(voiceExecuteTracker, false);
            voiceText = context.getString(R.string.voice_execute_during);
            speak(voiceText);
            voiceExecuteTracker.release();
            return;

        } else {

            voiceText = context.getString(R.string.voice_object_has_no_data);

        }

        speak(voiceText);
    }

    public final double matchScore(String recognizedText, StringList voiceSpecialWords)
    {
        // Each non-blank special word is compared with every space-separated word of the phrase,
        // ignoring case. For example, "Turn on lamp" with special words ["lamp","LAMP",""] scores
        // 2, and a word repeated in the phrase counts once per occurrence.
        double score = 0;
        //бежим по словам и добавляем в массив кнопку в случае совпадения нужных слов, прибавляя очки
        for (String word2: voiceSpecialWords)
        {
            if (StringUtils.isNotBlank(word2)){
                String[] wordsRecognizedText = StringUtils.splitOn(recognizedText, ' ');
                for (String wordFromDevice: wordsRecognizedText)
                {
                    //сравним с каждым словом в распознанной фразе
                    if (wordFromDevice.equalsIgnoreCase(word2))
                        score = score + 1;
                }
            }
        }
        return score;
    }
}
