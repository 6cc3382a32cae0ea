/*
 * Holds the app's user preferences as public fields and fills them in one pass from Android
 * SharedPreferences, with a fixed default for every key that is absent.
 */
package app.smarthome;

import android.content.Context;
import android.content.SharedPreferences;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppSettings implements XmlStorable {
    public String currentHouseUid;
    public String currentFragmentName;
    public Boolean toolbarVisible;
    public String pushSendInterval;
    public Boolean pushVibrationEnabled;
    public String theme;
    /**
     * Static, so it is shared by every instance, and each call to loadSettings on any instance
     * overwrites it.
     */
    public static String lastBackupDateTime;
    public String pathEndOpen;
    public String openCharset;
    public boolean serviceInBackground;
    public int sendQos;

    @Override
    public void clear() {

    }

    public void loadSettings(SharedPreferences sharedPreferences) {
        currentHouseUid = sharedPreferences.getString("CUR_HOUSE_UID", "");
        currentFragmentName = sharedPreferences.getString("CUR_FRAGMENT_NAME", "");
        toolbarVisible = sharedPreferences.getBoolean("TOOLBAR_SHOW", true);
        pushSendInterval = sharedPreferences.getString("PUSH_SEND", "60");
        pushVibrationEnabled = sharedPreferences.getBoolean("PUSH_SEND_VIBR", true);
        theme = sharedPreferences.getString("THEME", "GREEN");
        // Unlike the other string settings this defaults to null rather than "", so readers must
        // check for null before using it.
        lastBackupDateTime = sharedPreferences.getString("LIST_CONTROLLER_BACKUP_DATE_TIME", null);
        pathEndOpen = sharedPreferences.getString("PATH_END_OPEN", "");
        // The default is a charset name string, and it is only valid if the runtime supports that
        // charset.
        openCharset = sharedPreferences.getString("CHARSET_OPEN", "windows-1251");
        serviceInBackground = sharedPreferences.getBoolean("PREF_SERVICE_IN_BACKGROUND", true);
        sendQos = sharedPreferences.getInt("SEND_QOS", 1);

    }

    @Override
    public void writeXml(Context context, Element parentElement, Document doc) {

    }
}
