/*
 * Hosts the app's drawer navigation and all of its screen fragments, keeps the list of homes and
 * the selected home in memory, and drives a background service that talks to controllers. On each
 * start a splash screen is shown while LoadDataTask loads preferences, restarts and binds the
 * service, reads the homes from XML and makes a backup at most about once a day, then opens the
 * remembered screen. The service reports back through a pending result that lands in
 * onActivityResult, where the result code says what the reply carries. Screen-specific actions are
 * dispatched by testing the type of the current fragment. loadHomes, saveHomes and the backup loop
 * take dataLock around the shared list.
 */
package com.dravera.globussmarthouse;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.RawRes;
import androidx.appcompat.widget.Toolbar;
import com.dravera.globussmarthouse.service.ServiceResult;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.customview.widget.Openable;

import app.navigation.AppBarConfiguration;
import app.navigation.MenuCheckListener;
import app.navigation.NavigationUtils;
import app.navigation.NavigationViewItemListener;
import app.navigation.ToolbarNavListener;

import app.buttons.ButtonObj;
import com.dravera.globussmarthouse.service.GlobusSmartHomeService;
import com.google.android.material.navigation.NavigationView;

import controller.ControllerConfig;
import controller.MqttTopic;

import app.callbacks.AppSelection;
import app.callbacks.RefreshFilterTask;
import app.callbacks.RefreshHomeTask;
import core.RefreshTimeTask;
import app.callbacks.MainActivityCallbacks;
import app.callbacks.SyncTask;
import app.callbacks.TtsInitListener;

import dialogs.ConfirmDialog;
import dialogs.FileChooserDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.files.ExternalStorageUtils;
import app.files.NetworkChecker;
import app.files.XmlFileUtils;

import home.Home;
import home.HomeList;

import events.HttpRequest;
import events.MqttMessage;
import events.HomeFormEvent;

import servicetasks.ServiceParams;

import app.smarthome.DatabaseHelper;
import app.smarthome.LogBuffer;
import app.smarthome.AppSettings;
import app.smarthome.StringList;
import app.smarthome.VoiceCommandHandler;

import app.evvelix.EvveLix;


import ui.ViewUtils;

import app.user.User;

import app.util.DateUtils;
import app.util.Pair;
import app.util.MemoryLogger;
import app.util.StringUtils;

import app.button.DropdownAdapter;
import app.button.VirtualButtonObj;
import app.button.VirtualProgramButtonObj;

import app.widgets.ControllerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the callback target for the fragments and dialogs it hosts. Their calls either change
 * the shared home data, talk to the bound service, or are forwarded to whichever fragment is
 * current.
 */
public class MainActivity extends AppCompatActivity implements ListHomeFragment.HomeFragmentListener, ListUserFragment.UserSelectListener,
        HomeFragment.HomeListener, HomeObjFragment.OnFragmentHomeListener,
        ConfirmDialog.ConfirmListener,
        FileChooserDialog.FileChooserListener, EvveLixFragment.FragmentHost, SettingsFragment.SettingsListener,
        ControllerFragment.ControllerListener, ServiceFragment.ControllerListener,
        BrowserFragment.NavigationListener, CamFragment.CameraListener {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Bound service instance. It is null until onServiceConnected runs, and null again after a
     * disconnect or unbindServiceConnection, so callers check it or call isServiceConnected first.
     */
    public GlobusSmartHomeService service;
    /**
     * Mirrors the binding state. unbindServiceConnection returns early when this is false, so a
     * second unbind call only logs.
     */
    public boolean serviceBound = false;
    public ServiceConnection serviceConnection;
    /**
     * Three-state storage permission flag: null before onCreate checks it, then true or false. It
     * is updated again when the permission dialog answers.
     */
    public Boolean permissionsGranted = null;
    /**
     * Pending result created with request code RESULT_OBJ and handed to the service, so the
     * service's replies are delivered to onActivityResult.
     */
    public PendingIntent resultIntent;
    /**
     * One intent reused to start, bind and stop the service. launchService puts fresh timer
     * parameters into it on every launch.
     */
    public Intent serviceIntent;

    /**
     * Created in onCreate and destroyed in onDestroy. Its listener only logs events and shows
     * recognized text as a toast.
     */
    public SpeechRecognizer speechRecognizer;
    /**
     * Holds the speak implementation plus the state carried between recognitions: the candidates
     * from the last ambiguous match, the words of the pending command, and when the question was
     * asked.
     */
    public VoiceCommandHandler voiceCommandHandler;
    /**
     * Engine used by speak. While it is not ready, each speak call shuts it down and replaces it
     * with a new one.
     */
    public TextToSpeech textToSpeech;
    /**
     * Minute ticker, started in onCreate and interrupted in onDestroy.
     */
    public Thread threadTickControlFragment;

    public MenuItem menuItemSpeech;
    /**
     * speak only talks when this is true; otherwise it rebuilds the engine and drops the phrase.
     */
    public boolean ttsReadyOk = false;
    /**
     * Cleared after the first TTS error toast, so that error is shown once per activity instance.
     */
    public boolean ttsErrorShow = true;

    public Toolbar toolbar;
    /**
     * Re-entrancy guard for refreshMenu: a nested call returns at once. It is reset in a finally
     * block, so an exception cannot leave it set.
     */
    public boolean updating = false;

    public NavController navController;
    public AppBarConfiguration appBarConfiguration;
    public NavigationView navigationView;

    /**
     * Serialises loading, saving and backing up homeList. The lock is reentrant, so saveHomes,
     * reached from loadTemplate inside loadHomes, re-acquires it on the same thread without
     * blocking.
     */
    public ReentrantLock dataLock = new ReentrantLock();
    public ReentrantLock saveLock = new ReentrantLock();
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. onControllerChosen posts its navigation through it.
     */
    public Handler handler = new Handler();

    // processing response from the service
    private static final String LOG_TAG = "LOG_MAIN_ACTIVITY";
    public static final int LOG_LEVEL = 0;
    /**
     * Request code for the storage permission dialog; onRequestPermissionsResult ignores any other
     * code.
     */
    private static final int REQUEST_PERMISSION_WRITE = 1001;
    /**
     * onActivityResult reads the result codes 1 to 4 as the kind of service reply: an object
     * update, a log line, a status change or a query result. RESULT_OBJ is also the request code
     * of resultIntent.
     */
    private static final int RESULT_OBJ = 1;
    private static final int RESULT_LOG = 2;
    private static final int RESULT_STATUS = 3;
    /**
     * Used as a request code, not a result code: the recognizer activity comes back with it, and
     * its own result code is RESULT_OK on success.
     */
    private static final int RESULT_SPEECH = 100;
    private static final int RESULT_COMMAND = 4;

    /**
     * Every known home. It is replaced with a fresh list in onCreate and set to null in
     * onUidChanged just before the activity is recreated.
     */
    public HomeList homeList;
    /**
     * Home the user works in. It is null until a home is selected or restored by uid in loadHomes.
     * Menu rules, titles, MQTT publishing and voice matching all read it.
     */
    public Home currentHouse;
    public LogBuffer logger;
    /**
     * Drawer header background resource. Zero means it has not been applied yet, so
     * onSupportNavigateUp sets it only once.
     */
    public int backgroundResId = 0;
    /**
     * Address read by the navigation that onControllerChosen posts. The posted runnable reads it
     * from this field when it runs.
     */
    public String browserUrl;

    public MainActivity() {
        new StringList();
    }

    /**
     * Adds the line to the log buffer and, on the UI thread only, refreshes the views that show
     * the log. From background threads the line is still buffered and appears on the next refresh.
     */
    public void logMessage(String message) {
        logger.add(message);
        refreshCurrentFragment();
    }

    /**
     * Maps the theme name from settings to a tiled background drawable. Any unrecognised name
     * falls back to the green one.
     */
    public static int getBackgroundLayout() {
        AppSelection gp = AppSelection.getInstance();
        switch (gp.settings.theme) {
            case "GREEN":
                return R.drawable.ic_background_green_repeat;
            case "ORANGE":
                return R.drawable.ic_background_orange_repeat;
            case "BLUE":
                return R.drawable.ic_background_blue_repeat;
            case "NIGHT":
                return R.drawable.ic_background_night_repeat;
            case "LIGHT":
                return R.drawable.ic_background_light_repeat;
            case "GRAY":
                return R.drawable.ic_background_gray_repeat;
            default:
                return R.drawable.ic_background_green_repeat;
        }
    }

    /**
     * If the platform reports no recognition service, the store page of a voice search app is
     * opened first, trying the market scheme and then the web address. The method still goes on to
     * try recognition.
     */
    public static void startVoiceRecognition(MainActivity act) {
        if (!SpeechRecognizer.isRecognitionAvailable(act)) {
            try {
                // Check for the Google Voice Search
                act.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
            } catch (ActivityNotFoundException e) {
                act.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.googlequicksearchbox")));
            }
        } else {
            Log.d(LOG_TAG, "recognizerStart - isRecognitionAvailable = true");
        }
        final Intent voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The two texts differ only by the trailing mark. Without it, the recognizer activity
        // failed to start; with it, no activity answers the intent at all.
        String toastMessage = "Ops! Your device doesn't support Speech to Text";

        // Checking whether speech recognition is available
        PackageManager packageManager = act.getPackageManager();
        // An empty list means no installed app handles ACTION_RECOGNIZE_SPEECH, so nothing is
        // started.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(voiceIntent, 0);
        if (activities.size() == 0) {
            toastMessage = "Ops! Your device doesn't support Speech to Text!";
        } else {
            // The recognizer activity alone listens; its phrases come back in onActivityResult.
            try {
                // Returning here skips the toast below, which only runs on failure.
                act.startActivityForResult(voiceIntent, RESULT_SPEECH);
                return;
            } catch (ActivityNotFoundException ex) {
                // the toast below reports it
            }
        }
        ViewUtils.showToast(act, toastMessage, true);
    }

    /**
     * Besides choosing between opening the drawer and going up, this paints the drawer header
     * background the first time it runs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        NavController cn = Navigation.findNavController(this, R.id.nav_host_fragment);
        LinearLayout navBarLayout = navigationView.findViewById(R.id.navBar);
        // After the first success backgroundResId is non-zero, so later presses skip this. If the
        // header view is missing, the value stays 0 and the next press retries.
        if (navBarLayout != null && this.backgroundResId == 0) {
            this.backgroundResId = ViewUtils.backgroundResource(Color.WHITE);
            navBarLayout.setBackgroundResource(this.backgroundResId);
        }
        // On a top-level screen this opens the drawer, elsewhere it goes up.
        NavDestination currentDestination = cn.getCurrentDestination();
        Openable openableLayout = appBarConfiguration.drawerLayout;
        if (openableLayout != null && currentDestination != null
                && NavigationUtils.isTopLevelDestination(currentDestination, appBarConfiguration.topLevelDestinationIds)) {
            openableLayout.open();
            return true;
        }
        // navigateUp returns false when there is nothing to pop; the superclass then gets its
        // chance.
        return cn.navigateUp() || super.onSupportNavigateUp();
    }

    /**
     * Logs a service query result and shows its error, if any, in the current screen's status
     * panel. A blank error leaves the panel as it is.
     */
    public void handleQuery(ServiceResult query) {
        logger.add(query.toString());
        refreshCurrentFragment();
        if (StringUtils.isNotBlank(query.error)) {
            showStatus(query.error);
        }
    }

    /**
     * bindService only reports whether the bind was requested; the service object arrives later in
     * onServiceConnected. BIND_AUTO_CREATE creates the service if it is not running.
     */
    public void connectService() {
        if (bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE)) {
            logger.add("Connecting to the service ...");
        } else {
            logger.add("Error connect to service!");
        }
        refreshCurrentFragment();
    }

    /**
     * Parses a bundled template into a temporary list and adds each home whose uid is not yet in
     * homeList; a clash shows a toast and skips that home. Returns the uid of the last home
     * processed, or null if that one clashed. Example: template homes A and B, with B already
     * present, adds A and returns null.
     */
    public String loadTemplate(@RawRes int rawId) {
        String uid = null;
        try {
            HomeList list = new MainActivityCallbacks(this);
            XmlFileUtils.loadDataFromRaw(this, rawId, list);
            for (int index = 0; index < list.size(); index++) {
                uid = ((Home) list.get(index)).uid;
                if (homeList.indexOfUid(uid) == -1) {
                    this.homeList.add(list.get(index));
                } else {
                    String text = "Uid шаблона совпадает с уже существующими домами! Дом не созздан!";
                    Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
                    toast.show();
                    uid = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so any homes added before the error are written out.
        saveHomes();
        return uid;
    }

    /**
     * Class name of the current destination, used to remember the screen across restarts. Returns
     * an empty string when no destination is set. It treats every destination as a fragment
     * destination, and the cast would fail for any other kind.
     */
    public final String getCurrentFragmentName() {
        if (navController.getCurrentDestination() != null) {
            NavDestination vertex = navController.getCurrentDestination();
            if (vertex != null) {
                String className = ((FragmentNavigator.Destination) vertex).getClassName();
                if (className == null) {
                    throw new IllegalStateException("Fragment class was not set");
                }
                return className;
            }
        }
        return "";
    }

    /**
     * The activity's primary navigation fragment is the NavHostFragment, and its child manager's
     * primary fragment is the screen actually shown. Returns null before the host is attached;
     * every per-screen dispatch in this class starts here.
     */
    public final Fragment getCurrentFragment() {
        NavHostFragment navFgr = (NavHostFragment) getSupportFragmentManager().getPrimaryNavigationFragment();
        if (navFgr != null && navFgr.isAdded()) {
            FragmentManager fragMan = navFgr.getChildFragmentManager();
            if (fragMan != null) {
                return fragMan.getPrimaryNavigationFragment();
            }
        }
        return null;
    }

    /**
     * Builds the service timer settings. A blank or non-numeric interval becomes 0: "30" gives 30
     * seconds, "abc" gives 0.
     */
    public final ServiceParams getServiceParams() {
        AppSelection gp = AppSelection.getInstance();
        ServiceParams params = new ServiceParams();
        String stringInterval = gp.settings.pushSendInterval;
        int intInterval = 0;
        if (StringUtils.isNotBlank(stringInterval)) {
            try {
                intInterval = Integer.valueOf(stringInterval);
            } catch (NumberFormatException e) {
                // no trace
            }
        }
        params.intervalSec = intInterval;
        params.vibrate = gp.settings.pushVibrationEnabled;
        return params;
    }

    /** @noinspection DataFlowIssue*/
    public void navigateToStartDestination() {
        // Pops the splash screen inclusively, so back never returns to it, then opens the
        // remembered screen. Program and graphic screens reopen the home screen; the object,
        // tech-object and controller screens reopen themselves. Any other non-blank name goes to
        // the home screen when a home with a user is selected, or to the user list when only a
        // home is. A blank name, the home list name or no selected home opens the home list.
        AppSelection gp = AppSelection.getInstance();
        String fragmentRun = gp.settings.currentFragmentName;
        // run start
        navController.popBackStack(R.id.nav_splash_screen, true);
        if (StringUtils.isNotBlank(fragmentRun)) {
            switch (fragmentRun) {
                case "com.dravera.globussmarthouse.ProgramFragment":
                case "com.dravera.globussmarthouse.GraphicFragment":
                    navController.navigate(R.id.nav_home, null, null);
                    return;
                case "com.dravera.globussmarthouse.ListHomeFragment":
                    break;
                case "com.dravera.globussmarthouse.HomeObjFragment":
                    navController.navigate(R.id.nav_homeobj, null, null);
                    return;
                case "com.dravera.globussmarthouse.EvveLixFragment":
                    navController.navigate(R.id.nav_evvelix, null, null);
                    return;
                case "com.dravera.globussmarthouse.ControllerFragment":
                    navController.navigate(R.id.nav_controller, null, null);
                    return;
                default:
                    if (currentHouse != null && currentHouse.curUser != null) {
                        navController.navigate(R.id.nav_home, null, null);
                        return;
                    }
                    if (currentHouse != null) {
                        navController.navigate(R.id.nav_list_user, null, null);
                        return;
                    }
                    break;
            }
        }
        navController.navigate(R.id.nav_list_home, null, null);
    }

    /**
     * Replaces the list contents from internal storage, or from the bundled template on first run,
     * then restores the selected home by the uid stored in settings. If that uid is no longer in
     * the list, the previous currentHouse is kept. Returns early when homeList is null, as after
     * onUidChanged.
     */
    public void loadHomes() {
        dataLock.lock();
        try {
            if (homeList == null) return;
            // clear
            homeList.clear();
            // load data
            try {
                // The template path also saves, so the next start finds listHome.xml and skips the
                // template.
                boolean existInternal = XmlFileUtils.fileExists(this, false, "listHome.xml");
                if (existInternal) {
                    XmlFileUtils.loadDataFromXml(this, "listHome.xml", homeList);
                } else {
                    loadTemplate(R.raw.list_home_template);
                }
            } catch (Exception e) {
                // Load errors are only printed; the list keeps whatever was read before the
                // failure.
                e.printStackTrace();
            }
            // current home
            AppSelection gp = AppSelection.getInstance();
            String curHomeUid = gp.settings.currentHouseUid;
            if (curHomeUid != null) {
                Home h = (Home) homeList.findByUid(curHomeUid);
                if (h != null) {
                    this.currentHouse = h;
                }
            }
        } finally {
            dataLock.unlock();
        }
    }

    /**
     * Reads SharedPreferences into the settings singleton. onCreate runs it before super.onCreate,
     * and refreshCurrentFragment finds no fragment at that point. LoadDataTask runs it again on a
     * background thread.
     */
    public void loadPreferences() {
        AppSelection gp = AppSelection.getInstance();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gp.settings.loadSettings(prefs);
        logger.add("Preferences loaded");
        refreshCurrentFragment();
    }

    /**
     * Updates drawer item visibility from the selected user's rights and redraws the current
     * screen. With updateController it also checks the network and the service, and starts a
     * SyncTask only if both pass. Example: a non-admin user with the settings right sees filters
     * and settings but not objects, tech objects or controllers.
     */
    public void refreshMenu(boolean updateController) {
        if (updating) return;
        try {
            updating = true;
            if (currentHouse != null && ViewUtils.isUiThread()) {
                Fragment fgr = getCurrentFragment();
                // force refresh the graphic
                if (fgr != null && fgr instanceof GraphicFragment) {
                    ((GraphicFragment) fgr).reloadGraphData();
                }
                // The home is refreshed before the sync starts and before the screen redraws, so
                // both work from the refreshed home.
                currentHouse.refresh();
                // update for services
                if (updateController) {
                    // Refreshing states
                    boolean updateOk = true;
                    // Each failed check shows a status and suppresses the sync: no network,
                    // service running but not bound, or service not running.
                    if (!NetworkChecker.isConnected(this, false)) {
                        updateOk = false;
                        showStatus(getString(R.string.no_internet_connection_mes));
                    } else {
                        // local server
                        boolean serviceRunning = isServiceRunning(GlobusSmartHomeService.class);
                        if (serviceRunning) {
                            if (!serviceBound) {
                                updateOk = false;
                                showStatus(getString(R.string.service_status_unbind));
                            }
                        } else {
                            updateOk = false;
                            showStatus(getString(R.string.service_status_stop));
                        }
                    }
                    if (updateOk) {
                        // The sync runs on its own thread so network work stays off the UI thread.
                        // Every qualifying call starts a new thread.
                        Thread syncThread = new Thread(new SyncTask(this));
                        syncThread.start();
                    }
                }
                // rules
                boolean adminEnabled = currentHouse.curUser != null && currentHouse.curUser.isAdmin();
                boolean rightEnabled = currentHouse.curUser != null && currentHouse.curUser.isUserSetting();
                // set menu property
                navigationView.getMenu().findItem(R.id.nav_homeobj).setVisible(adminEnabled);
                navigationView.getMenu().findItem(R.id.nav_evvelix).setVisible(adminEnabled);
                navigationView.getMenu().findItem(R.id.nav_controller).setVisible(adminEnabled);
                navigationView.getMenu().findItem(R.id.nav_filters).setVisible(rightEnabled);
                navigationView.getMenu().findItem(R.id.nav_settings).setVisible(rightEnabled);

                // refresh views
                if (fgr != null) {
                    if (fgr instanceof ControllerFragment) {
                        ((ControllerFragment) fgr).refreshControllerList();
                    }
                    if (fgr instanceof EvveLixFragment) {
                        ((EvveLixFragment) fgr).refreshEvveLixList();
                        ((EvveLixFragment) fgr).refreshDetails();
                    }
                    if (fgr instanceof HomeObjFragment) {
                        ((HomeObjFragment) fgr).refreshList();
                        ((HomeObjFragment) fgr).showSelectedDetails();
                    }
                    if (fgr instanceof HomeFragment) {
                        ((HomeFragment) fgr).refreshView();
                    }
                    if (fgr instanceof ListHomeFragment) {
                        ((ListHomeFragment) fgr).refreshCenter();
                        ((ListHomeFragment) fgr).refreshSettings();
                    }
                    if (fgr instanceof FiltersFragment) {
                        ((FiltersFragment) fgr).refreshList();
                    }
                    if (fgr instanceof ProgramFragment) {
                        ((ProgramFragment) fgr).refreshProgramList();
                        ((ProgramFragment) fgr).updateSettingsPanel();
                    }
                    if (fgr instanceof CamFragment) {
                        ((CamFragment) fgr).updateCameraDisplay();
                        ((CamFragment) fgr).updateSettingsVisibility();
                    }
                }
            } else if (navigationView != null) {
                // Reached with no home selected, and also when called off the UI thread with a
                // home selected; the rights-based items are hidden.
                navigationView.getMenu().findItem(R.id.nav_homeobj).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_evvelix).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_controller).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_filters).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_settings).setVisible(false);
            }
            // menu enabled
            if (navigationView != null) {
                // The home screen needs a home and a user; the user list needs only a home.
                navigationView.getMenu().findItem(R.id.nav_home).setEnabled(currentHouse != null && currentHouse.curUser != null);
                navigationView.getMenu().findItem(R.id.nav_list_user).setEnabled(currentHouse != null);
            }
        } finally {
            updating = false;
        }
    }

    /**
     * Applies the style overlay for the theme in settings to this activity's theme. It only
     * affects views inflated afterwards, which is why onCreate calls it before super.onCreate and
     * setContentView. Unknown names get the plain AppCompat overlay.
     */
    public void applyTheme() {
        AppSelection gp = AppSelection.getInstance();
        String themeColor = gp.settings.theme;
        int idStyle;
        switch (themeColor) {
            case "GREEN":
                idStyle = R.style.AppTheme;
                break;
            case "ORANGE":
                idStyle = R.style.OverlayAppThemeOrange;
                break;
            case "NIGHT":
                idStyle = R.style.OverlayAppThemeDayNight;
                break;
            case "LIGHT":
                idStyle = R.style.OverlayAppThemeDayLight;
                break;
            case "BLUE":
                idStyle = R.style.OverlayAppThemeBlue;
                break;
            case "GRAY":
                idStyle = R.style.OverlayAppThemeGray;
                break;
            default:
                idStyle = R.style.ThemeOverlay_AppCompat;
        }
        // With force set to true, the overlay's attributes replace values already present in the
        // theme.
        this.getTheme().applyStyle(idStyle, true);
    }

    /**
     * Order matters here. The log buffer must exist before loadPreferences logs, preferences must
     * be loaded before the theme is chosen, and the theme must be applied before super.onCreate
     * inflates anything. The rest wires navigation, the service connection, the minute ticker and
     * speech.
     */
    @Override
    public void onCreate(Bundle bundle) {
        logger = new LogBuffer();
        // load params
        loadPreferences();
        // Apply theme
        applyTheme();
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        // Hidden until LoadDataTask finishes and applies the user's toolbar setting.
        toolbar.setVisibility(ViewUtils.toVisibility(false));
        setSupportActionBar(toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // These six destinations count as top level: up on them opens the drawer.
        AppBarConfiguration.Builder b = new AppBarConfiguration.Builder(R.id.nav_list_home, R.id.nav_list_user, R.id.nav_home,
                R.id.nav_homeobj, R.id.nav_evvelix, R.id.nav_controller);
        b.drawerLayout = drawerLayout;
        // Only the top-level ids and the drawer are taken from the builder.
        appBarConfiguration = new AppBarConfiguration(b.topLevelDestinationIds, drawerLayout, null);
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Destination changes go to several listeners: the toolbar, drawer item selection, and
        // keeping the drawer's checked item in step. The listener below saves state and sets the
        // title.
        navController.addOnDestinationChangedListener(new ToolbarNavListener(this, appBarConfiguration));
        navigationView.setNavigationItemSelectedListener(new NavigationViewItemListener(navController, navigationView));
        navController.addOnDestinationChangedListener(new MenuCheckListener(new WeakReference<>(navigationView), navController));
        // listener
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle bundle) {
                MainActivity act = MainActivity.this;
                // The fragment found here is treated as the screen being left. Each branch saves
                // or releases what that screen held, then the toolbar title is set for the new
                // destination.
                Fragment fgr = act.getCurrentFragment();
                String title = null;

                // save const control
                if (fgr != null) {
                    // Whatever screen is left, this block ends by saving preferences, so the
                    // current home uid and screen name are stored on each navigation.
                    if (fgr instanceof SplashScreenFragment) {
                    }
                    // Controller
                    if (fgr instanceof ControllerFragment) {
                        ControllerFragment fragment = (ControllerFragment) fgr;
                        // The editing screens write the home list when they are left, and the
                        // toast tells the user.
                        act.saveHomes();
                        ViewUtils.showToast(act, StringUtils.getStringOrEmpty(act, R.string.file_saving_text), true);
                    }
                    // EvveLix
                    if (fgr instanceof EvveLixFragment) {
                        EvveLixFragment fragment = (EvveLixFragment) fgr;
                        act.saveHomes();
                        ViewUtils.showToast(act, StringUtils.getStringOrEmpty(act, R.string.file_saving_text), true);
                    }
                    // HomeObj
                    if (fgr instanceof HomeObjFragment) {
                        HomeObjFragment fragment = (HomeObjFragment) fgr;
                        act.saveHomes();
                        ViewUtils.showToast(act, StringUtils.getStringOrEmpty(act, R.string.file_saving_text), true);
                    }
                    // Home
                    if (fgr instanceof HomeFragment) {
                        HomeFragment fragment = (HomeFragment) fgr;
                    }
                    // ListHomeFragment
                    if (fgr instanceof ListHomeFragment) {
                        ListHomeFragment fragment = (ListHomeFragment) fgr;
                    }
                    // FiltersFragment
                    if (fgr instanceof FiltersFragment) {
                        FiltersFragment fragment = (FiltersFragment) fgr;
                    }
                    // Program
                    if (fgr instanceof ProgramFragment) {
                        ProgramFragment fragment = (ProgramFragment) fgr;
                        VirtualProgramButtonObj button = fragment.getCurrentProgram();
                        // set next start
                        if (button != null) {
                            // Scheduling before the save means the new next start time is written
                            // with the home list.
                            button.scheduleNextStart();
                        }
                        // free evaluator
                        if (fragment.evaluator != null) {
                            // The evaluator is released and its reference cleared before the list
                            // is saved.
                            fragment.evaluator.release();
                        }
                        fragment.evaluator = null;
                        // save
                        act.saveHomes();
                        ViewUtils.showToast(act, StringUtils.getStringOrEmpty(act, R.string.file_saving_text), true);
                    }
                    // GraphicFragment
                    if (fgr instanceof GraphicFragment) {
                        GraphicFragment fragment = (GraphicFragment) fgr;
                        // Stops periodic graph updates and closes the screen's database helper.
                        fragment.stopUpdates();
                        if (fragment.dbHelper != null) {
                            fragment.dbHelper.close();
                        }
                    }
                    // CamFragment
                    if (fgr instanceof CamFragment) {
                        CamFragment fragment = (CamFragment) fgr;
                        // Saves a screenshot named from the camera key, as img_<key>.png, then
                        // stops the page from loading further.
                        fragment.saveScreenshot(String.format("img_%s.png", StringUtils.toFileName(fragment.cameraKey)), false, 20, 300);
                        fragment.webView.stopLoading();
                    }
                    // SettingsFragment
                    if (fgr instanceof SettingsFragment) {
                        // Settings may have changed on that screen. They are reloaded, the service
                        // timer restarts with the new interval, and the home is refreshed after a
                        // 100 ms delay.
                        act.loadPreferences();
                        // refresh service default params
                        if (act.service != null) {
                            act.service.startTimer(act.getServiceParams());
                        }
                        // refresh home params
                        new Handler().postDelayed(new RefreshHomeTask(act), 100L);
                    }
                    // save
                    act.savePreferences();
                }
                switch (destination.getId()) {
                    // Example: on the user list, for an offline home named Cottage, the title is
                    // the users string, a period and a space, then "Cottage - Offline".
                    case R.id.nav_home:
                        if (currentHouse == null) {
                            title = StringUtils.getStringOrEmpty(act, R.string.home);
                        } else {
                            title = "";
                            title = buildTitle(act, title);
                        }
                        break;
                    case R.id.nav_list_home:
                        title = StringUtils.getStringOrEmpty(act, R.string.homes);
                        break;
                    case R.id.nav_list_user:
                        title = StringUtils.getStringOrEmpty(act, R.string.users) + ". ";
                        title = buildTitle(act, title);
                        break;
                    // No title is chosen here, so the toolbar keeps its current one.
                    case R.id.nav_settings:
                        act.savePreferences();
                        break;
                }

                if (title != null) {
                    act.getSupportActionBar().setTitle(title);
                }
            }
        });
        getResources().getBoolean(R.bool.large_layout);
        // load data lists
        homeList = new MainActivityCallbacks(this);
        // checking access rights
        if (permissionsGranted == null) {
            // checking for the presence of a disk
            boolean permissionsChecked;
            // A read-only card passes the first test but fails the second, so it is reported as no
            // external storage.
            String state = Environment.getExternalStorageState();
            boolean mediaAvailable = Environment.MEDIA_MOUNTED.equals(state)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
            // read-write access
            if (mediaAvailable && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // Checking for write permissions
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The dialog's answer is handled in onRequestPermissionsResult.
                    // permissionsChecked stays false, so the OK line is not logged yet.
                    permissionsGranted = false;
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_WRITE);
                    permissionsChecked = false;
                } else {
                    permissionsGranted = true;
                    permissionsChecked = true;
                }
            } else {
                logger.add("No External Storage!");
                refreshCurrentFragment();
                permissionsGranted = false;
                permissionsChecked = true;
            }
            // ok
            if (permissionsChecked) {
                logger.add("Permissions files - OK");
                refreshCurrentFragment();
            }
        }

        // service listener
        resultIntent = createPendingResult(RESULT_OBJ, new Intent(), 0);
        // Results sent through resultIntent come back to onActivityResult with request code
        // RESULT_OBJ and the sender's result code.
        serviceIntent = new Intent(this, GlobusSmartHomeService.class);
        // The pending result travels to the service under this extra.
        serviceIntent.putExtra("result_param1", resultIntent);
        // service connection
        serviceConnection = new ServiceConnection() {
            // On connect, the service reloads its data and starts its timer, and the status is
            // reported. The first connection after onStart also triggers a full menu refresh with
            // controller sync.
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logger.add("Service Connected - OK");
                refreshCurrentFragment();
                // The cast works only for a service in the same process that returns its local
                // binder.
                service = ((GlobusSmartHomeService.LocalBinder) binder).getService();
                serviceBound = true;
                // load data
                logger.add("Service: loading data...");
                refreshCurrentFragment();
                service.loadData(false);
                logger.add("Service: start task...");
                refreshCurrentFragment();
                service.startTimer(getServiceParams());
                // save status
                reportServiceStatus();
                // refresh
                if (startPending) {
                    // Clearing startPending means later reconnects do not sync automatically.
                    startPending = false;
                    refreshMenu(true);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logger.add("Service Disconnected.");
                refreshCurrentFragment();
                // The platform calls this when the service connection is lost unexpectedly, not on
                // unbind. Clearing the fields makes every caller see the service as gone.
                serviceBound = false;
                service = null;
            }
        };

        // refresh time
        threadTickControlFragment = new Thread(new Runnable() {
            // Every 60 s the time refresh is posted to the UI thread. An interruption, from
            // onDestroy, is logged and ends the loop.
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(60000L);
                        runOnUiThread(new RefreshTimeTask(MainActivity.this));
                    } catch (InterruptedException e) {
                        Log.d(LOG_TAG, "Error Refresh DateTime!");
                        return;
                    }
                }
            }
        });
        // Started once per activity instance; the interrupt in onDestroy ends its loop.
        threadTickControlFragment.start();

        // Speak
        this.voiceCommandHandler = new VoiceCommandHandler() {
            @Override
            public void speak(String phrase) {
                // While TTS is not ready, each call replaces the engine with a new one and the
                // phrase is not spoken. The error toast appears only once per activity.
                if (!ttsReadyOk) {
                    if (textToSpeech != null) textToSpeech.shutdown();
                    textToSpeech = new TextToSpeech(MainActivity.this, new TtsInitListener(MainActivity.this));
                }
                if (!ttsReadyOk) {
                    if (ttsErrorShow) {
                        ViewUtils.showToast(getApplicationContext(),
                                getResources().getString(R.string.load_tts_error), true);
                    }
                    ttsErrorShow = false;

                } else {
                    // The activity's hash code is used as the utterance id.
                    String id = "" + MainActivity.this.hashCode();
                    // QUEUE_FLUSH drops anything still being spoken, so a new answer cuts off the
                    // previous one.
                    textToSpeech.speak(phrase, TextToSpeech.QUEUE_FLUSH, null, id);
                    logMessage("Speak: " + phrase);
                }
            }
        };
        // Speech
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        // These callbacks only log. The recognized phrases from this recognizer are shown as a
        // toast and are not executed.
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                Log.d(LOG_TAG, "onReadyForSpeech");
            }

            @Override
            public void onBeginningOfSpeech() {
                Log.d(LOG_TAG, "onBeginningOfSpeech");
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                Log.d(LOG_TAG, "onRmsChanged");
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                Log.d(LOG_TAG, "onBufferReceived");
            }

            @Override
            public void onEndOfSpeech() {
                Log.d(LOG_TAG, "onEndofSpeech");
            }

            @Override
            public void onError(int error) {
                // Codes not listed keep the generic text. The message is only written to the log.
                String errorMessage = "Didn't understand, please try again.";
                switch (error) {
                    case SpeechRecognizer.ERROR_AUDIO:
                        errorMessage = "Audio recording error";
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        errorMessage = "Client side error";
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        errorMessage = "Insufficient permissions";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        errorMessage = "Network error";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        errorMessage = "Network timeout";
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        errorMessage = "No match";
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        errorMessage = "RecognitionService busy";
                        break;
                    case SpeechRecognizer.ERROR_SERVER:
                        errorMessage = "error from server";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        errorMessage = "No speech input";
                        break;
                    default:
                        break;
                }
                Log.d(LOG_TAG, "error: " + errorMessage + " (" + error + ")");
            }

            @Override
            public void onResults(Bundle results) {
                // Phrases are joined without separators: ["on", "off"] gives "onoff".
                String str = new String();
                Log.d(LOG_TAG, "onResults " + results);
                ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                for (int i = 0; i < data.size(); i++) {
                    Log.d(LOG_TAG, "result " + data.get(i));
                    str += data.get(i);
                }
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                Log.d(LOG_TAG, "onPartialResults");
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                Log.d(LOG_TAG, "onEvent " + eventType);
            }
        });
        // Text To Speach - Create an instance of Text To Speech.
        textToSpeech = new TextToSpeech(MainActivity.this, new TtsInitListener(MainActivity.this));

        new DatabaseHelper(this).close();
    }

    /**
     * Only the first grant result is read. An empty array, as when the request is interrupted,
     * counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_WRITE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = true;
                logger.add("REQUEST_PERMISSION_WRITE - OK");
            } else {
                permissionsGranted = false;
                logger.add("REQUEST_PERMISSION_WRITE - NOT");
            }
            refreshCurrentFragment();
        }
    }

    /**
     * Set by onStart and cleared by the first service connection after it, so each start triggers
     * one controller sync from onServiceConnected.
     */
    public boolean startPending = false;

    /**
     * Every start, including a return from the background, shows the splash screen and reruns the
     * whole load, which restarts the service.
     */
    @Override
    public void onStart() {
        super.onStart();
        startPending = true;
        Log.d(LOG_TAG, "--------------- On Start: " + this.getCurrentFragmentName());
        logMessage("Start Main in " + ViewUtils.threadName());
        // Show start fragment; it stays until the data is loaded and the start screen replaces it
        if (navController.getCurrentDestination() == null || navController.getCurrentDestination().getId() != R.id.nav_splash_screen)
            navController.navigate(R.id.nav_splash_screen, null, null);
        // load all data
        LoadDataTask loadTask = new LoadDataTask();
        // AsyncTask runs doInBackground off the UI thread and onPostExecute back on it.
        loadTask.execute("");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "--------- onPause");
    }

    /**
     * Data and preferences are saved first, and saveHomes asks a bound service to reload, before
     * the service is unbound or stopped. With the background option the service keeps running
     * unbound; otherwise it is stopped.
     */
    @Override
    public void onStop() {
        // save
        this.savePreferences();
        this.saveHomes();
        // stop
        AppSelection gp = AppSelection.getInstance();
        if (gp.settings.serviceInBackground) {
            unbindServiceConnection();
        } else {
            stopGlobusService();
        }
        super.onStop();
    }

    /**
     * Releases what onCreate set up: the binding if it is still held, the ticker thread, the TTS
     * engine and the recognizer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindServiceConnection();
        threadTickControlFragment.interrupt();
        if (textToSpeech != null) textToSpeech.shutdown();
        if (speechRecognizer != null) speechRecognizer.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "--------- onResume");
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Clearing the bundle after super discards the state the superclass saved. A recreated
     * activity therefore restores no fragments or back stack from it and starts again through the
     * splash screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    /**
     * On a theme change the new theme is saved, the data dropped and the activity recreated, so
     * the style applies from the next onCreate. While homeList is null, loadHomes and
     * updateDeviceStates return early.
     */
    @Override
    public void onUidChanged(String themeUid) {
        AppSelection gp = AppSelection.getInstance();
        gp.settings.theme = themeUid;
        savePreferences();
        applyTheme();
        this.homeList.clear();
        this.homeList = null;
        this.currentHouse = null;
        MemoryLogger.logMemoryUsage(LOG_TAG + "RECREATE START...");
        MemoryLogger.logMemoryUsage(LOG_TAG + "RECREATE");
        this.recreate();
    }

    /**
     * True only when the service is both running and bound. Each failing case logs its own reason.
     */
    public final boolean isServiceConnected() {
        if (isServiceRunning(GlobusSmartHomeService.class)) {
            if (serviceBound) {
                return true;
            } else {
                logMessage(StringUtils.getStringOrEmpty(this, R.string.no_connect_to_service));
                return false;
            }
        } else {
            logMessage(StringUtils.getStringOrEmpty(this, R.string.no_running_service));
            return false;
        }
    }

    /**
     * Scans the running services reported by the system for one with this class name.
     */
    public final boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        return false;
    }

    /**
     * Only the service and home screens show the log. Off the UI thread this does nothing, because
     * views may be touched only on the UI thread.
     */
    public void refreshCurrentFragment() {
        if (ViewUtils.isUiThread()) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                if (currentFragment instanceof ServiceFragment) {
                    ((ServiceFragment) currentFragment).updateLog();
                }
                if (currentFragment instanceof HomeFragment) {
                    ((HomeFragment) currentFragment).refreshLog();
                }
            }
        }
    }

    /**
     * Appends the selected home's name, plus " - Offline" when the home reports offline, to the
     * given prefix. With no home the prefix is returned unchanged.
     */
    public static String buildTitle(MainActivity act, String string) {
        if (act.currentHouse != null) {
            string += act.currentHouse.name;
            if (act.currentHouse.isOffline()) {
                string += " - Offline";
            }
        }
        return string;
    }

    /**
     * Shows a non-blank status in the error panel of the home list or home screen, and hides the
     * panel for a blank one. Other screens and non-UI threads ignore the call.
     */
    public void showStatus(String status) {
        if (ViewUtils.isUiThread()) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                // home list
                if (currentFragment instanceof ListHomeFragment) {
                    ListHomeFragment fragment = (ListHomeFragment) currentFragment;
                    if (StringUtils.isNotBlank(status)) {
                        fragment.errorText.setText(status);
                        fragment.errorPanel.setVisibility(View.VISIBLE);
                    } else {
                        fragment.errorPanel.setVisibility(View.GONE);
                    }
                }
                // home
                if (currentFragment instanceof HomeFragment) {
                    HomeFragment fragment = (HomeFragment) currentFragment;
                    if (StringUtils.isNotBlank(status)) {
                        fragment.errorText.setText(status);
                        fragment.errorLayout.setBackgroundColor(Color.RED);
                        fragment.errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.errorLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Stops a running service, waits a second, then launches a fresh one. Because it sleeps the
     * calling thread, it is called from the background tasks.
     */
    public void restartService() {
        logMessage("Start or connect service in thread: " + ViewUtils.threadName() + "...");
        if (isServiceRunning(GlobusSmartHomeService.class)) {
            logger.add("Service status: running");
            refreshCurrentFragment();
            stopGlobusService();
            ViewUtils.sleepSeconds(1);
        }
        // start service
        launchService();
    }

    /**
     * A home without users is refused with a toast and nothing changes. Otherwise it becomes
     * current, the menu is refreshed with a sync, and the user list or home screen opens depending
     * on whether a user is chosen. A null home clears the selection without navigating.
     */
    @Override
    public void onHomeSelected(Home house) {
        // check the contents of the house
        if (house != null && house.users.size() == 0) {
            String text = "Добавте хотя бы одного пользователя!";
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        this.currentHouse = house;
        refreshMenu(true);
        if (currentHouse != null) {
            if (this.currentHouse.curUser == null) {
                navController.navigate(R.id.nav_list_user, null, null);
            } else {
                navController.navigate(R.id.nav_home, null, null);
            }
        }
    }

    /**
     * Writes homeList to listHome.xml, with listHomeTmp.xml passed as the intermediate name, and
     * tells a bound service to reload. An empty or null list is not written, so an existing file
     * is kept. The status panel is cleared first; errors are logged and the lock is always
     * released.
     */
    public void saveHomes() {
        this.showStatus("");
        dataLock.lock();
        try {
            if (homeList != null && homeList.size() > 0) {
                XmlFileUtils.saveDataToXml(this, "listHomeTmp.xml", "listHome.xml", this.homeList, HomeList.class.getName());
                if (this.service != null) {
                    logger.add("Service: loadData...");
                    refreshCurrentFragment();
                    service.loadData(true);
                }
                logger.add("Save - OK");
            } else {
                logger.add("Save: No data to save");
            }
            this.refreshCurrentFragment();
        } catch (Exception e) {
            this.logMessage("Error save: " + e.getMessage());
            e.printStackTrace();
        } finally {
            dataLock.unlock();
        }
    }

    /**
     * Passes the current timer settings, starts the service and binds to it if the start was
     * accepted. A null component means the service could not be found.
     */
    public final void launchService() {
        serviceIntent.putExtra("param", getServiceParams());
        ComponentName cn = null;
        // From Android O on, the service is started as a foreground service, which then has to
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cn = startForegroundService(serviceIntent);
        } else {
            cn = startService(serviceIntent);
        }

        // run service
        if (cn != null) {
            logger.add("Service run - OK");
            refreshCurrentFragment();
            connectService();
        } else {
            logger.add("Service start error!");
            refreshCurrentFragment();
        }
    }

    /**
     * Logs the service's state and, for a bound service, its start time, interval and counters,
     * e.g. "... Http: interv=30 sec, package send=12 (ok=11, error=1), connect = true". If the
     * service screen is shown, its label is also set to works or stopped.
     */
    public void reportServiceStatus() {
        boolean runnedService = isServiceRunning(GlobusSmartHomeService.class);
        boolean serviceStarted = true;

        if (runnedService) {
            if (isServiceConnected()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Service status: running");
                sb.append(", ");
                sb.append("start service:").append(DateUtils.formatIsoDateTime(service.startTime))
                        .append(", Http: interv=").append(service.intervalSec)
                        .append(" sec, package send=").append(service.taskRuns)
                        .append(" (ok=").append(service.valueReads)
                        .append(", error=").append(service.errorCount)
                        .append("), connect = ").append(service.mqttClient != null);
                logMessage(sb.toString());
            } else {
                logger.add("Service status: running, no bind");
                refreshCurrentFragment();
            }
        } else {
            logger.add("Service status: not running");
            refreshCurrentFragment();
        }
        // The label is set only on the UI thread. From CommandTask this runs in onPostExecute,
        // which is on the UI thread.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && ViewUtils.isUiThread()) {
            if (currentFragment instanceof ServiceFragment) {
                String status;
                if (runnedService) {
                    status = StringUtils.getStringOrEmpty(this, R.string.works);
                } else {
                    status = StringUtils.getStringOrEmpty(this, R.string.stopped);
                    serviceStarted = false;
                }
                ((ServiceFragment) currentFragment).setStatus(status, serviceStarted);
                ((ServiceFragment) currentFragment).updateLog();
            }
        }
    }

    /**
     * After stopping and unbinding, every controller of every home is marked disabled with no
     * status text, since a null uid selects them all.
     */
    public void stopGlobusService() {
        // stop service
        logger.add("Service stop...");
        refreshCurrentFragment();
        stopService(serviceIntent);
        unbindServiceConnection();
        this.updateDeviceStates(null, false, null);
    }

    /**
     * Logs even when not bound; only the unbind itself is skipped.
     */
    public void unbindServiceConnection() {
        logger.add("Service ubind...");
        refreshCurrentFragment();
        if (!serviceBound) return;
        unbindService(
                serviceConnection
        );
        serviceBound = false;
        service = null;
    }

    /**
     * Queues the message once for each MQTT controller of the current home, with that controller's
     * login, password and the QoS from settings. Nothing is sent without a service connection or a
     * home. With no MQTT controller, a no-client line is logged.
     */
    @Override
    public void publishMessage(String topic, String message) {
        if (!isServiceConnected()) {
            logMessage(StringUtils.getStringOrEmpty(this, R.string.no_connect_to_service));
            return;
        }
        MqttMessage data = new MqttMessage(topic);
        boolean result = false;
        if (this.currentHouse != null) {
            for (int index = 0; index < this.currentHouse.controllers.size(); index++) {
                ControllerConfig controller = (ControllerConfig) this.currentHouse.controllers.get(index);
                if ("MQTT".equals(controller.protocol)) {
                    data.controllerUid = controller.uid;
                    data.message = message;
                    data.requestTime = DateUtils.now();
                    data.login = controller.login;
                    data.password = controller.password;
                    data.qos = AppSelection.getInstance().settings.sendQos;
                    // apply
                    if (service != null) {
                        service.enqueueMessage(data);
                    }
                    result = true;
                }
            }
        }
        if (result) return;
        logMessage(StringUtils.getStringOrEmpty(this, R.string.no_mqtt_client));
    }

    /**
     * The command runs in a background CommandTask, whose switch lists the accepted names.
     */
    @Override
    public void requestStatus(String command) {
        new CommandTask().execute(command);
    }

    /**
     * A list change reported by a fragment is saved at once.
     */
    @Override
    public void onHomeListChanged() {
        saveHomes();
    }

    /**
     * Sets the enabled state and status text of controllers. A blank uid updates every controller
     * in every home; otherwise each home's controller with that uid is updated. On the UI thread,
     * the controller screen's views then redraw their buttons. Example: an MQTT OK status for uid
     * C1 enables C1 with the service's message.
     */
    public final void updateDeviceStates(String uid, boolean enabled, String msg) {
        // apply all controllers in all homes
        if (homeList == null) return;

        if (StringUtils.isBlank(uid)) {
            for (int hIndex = 0; hIndex < homeList.size(); hIndex++) {
                Home home = (Home) homeList.get(hIndex);
                if (home.controllers != null) {
                    for (int cIndex = 0; cIndex < home.controllers.size(); cIndex++) {
                        ControllerConfig configDevice = (ControllerConfig) home.controllers.get(cIndex);
                        configDevice.enabled = enabled;
                        configDevice.statusText = msg;
                    }
                }
            }
        } else {
            for (int hIndex = 0; hIndex < homeList.size(); hIndex++) {
                Home home = (Home) homeList.get(hIndex);
                Object found = home.controllers.findByUid(uid);
                if (found != null) {
                    ControllerConfig configDevice = (ControllerConfig) found;
                    configDevice.enabled = enabled;
                    configDevice.statusText = msg;
                }
            }
        }

        // refresh ui
        if (ViewUtils.isUiThread()) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                // controller fragment
                if (currentFragment instanceof ControllerFragment) {
                    ControllerFragment fragment = (ControllerFragment) currentFragment;
                    for (int index = 0; index < fragment.listContainer.getChildCount(); index++) {
                        if (fragment.listContainer.getChildAt(index) instanceof ControllerView) {
                            ControllerView view = (ControllerView) fragment.listContainer.getChildAt(index);
                            view.updateButtons();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the user on the current home and clears the remembered home and screen, which
     * savePreferences refills on the next save. A home without controllers opens the controller
     * screen; otherwise the home screen opens.
     */
    @Override
    public void onUserSelected(User user) {
        if (currentHouse != null) {
            this.currentHouse.curUser = user;
            AppSelection ap = AppSelection.getInstance();
            ap.settings.currentHouseUid = null;
            ap.settings.currentFragmentName = "";
            if (currentHouse.controllers == null || currentHouse.controllers.size() == 0)
                navController.navigate(R.id.nav_controller, null, null);
            else
                navController.navigate(R.id.nav_home, null, null);
            refreshMenu(true);
        }
    }

    /* external messages to external application */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two kinds of result arrive here: service replies, told apart by result code, and the
        // speech recognizer, told apart by request code. An intent without data is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOG_TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (data == null) return;

        // Main payload of every service reply; what it means depends on the result code.
        String res = data.getStringExtra("result_param1");
        // result obj
        if (resultCode == RESULT_OBJ) {
            // Object update: the payload names a tech object, a topic and a message, and the first
            // matching topic of that object receives the message.
            logMessage("Update obj: " + res);
            // message as: 0 rowid, 1 topic, 2 message
            String[] mes = StringUtils.splitOnLimit(res, (char) 0x0020, 3);
            // Example: "T1 dev/relay1 ON" gives row id T1, topic dev/relay1 and message ON.
            if (mes.length == 3) {
                String rowid = mes[0];
                String topicLine = mes[1];
                String messageLine = mes[2];
                if (topicLine != null && messageLine != null && currentHouse != null) {
                    // analize techobjs for synhro
                    for (int techIndex = 0; techIndex < currentHouse.techObjs.size(); techIndex++) {
                        EvveLix t = currentHouse.techObjs.get(techIndex);
                        // Only MQTT tech objects whose uid equals the row id are considered.
                        if (t.controller != null && "MQTT".equals(t.controller.protocol) && t.uid.equals(rowid)) {
                            for (int topicIndex = 0; topicIndex < t.controller.topics.size(); topicIndex++) {
                                MqttTopic tobj = t.controller.topics.get(topicIndex);
                                String topic = tobj.topic;
                                if (topic != null && StringUtils.isNotBlank(t.protocolType)) {
                                    // '#' in a stored topic is replaced by the object's protocol
                                    // type: home/#/state with type relay becomes home/relay/state
                                    // before the comparison.
                                    topic = topic.replace("#", t.protocolType);
                                }
                                if (topic != null) {
                                    if (topic.equals(topicLine)) {
                                        t.applyResponse(new MqttMessage(topic, messageLine));
                                        // The filter refresh is posted to the UI thread with the
                                        // object's uid.
                                        RefreshFilterTask task = new RefreshFilterTask(this);
                                        task.pendingQuery = t.uid;
                                        this.runOnUiThread(task);
                                        // only the first matching topic of an object is applied
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // result log
        if (resultCode == RESULT_LOG) {
            // Log replies are shown as received.
            logMessage(res);
        }
        // QUERY
        if (resultCode == RESULT_COMMAND) {
            ServiceResult qry = new ServiceResult(res);
            handleQuery(qry);
        }

        // result status
        if (resultCode == RESULT_STATUS) {
            // Status replies carry the state in result_param1, the controller uid in result_param2
            // and a message in result_param3.
            String state = res;
            String objUid = data.getStringExtra("result_param2");
            String message = data.getStringExtra("result_param3");

            if ("SERVICE_CONNECT_MQTT_CONNECTING".equals(state)) {
                updateDeviceStates(objUid, false, message);
            }
            if ("SERVICE_CONNECT_MQTT_OK".equals(state)) {
                updateDeviceStates(objUid, true, message);
            }
            if ("SERVICE_CONNECT_MQTT_ERROR".equals(state)) {
                updateDeviceStates(objUid, false, message);
            }
            // refresh
            boolean updateMenu = false;
            // A finished load or an update command triggers a full refresh, including controller
            // sync.
            if ("SERVICE_STATUS_LOAD_OK".equals(state)) updateMenu = true;
            if ("COMMAND_UPDATE_DATA".equals(state)) updateMenu = true;
            if (updateMenu) {
                refreshMenu(true);
            }
        }

        // result speech
        if (requestCode == RESULT_SPEECH) {
            // Voice command handling. A reply within 5 seconds to a question about several objects
            // picks one by ordinal or by rescoring. Otherwise the built-in commands for time,
            // date, author and version are tried, then every button of the home is scored. The
            // best matches, one per home object, are executed, asked about, or reported as not
            // found.
            String logMessage;
            if (resultCode == RESULT_OK) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                VoiceCommandHandler voice = voiceCommandHandler;
                Home home = this.currentHouse;
                ArrayList<VoiceCommandHandler.Candidate> found = new ArrayList<>();
                List<Pair> typeNames = DropdownAdapter.toItems(
                        getResources().getStringArray(R.array.typehomeobj_values),
                        getResources().getStringArray(R.array.typehomeobj_keys));
                // all recognized phrases split into words
                StringList words = new StringList();
                // Alternative transcriptions are merged into one word list, so a word heard in any
                // of them counts.
                for (int index = 0; index < result.size(); index++) {
                    String[] parts = StringUtils.splitOn(result.get(index), ' ');
                    for (String word : parts) {
                        words.add(word);
                    }
                }
                double maxScore = 0.0;
                boolean answered = false;
                if (home != null) {
                    // A reply counts as an answer only while several candidates are pending and
                    // less than 5 seconds have passed since the question.
                    if (voice.candidates.size() > 1 && DateUtils.secondsSince(voice.lastQuestionTime) < 5L) {
                        // answer to the question which of several objects is meant
                        VoiceCommandHandler.Candidate chosen = null;
                        // Ordinal word prefixes or the digits 1 to 5 pick a candidate. First and
                        // second need no size check because more than one candidate is pending;
                        // the rest check the count first.
                        if (words.containsPrefix("перв") || words.containsPrefix("1")) {
                            chosen = voice.candidates.get(0);
                        } else if (words.containsPrefix("втор") || words.containsPrefix("2")) {
                            chosen = voice.candidates.get(1);
                        } else if ((words.containsPrefix("трет") || words.containsPrefix("3")) && voice.candidates.size() >= 3) {
                            chosen = voice.candidates.get(2);
                        } else if ((words.containsPrefix("четв") || words.containsPrefix("4")) && voice.candidates.size() >= 4) {
                            chosen = voice.candidates.get(3);
                        } else if ((words.containsPrefix("пят") || words.containsPrefix("5")) && voice.candidates.size() >= 5) {
                            chosen = voice.candidates.get(4);
                        }
                        if (chosen != null) {
                            // The chosen button runs with the words of the original command, kept
                            // in pendingWords.
                            voice.execute(this, chosen.button, words, voice.pendingWords);
                            voice.candidates.clear();
                            voice.pendingWords = null;
                            answered = true;
                        } else {
                            // With no ordinal in the reply, only the pending candidates are
                            // rescored against it, narrowing the choice.
                            for (int index = 0; index < voice.candidates.size(); index++) {
                                ButtonObj button = voice.candidates.get(index).button;
                                double score = voice.matchScore(button.name + " " + voice.typeName(typeNames, button), words);
                                if (score > 0.0) {
                                    found.add(voice.new Candidate(button, score));
                                    if (score > maxScore) {
                                        maxScore = score;
                                    }
                                }
                            }
                        }
                    } else {
                        // Starts as true, so a cancel phrase counts as handled without doing
                        // anything, as do the built-in commands.
                        boolean commandDone = true;
                        if (!words.containsSubstring(getString(R.string.voice_command_canel))) {
                            if (words.containsSubstring(getString(R.string.voice_command_time))) {
                                Calendar instance = Calendar.getInstance();
                                // Spoken as hour, hour word, minute, minute word; at 14:05 that is
                                // 14, the hour word, 5, the minute word.
                                voice.speak(String.format("%d %s %d %s", instance.get(Calendar.HOUR_OF_DAY),
                                        getString(R.string.voice_time_hour), instance.get(Calendar.MINUTE),
                                        getString(R.string.voice_time_minute)));
                            } else if (words.containsSubstring(getString(R.string.voice_command_date))) {
                                Calendar instance = Calendar.getInstance();
                                String month;
                                // Calendar months are zero-based, with 0 for January.
                                switch (instance.get(Calendar.MONTH)) {
                                    case 0:
                                        month = getString(R.string.month_january);
                                        break;
                                    case 1:
                                        month = getString(R.string.month_february);
                                        break;
                                    case 2:
                                        month = getString(R.string.month_march);
                                        break;
                                    case 3:
                                        month = getString(R.string.month_april);
                                        break;
                                    case 4:
                                        month = getString(R.string.month_may);
                                        break;
                                    case 5:
                                        month = getString(R.string.month_june);
                                        break;
                                    case 6:
                                        month = getString(R.string.month_jule);
                                        break;
                                    case 7:
                                        month = getString(R.string.month_august);
                                        break;
                                    case 8:
                                        month = getString(R.string.month_september);
                                        break;
                                    case 9:
                                        month = getString(R.string.month_oktober);
                                        break;
                                    case 10:
                                        month = getString(R.string.month_november);
                                        break;
                                    case 11:
                                        month = getString(R.string.month_december);
                                        break;
                                    default:
                                        month = "";
                                        break;
                                }
                                voice.speak(String.format("%d %s %d %s", instance.get(Calendar.DAY_OF_MONTH), month,
                                        instance.get(Calendar.YEAR), getString(R.string.voice_date_year)));
                            } else if (words.containsSubstring("author") || words.containsSubstring("автор")) {
                                Calendar.getInstance();
                                voice.speak("john doe");
                            } else if (words.containsSubstring(getString(R.string.voice_version))) {
                                voice.speak(ViewUtils.getVersionName(MainActivity.this));
                            } else {
                                commandDone = false;
                            }
                        }
                        if (commandDone) {
                            answered = true;
                        } else {
                            // Every button is scored on its name plus its localised type name.
                            // Only positive scores become candidates, and maxScore tracks the
                            // best.
                            maxScore = 0.0;
                            for (int index = 0; index < home.buttonObjs.size(); index++) {
                                ButtonObj button = (ButtonObj) home.buttonObjs.get(index);
                                double score = voice.matchScore(button.name + " " + voice.typeName(typeNames, button), words);
                                if (score > 0.0) {
                                    found.add(voice.new Candidate(button, score));
                                    if (score > maxScore) {
                                        maxScore = score;
                                    }
                                }
                            }
                        }
                    }
                }
                // Keeps only candidates with exactly the top score. A candidate whose home object
                // has the same uid as one already kept is dropped; buttons without a home object
                // are never treated as duplicates.
                if (!answered) {
                    // keep the best matches, one per profile
                    voice.candidates.clear();
                    for (int index = 0; index < found.size(); index++) {
                        VoiceCommandHandler.Candidate candidate = found.get(index);
                        if (candidate.score == maxScore) {
                            boolean duplicate = false;
                            for (int otherIndex = 0; otherIndex < voice.candidates.size(); otherIndex++) {
                                ButtonObj other = voice.candidates.get(otherIndex).button;
                                if (other.getHomeObject() != null && candidate.button.getHomeObject() != null
                                        && other.getHomeObject().sameUidAs(candidate.button.getHomeObject())) {
                                    duplicate = true;
                                }
                            }
                            if (!duplicate) {
                                voice.candidates.add(candidate);
                            }
                        }
                    }
                    // With several left, the user is asked which one, listing name and type joined
                    // by the localised "or". The original words are stored only if none are
                    // pending, so a chain of questions keeps the first command.
                    if (voice.candidates.size() > 1) {
                        String question = getString(R.string.voice_select_object);
                        for (int index = 0; index < voice.candidates.size(); index++) {
                            ButtonObj button = voice.candidates.get(index).button;
                            if (index > 0) {
                                question = question + " " + getString(R.string.voice_or);
                            }
                            question = question + " " + button.name + " " + voice.typeName(typeNames, button);
                            String line = String.format("%d: %s %s", index, button.getUid(), button.name);
                            logMessage("Voice: " + line);
                        }
                        if (voice.pendingWords == null) {
                            voice.pendingWords = words;
                        }
                        // Starts the 5-second window for the answer.
                        voice.lastQuestionTime = DateUtils.now();
                        voice.speak(question);
                    } else {
                        // One candidate runs directly; none gives the not-found phrase, and in
                        // both cases the pending state is cleared. With no home selected nothing
                        // is scored, so the not-found phrase is spoken.
                        if (voice.candidates.size() == 1) {
                            ButtonObj button = voice.candidates.get(0).button;
                            String line = String.format("%d: %s %s", 0, button.getUid(), button.name);
                            logMessage("Voice: " + line);
                            voice.execute(this, button, words, voice.pendingWords);
                        } else {
                            voice.speak(getString(R.string.voice_not_found_object));
                        }
                        voice.candidates.clear();
                        voice.pendingWords = null;
                    }
                }
                // The log shows only the first recognized phrase.
                logMessage = "Load service: " + result.get(0);
            } else {
                logMessage = "RESULT_SPEECH: resultCode = " + resultCode;
            }
            logMessage(logMessage);
        }
    }

    /**
     * Startup loader run from onStart. In the background it loads preferences, restarts the
     * service, loads homes and makes the backup, posting a status string id to the splash screen
     * at each stage. On the UI thread it then applies the toolbar setting and opens the start
     * screen.
     */
    private class LoadDataTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... params) {
            publishProgress(R.string.loading_preferences);
            loadPreferences();
            applyTheme();
            publishProgress(R.string.starting_service);
            restartService();
            publishProgress(R.string.loading_data);
            loadHomes();

            // backup home
            AppSelection.getInstance();
            String currentHourBackupUid = AppSettings.lastBackupDateTime;
            if (homeList != null) {
                // A backup runs when none is recorded or more than 24 whole hours have passed
                // since the recorded day. The division truncates: 24 h 59 min gives 24 and no
                // backup, while 25 h gives 25 and a backup.
                if (currentHourBackupUid == null || DateUtils.millisSince(DateUtils.parseDate(currentHourBackupUid)) / 1000L / 60L / 60L > 24L) {
                    // Only the day is kept, in yyyy-MM-dd form; savePreferences persists it.
                    AppSettings.lastBackupDateTime = DateUtils.formatWithPattern(DateUtils.now(), "yyyy-MM-dd");
                    // Holding the lock keeps saveHomes and loadHomes, which take the same lock,
                    // from changing the list while it is written out.
                    dataLock.lock();
                    try {
                        for (int index = 0; index < homeList.size(); index++) {
                            backupHome((Home) homeList.get(index));
                        }
                    } finally {
                        dataLock.unlock();
                    }
                }
            }
            return "OK";
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != null) {
                // Only the splash screen shows progress; the value is a string resource id.
                if (currentFragment instanceof SplashScreenFragment && values != null && values.length > 0) {
                    ((SplashScreenFragment) currentFragment).statusText.setText(StringUtils.getStringOrEmpty(MainActivity.this, values[0]));
                }
            }
        }

        @Override
        public void onPostExecute(String result) {
            logMessage("LoadTask - " + result);
            // apply preferences changes
            toolbar.setVisibility(ViewUtils.toVisibility(AppSelection.getInstance().settings.toolbarVisible));
            // run fragment
            navigateToStartDestination();
            // No sync here; the first service connection after onStart does the sync.
            refreshMenu(false);
        }
    }

    /**
     * Runs the service command named by the first parameter off the UI thread, then reports the
     * service state. A blank name returns ERROR! and an unknown name does nothing; both still
     * reach onPostExecute.
     */
    private class CommandTask extends AsyncTask<String, Integer, String> {
        @Override
        public String doInBackground(String... params) {
            if (StringUtils.isBlank(params[0])) return "ERROR!";
            String state = params[0];
            switch (state) {
                case "COMMAND_UPDATE_DATA":
                    // The menu is refreshed on the UI thread.
                    runOnUiThread(() -> refreshMenu(true));
                    break;
                case "COMMAND_RESTART":
                    // Saving first makes the restarted service load the current data.
                    saveHomes();
                    stopGlobusService();
                    ViewUtils.sleepSeconds(1);
                    restartService();
                    break;
                case "COMMAND_STOP":
                    stopGlobusService();
                    break;
                case "COMMAND_BIND":
                    connectService();
                    break;
                case "COMMAND_START":
                    saveHomes();
                    restartService();
                    break;
                case "COMMAND_UN_BIND":
                    unbindServiceConnection();
                    break;
            }
            return "OK";
        }

        @Override
        public void onPostExecute(String result) {
            reportServiceStatus();
        }
    }

    /**
     * Sends one GET request on a background thread. Back on the UI thread, it applies the response
     * to tech objects whose request has the same name.
     */
    public class HttpRequestTask extends AsyncTask<HttpRequest, Integer, HttpRequest> {
        /**
         * Last failure of this task; once set, the returned request carries it.
         */
        public Exception error = null;

        public HttpRequestTask(Context context) {
        }

        @Override
        public HttpRequest doInBackground(HttpRequest... params) {
            // A new HttpRequest is built from the given one, and it receives the response or the
            // error.
            HttpRequest request = new HttpRequest(params[0]);
            InputStream inputStream = null;
            HttpURLConnection urlConnection = null;
            try {
                logMessage("Send http: " + params[0].name + ": " + params[0].url);
                try {
                    urlConnection = openConnection(params[0].url);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.error = e;
                    urlConnection = null;
                }
                // A blank URL makes openConnection return null, and any status other than 200 also
                // ends in the generic error, so the response stays unset.
                if (urlConnection != null && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Reading data
                    inputStream = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder resultStringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are joined without line breaks.
                        resultStringBuilder.append(line);
                    }
                    String resultString = resultStringBuilder.toString();
                    request.response = resultString;
                    request.responseTime = DateUtils.now();
                    logMessage("http result: " + request.name + ": " + request.response);
                } else {
                    this.error = new Exception(String.format("error: %s", params[0].url));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.error = e;
            } catch (IOException e) {
                e.printStackTrace();
                this.error = e;
            } catch (Exception e) {
                e.printStackTrace();
                this.error = e;
            } finally {
                // The stream and the connection are always released, whether reading succeeded or
                // not.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConnection != null) urlConnection.disconnect();
            }
            // On failure the response time is still set, together with the error.
            if (this.error != null) {
                Log.d(LOG_TAG, "error: " + request.name + ": " + this.error.getMessage());
                request.error = this.error;
                request.responseTime = DateUtils.now();
            }
            return request;
        }

        @Override
        public void onPostExecute(HttpRequest result) {
            // properties refreshing
            Home home = currentHouse;
            // Matching is by request name. Each matching object applies the result, and every
            // virtual button, plus every button whose home object is for the result's uid,
            // refreshes.
            if (home != null && result != null) {
                for (int hIndex = 0; hIndex < home.techObjs.size(); hIndex++) {
                    EvveLix obj = home.techObjs.get(hIndex);
                    HomeFormEvent objRequest = obj.request;
                    if (objRequest != null &&
                            objRequest instanceof HttpRequest &&
                            StringUtils.equalsNullSafe(objRequest.name, result.name)) {
                        obj.applyResponse(result);
                        String uid = result.uid;
                        ListIterator listIterator = home.buttonObjs.listIterator();
                        while (listIterator.hasNext()) {
                            ButtonObj button = (ButtonObj) listIterator.next();
                            if (button instanceof VirtualButtonObj || (button.getHomeObject() != null && button.getHomeObject().isFor(uid))) {
                                button.refresh(uid);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        /**
         * Opens a GET connection with 5-second connect and read timeouts, or returns null for a
         * blank URL. Malformed URLs and network failures throw to the caller.
         */
        public HttpURLConnection openConnection(String urlLink) throws IOException {
            if (StringUtils.isNotBlank(urlLink)) {
                URL url = new URL(urlLink);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                int timeoutConnection = 5000;
                connection.setConnectTimeout(timeoutConnection);

                int timeoutSocket = 5000;
                connection.setReadTimeout(timeoutSocket);
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
                return connection;
            }
            return null;
        }
    }

    /**
     * Writes one home to external storage as home_backup_<uid>.xml. A null file or any exception
     * logs the create-file error; success logs the full path.
     */
    public final void backupHome(Home h) {
        String fileName = String.format("home_backup_%s.xml", h.getUid());
        String msg;
        try {
            File file = ExternalStorageUtils.saveDataToSd(this, fileName, h, HomeList.class.getName());
            if (file != null) {
                msg = "Backup: OK: " + file.getAbsolutePath() + " " + fileName;
            } else {
                msg = "Backup: " + StringUtils.getStringOrEmpty(this, R.string.error_create_file) + ": " + fileName;
            }
        } catch (Exception e) {
            msg = "Backup: " + StringUtils.getStringOrEmpty(this, R.string.error_create_file) + ": " + fileName;
        }
        logMessage(msg);
    }

    /**
     * Forwards an HTTP request and its header to the bound service; without a connection only a
     * log line results.
     */
    @Override
    public void requestMessage(String http, String header) {
        if (!isServiceConnected()) {
            logMessage(StringUtils.getStringOrEmpty(this, R.string.no_connect_to_service));
            return;
        }
        service.sendRequest(http, header);
    }

    /**
     * Only the home list screen receives file dialog results; for other screens they are dropped.
     */
    @Override
    public void onDialogResult(DialogFragment fragment, String message, String pathEnd, String currentPath, String filePath) {
        Fragment of = getCurrentFragment();
        if (of != null && of instanceof ListHomeFragment) {
            ((ListHomeFragment) of).onDialogResult(fragment, message, pathEnd, currentPath, filePath);
        }
    }

    /**
     * Builds the browser address. Content 1, 2 or 3 puts a fixed base in front of the url, and the
     * third also inserts the app language, e.g. help/en/intro.html; other or null content uses the
     * url as given. Orientation 0 hands the address to an external viewer; anything else opens the
     * in-app browser.
     */
    @Override
    public void onControllerChosen(String url, Integer content, Integer orientation) {
        String lang = getResources().getText(R.string.app_lang).toString();
        this.browserUrl = url;
        if (content != null) {
            switch (content) {
                case 1:
                    this.browserUrl = "https://vendor.example" + url;
                    break;
                case 2:
                    this.browserUrl = "https://portal.vendor.example/" + url;
                    break;
                case 3:
                    this.browserUrl = "https://portal.vendor.example/help/" + lang + "/" + url;
                    break;
            }
        }
        if (orientation != null && orientation.equals(0)) { // ExternalBrowser
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent);
        } else {
            // Posting defers the navigation until the current callback returns, and the finishing
            // check keeps it from navigating in a closing activity.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        Bundle args = new Bundle();
                        args.putString("path", browserUrl);
                        navController.navigate(R.id.nav_browswer, args, null);
                    }
                }
            });
        }
    }

    /**
     * On the camera screen, -1001 and -1002 switch to the next or previous camera. Elsewhere, any
     * non-negative id is a navigation action that receives the uid as PARAM_UID. Other
     * combinations do nothing.
     */
    @Override
    public void onNavigate(int actionId, String uid) {
        Fragment of = getCurrentFragment();
        ButtonObj buttonObj = null;
        if (of != null && of instanceof CamFragment) {
            Home home = this.currentHouse;
            User user = home.curUser;
            ArrayList hiddenCams = user != null ? user.objExcludes : null;

            if (-1001 == actionId) {
                // next camera after the current one
                ListIterator iterator = home.buttonObjs.listIterator();
                boolean currentFound = false;
                while (iterator.hasNext()) {
                    // Only camera buttons not excluded for the current user take part.
                    ButtonObj button = (ButtonObj) iterator.next();
                    if (!StringUtils.equalsNullSafe(button.className(), "VirtualCamButtonObj")
                            || hiddenCams != null && hiddenCams.contains(button.uid)) {
                        continue;
                    }
                    if (buttonObj == null) {
                        // The first camera is kept as a fallback, so the search wraps around. With
                        // cameras A, B, C and C current, the loop ends without a successor and A
                        // is shown; with A current, B is shown.
                        buttonObj = button;
                    }
                    if (currentFound) {
                        buttonObj = button;
                        break;
                    }
                    if (StringUtils.equalsNullSafe(button.uid, uid)) {
                        currentFound = true;
                    }
                }
            } else if (-1002 == actionId) {
                // previous camera before the current one
                ListIterator iterator = home.buttonObjs.listIterator();
                while (iterator.hasNext()) {
                    ButtonObj button = (ButtonObj) iterator.next();
                    if (!StringUtils.equalsNullSafe(button.className(), "VirtualCamButtonObj")
                            || hiddenCams != null && hiddenCams.contains(button.uid)) {
                        continue;
                    }
                    // Stops at the current camera with the one before it in buttonObj. If the
                    // current camera is first or not found, the loop runs to the end and picks the
                    // last camera: with A, B, C and A current, C is shown.
                    if (buttonObj != null && StringUtils.equalsNullSafe(button.uid, uid)) {
                        break;
                    }
                    buttonObj = button;
                }
            }

            // Switching only changes the camera key and redraws; no navigation happens.
            if (buttonObj != null) {
                CamFragment fragment = (CamFragment) of;
                fragment.cameraKey = buttonObj.uid;
                fragment.webView.stopLoading();
                fragment.updateCameraDisplay();
                fragment.updateSettingsVisibility();
            }
        } else if (actionId >= 0) {
            Bundle data = new Bundle();
            data.putString("PARAM_UID", uid);
            navController.navigate(actionId, data, null);
        }
    }

    /**
     * Back first closes an inner mode of the current screen: browser history, edit mode, object
     * filter, details panel, program selection, graph settings or camera view. The default back
     * navigation runs only when none is open.
     */
    @Override
    public void onBackPressed() {
        Fragment fgr = getCurrentFragment();
        if (fgr != null) {
            boolean handled = true;
            if (fgr instanceof BrowserFragment) {
                BrowserFragment f = (BrowserFragment) fgr;
                if (f.webView.canGoBack()) {
                    f.webView.goBack();
                } else {
                    handled = false;
                }
            } else if (fgr instanceof ListHomeFragment) {
                ListHomeFragment f = (ListHomeFragment) fgr;
                if (f.isEditMode()) {
                    f.toggleEditMode();
                } else {
                    handled = false;
                }
            } else if (fgr instanceof HomeFragment) {
                HomeFragment f = (HomeFragment) fgr;
                if (f.isEditMode()) {
                    f.closeEditMode();
                } else {
                    handled = false;
                }
            } else if (fgr instanceof HomeObjFragment) {
                HomeObjFragment f = (HomeObjFragment) fgr;
                if (f.filterActive) {
                    f.filterActive = !f.filterActive;
                    if (!f.filterActive) {
                        f.selectedHomeObj = null;
                        f.selectedUid = null;
                    }
                    f.refreshList();
                } else {
                    handled = false;
                }
            } else if (fgr instanceof EvveLixFragment) {
                EvveLixFragment f = (EvveLixFragment) fgr;
                if (f.detailsVisible) {
                    f.detailsVisible = !f.detailsVisible;
                    if (!f.detailsVisible) {
                        f.selectedUid = null;
                    }
                    f.refreshEvveLixList();
                } else {
                    handled = false;
                }
            } else if (fgr instanceof ProgramFragment) {
                ProgramFragment f = (ProgramFragment) fgr;
                if (f.selectionMode) {
                    f.selectionMode = false;
                    f.selectedId = null;
                    f.selectedObject = null;
                    f.refreshProgramList();
                    f.updateSettingsPanel();
                } else {
                    handled = false;
                }
            } else if (fgr instanceof GraphicFragment) {
                GraphicFragment f = (GraphicFragment) fgr;
                if (f.panelVisible) {
                    f.panelVisible = false;
                    f.graphicContainer.setVisibility(View.VISIBLE);
                    f.selectedKey = null;
                    f.selectedObject = null;
                    f.buildRegionList();
                    f.updateSettingsPanel();
                } else {
                    handled = false;
                }
            } else if (fgr instanceof CamFragment) {
                CamFragment f = (CamFragment) fgr;
                if (f.cameraVisible) {
                    f.cameraVisible = !f.cameraVisible;
                    f.updateCameraDisplay();
                    f.updateSettingsVisibility();
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
            if (handled) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Persists the settings. The current home uid and screen name are refreshed only when a home
     * is selected; with none, the last stored values stay. commit writes synchronously, so the
     * values are on disk before onStop continues.
     */
    public void savePreferences() {
        AppSelection gp = AppSelection.getInstance();
        if (currentHouse != null) {
            gp.settings.currentHouseUid = currentHouse.uid;
            gp.settings.currentFragmentName = "" + getCurrentFragmentName();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppSettings settings = gp.settings;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CUR_HOUSE_UID", settings.currentHouseUid);
        editor.putString("CUR_FRAGMENT_NAME", settings.currentFragmentName);
        editor.putBoolean("TOOLBAR_SHOW", settings.toolbarVisible);
        editor.putString("PUSH_SEND", settings.pushSendInterval);
        editor.putBoolean("PUSH_SEND_VIBR", settings.pushVibrationEnabled);
        editor.putString("THEME", settings.theme);
        editor.putString("PATH_END_OPEN", settings.pathEndOpen);
        editor.putString("CHARSET_OPEN", settings.openCharset);
        // The backup day is a static field, shared by every instance, but it is saved with the
        // per-instance settings.
        editor.putString("LIST_CONTROLLER_BACKUP_DATE_TIME", AppSettings.lastBackupDateTime);
        editor.putBoolean("PREF_SERVICE_IN_BACKGROUND", settings.serviceInBackground);
        editor.putInt("SEND_QOS", settings.sendQos);
        editor.commit();
        logger.add("Preferences saved");
        refreshCurrentFragment();
    }

    /**
     * Forwards a delete confirmation to the current screen; screens not listed ignore it.
     */
    @Override
    public void onDeleteConfirmed(DialogFragment sender) {
        Log.d(LOG_TAG, "OK!");
        Fragment of = getCurrentFragment();
        if (of != null) {
            if (of instanceof ControllerFragment) {
                ((ControllerFragment) of).onDeleteConfirmed(sender);
            }
            if (of instanceof EvveLixFragment) {
                ((EvveLixFragment) of).onDeleteConfirmed(sender);
            }
            if (of instanceof HomeObjFragment) {
                ((HomeObjFragment) of).onDeleteConfirmed(sender);
            }
            if (of instanceof HomeFragment) {
                ((HomeFragment) of).onDeleteConfirmed(sender);
            }
            if (of instanceof ListHomeFragment) {
                ((ListHomeFragment) of).onDeleteConfirmed(sender);
            }
            if (of instanceof FiltersFragment) {
                ((FiltersFragment) of).onDeleteConfirmed(sender);
            }
            if (of instanceof ProgramFragment) {
                ((ProgramFragment) of).onDeleteConfirmed(sender);
            }
            if (of instanceof GraphicFragment) {
                ((GraphicFragment) of).onDeleteConfirmed(sender);
            }
        }
    }

    @Override
    public void onDialogDismissed(DialogFragment sender) {
    }

    /**
     * Only the log line has an effect.
     */
    @Override
    public void onDialogCancelled(DialogFragment sender) {
        Log.d(LOG_TAG, "Cancel!");
        Fragment of = getCurrentFragment();
        if (of != null) {
            if (of instanceof ControllerFragment) {
            }
            if (of instanceof EvveLixFragment) {
            }
            if (of instanceof HomeObjFragment) {
            }
            if (of instanceof HomeFragment) {
            }
            if (of instanceof ListHomeFragment) {
            }
            if (of instanceof FiltersFragment) {
            }
            if (of instanceof ProgramFragment) {
            }
            if (of instanceof GraphicFragment) {
            }
        }
    }

    /**
     * Inflates the toolbar menu and attaches a handler to each item; each handler acts on the
     * current screen by its type. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // newButton
        menu.findItem(R.id.action_item_new).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            // On the home screen this toggles the image filter, which is allowed only for users
            // with the settings right and forced off for others. If edit mode is on with the image
            // filter group active, edit mode is left and the view redrawn. On the home list it
            // toggles edit mode.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity activity = MainActivity.this;
                Fragment currentFragment = activity.getCurrentFragment();
                if (currentFragment != null) {
                    // Home
                    if (currentFragment instanceof HomeFragment) {
                        HomeFragment f = (HomeFragment) currentFragment;
                        // tunnel via activity
                        Home h = ((MainActivity) f.getActivity()).currentHouse;
                        boolean permission = (h.curUser != null && h.curUser.isUserSetting());
                        // filters
                        if (permission) {
                            f.imageFilterActive = !f.imageFilterActive;
                        } else {
                            f.imageFilterActive = false;
                        }
                        if (f.isEditMode()) {
                            if (h.curFilterGroup.brief.equals("FILTER_GROUP0_IMAGE")) {
                                f.setEditMode(false);
                            }
                            // redraw
                            f.redraw();
                        }
                        // show status
                        f.showFilterStatus();
                    }
                    // list home
                    if (currentFragment instanceof ListHomeFragment) {
                        ListHomeFragment f = (ListHomeFragment) currentFragment;
                        f.toggleEditMode();
                    }
                }
                return true;
            }
        });
        // settings
        menu.findItem(R.id.action_item_setting).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            // Toggles the settings or detail mode of the current screen; closing a mode also
            // clears its selection.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity activity = MainActivity.this;
                Fragment currentFragment = activity.getCurrentFragment();
                if (currentFragment != null) {
                    // Controller
                    if (currentFragment instanceof ControllerFragment) {
                        ControllerFragment f = (ControllerFragment) currentFragment;
                    }
                    // EvveLix
                    if (currentFragment instanceof EvveLixFragment) {
                        EvveLixFragment f = (EvveLixFragment) currentFragment;
                        f.detailsVisible = !f.detailsVisible;
                        if (!f.detailsVisible) f.selectedUid = null;
                        f.refreshEvveLixList();
                    }
                    // HomeObj
                    if (currentFragment instanceof HomeObjFragment) {
                        HomeObjFragment f = (HomeObjFragment) currentFragment;
                        f.filterActive = !f.filterActive;
                        if (!f.filterActive) {
                            f.selectedHomeObj = null;
                            f.selectedUid = null;
                        }
                        f.refreshList();
                    }
                    // Home
                    if (currentFragment instanceof HomeFragment) {
                        HomeFragment f = (HomeFragment) currentFragment;
                        // tunnel via activity
                        Home h = ((MainActivity) f.getActivity()).currentHouse;
                        boolean permission = (h.curUser != null && h.curUser.isUserSetting());
                        if (permission) {
                            // Without the settings right, edit mode is forced off and an error
                            // toast is shown.
                            f.setEditMode(!f.isEditMode());
                        } else {
                            f.setEditMode(false);
                            String text = StringUtils.getStringOrEmpty(f.getContext(), R.string.error_right_user);
                            Toast toast = Toast.makeText(f.getContext(), text, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        // Leaving edit mode shows the save-on-service message and redraws.
                        // Entering it with the image filter group active turns the image filter
                        // off.
                        if (!f.isEditMode()) {
                            String message = f.getContext().getString(R.string.save_dada_on_service);
                            f.showMessage(message);
                            f.redraw();
                        } else {
                            if (h.curFilterGroup.brief.equals("FILTER_GROUP0_IMAGE")) {
                                f.imageFilterActive = false;
                            }
                        }
                        // show status
                        f.showEditStatus();
                    }
                    // list home
                    if (currentFragment instanceof ListHomeFragment) {
                        ListHomeFragment f = (ListHomeFragment) currentFragment;
                        f.toggleEditMode();
                    }
                    // Filters
                    if (currentFragment instanceof FiltersFragment) {
                        FiltersFragment f = (FiltersFragment) currentFragment;
                    }
                    // ProgramFragment
                    if (currentFragment instanceof ProgramFragment) {
                        ProgramFragment f = (ProgramFragment) currentFragment;
                        f.selectionMode = !f.selectionMode;
                        if (!f.selectionMode) {
                            f.selectedId = null;
                            f.selectedObject = null;
                        }
                        f.refreshProgramList();
                        f.updateSettingsPanel();
                    }
                    // GraphicFragment
                    if (currentFragment instanceof GraphicFragment) {
                        GraphicFragment f = (GraphicFragment) currentFragment;
                        // The graph and the settings panel are shown alternately.
                        f.panelVisible = !f.panelVisible;
                        if (!f.panelVisible) {
                            f.selectedKey = null;
                            f.selectedObject = null;
                            f.graphicContainer.setVisibility(View.VISIBLE);
                        } else {
                            f.graphicContainer.setVisibility(View.GONE);
                        }
                        // redraw
                        f.buildRegionList();
                        f.updateSettingsPanel();
                    }
                    // CamFragment
                    if (currentFragment instanceof CamFragment) {
                        CamFragment f = (CamFragment) currentFragment;
                        f.cameraVisible = !f.cameraVisible;
                        f.updateCameraDisplay();
                        f.updateSettingsVisibility();
                    }
                }
                return true;
            }
        });
        // view log
        menu.findItem(R.id.action_item_log).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            // On the home screen this toggles the log, and showing it also ends edit mode. Other
            // screens get a toast.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity act = MainActivity.this;
                Fragment fgr = act.getCurrentFragment();
                if (fgr != null) {
                    if (fgr instanceof HomeFragment) {
                        HomeFragment f = (HomeFragment) fgr;
                        boolean show = f.logScroll != null && (f.logScroll.getVisibility() == View.VISIBLE);
                        if (show) {
                            f.logScroll.setVisibility(View.GONE);
                        } else {
                            f.logScroll.setVisibility(View.VISIBLE);
                            if (f.isEditMode()) {
                                f.redraw();
                                f.setEditMode(false);
                                f.showEditStatus();
                            }
                        }
                    } else {
                        ViewUtils.showToast(act, "The log is available in the main window", true);
                    }
                }
                return true;
            }
        });
        // refresh
        menu.findItem(R.id.action_refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            // A manual refresh always requests a controller sync.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                MainActivity act = MainActivity.this;
                ViewUtils.showToast(act, act.getString(R.string.update_inprocess_text), true);
                refreshMenu(true);
                return true;
            }
        });
        // save
        menu.findItem(R.id.action_save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveHomes();
                return true;
            }
        });
        // SPEECH RECOGNITION
        menuItemSpeech = menu.findItem(R.id.action_recognizer);
        // Starts the recognizer activity; its answer is handled in onActivityResult.
        menuItemSpeech.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startVoiceRecognition(MainActivity.this);
                return true;
            }
        });
        // Return
        return true;
    }
}
