/*
 * Robolectric UI tests that drive the app through AppHost. Before each test, the template home is
 * opened as its admin. Each test then moves between screens through drawer items, toolbar actions
 * or the navigation controller, acts on views, and checks the home's model, the service, the
 * controller's replies or the views' geometry. AppHost.waitWhile holds a test until its condition
 * turns false. The test on saving starts a second AppHost to read back what was stored.
 */
package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.buttons.ButtonObj;
import app.callbacks.ControllerDialogListener;
import app.callbacks.HomeObjCallback;
import app.evvelix.EvveLix;
import app.homeobj.HomeObject;
import app.user.UserPasswordView;
import app.widgets.EvveLixItemView;
import app.widgets.FilterView;
import app.widgets.ItemView;
import app.widgets.TopicRowView;
import controller.ControllerConfig;
import controller.MqttTopic;
import home.Home;
import ui.filter.FilterGroup;

/**
 * The admin screens (controllers, tech objects, home objects, service, browser) of the template
 * home, opened from the drawer by its admin.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminScreensTest {
    private AppHost host;
    private Home home;

    @Before
    public void openHome() throws Exception {
        // A new host and home for every test, so no test sees another's edits.
        host = new AppHost();
        host.openHomeScreen("Админ");
        home = host.activity.currentHouse;
    }

    /**
     * Performs the drawer item, then waits until a screen exists and the navigation controller is
     * at that destination, so callers can read host.screen() straight away.
     */
    private void open(int destination) throws InterruptedException {
        host.activity.navigationView.getMenu().performIdentifierAction(destination, 0);
        AppHost.waitWhile(() -> host.screen() == null || host.activity.navController.getCurrentDestination().getId() != destination);
    }

    @Test
    public void controllerIsAddedAndItsDeletionUnlinksItsTechObjects() throws Exception {
        open(R.id.nav_controller);
        host.ownView(R.id.ibAdd).performClick();
        AppHost.waitWhile(() -> false);
        // After the add there are two controllers; one delete later leaves one.
        assertEquals(2, home.controllers.size());

        ControllerConfig first = (ControllerConfig) home.controllers.get(0);
        host.views(ControllerDialogListener.class).get(0).onDelete(first.uid);
        AppHost.confirm();
        assertEquals(1, home.controllers.size());
        // Deleting the first controller, after confirming, leaves the first tech object with no
        // controller.
        assertNull(((EvveLix) home.techObjs.get(0)).controller);
    }

    // Whether the view is laid out whole within the screen's width, and a button's picture whole within the button.
    private boolean showsWhole(View view) {
        int[] at = new int[2];
        // at receives the view's x and y on screen; only x is checked, against 0 and the display
        // width in pixels.
        view.getLocationOnScreen(at);
        RectF image = new RectF(0, 0, 0, 0);
        // For an image view, the drawable's bounds are mapped through the image matrix to where
        // the picture is drawn; any other view keeps the empty rectangle, which passes the picture
        // test.
        if (view instanceof ImageView) {
            image.set(((ImageView) view).getDrawable().getBounds());
            ((ImageView) view).getImageMatrix().mapRect(image);
        }
        // The picture must start at or after 0 and end within the width less both paddings; for
        // example, width 144 with 24 padding on each side allows a right edge up to 96.
        return view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= host.activity.getResources().getDisplayMetrics().widthPixels
                && image.left >= 0 && image.right <= view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    /**
     * NATIVE mode gives real layout and text measures, and the qualifiers fix a 360 by 640 dp
     * screen at xxhdpi, which is 1080 px wide at density 3.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rowsAndButtonsOfTheScreensLieOnAPhonesScreen() throws Exception {
        // The users' tiles, back on the users list, before the admin comes in again.
        host.activity.onBackPressed();
        AppHost.waitWhile(() -> !(host.screen() instanceof ListUserFragment));
        for (UserPasswordView user : host.views(UserPasswordView.class))
            assertTrue(showsWhole(user));
        // Logging in again with the first user tile leads back to the home screen.
        host.views(UserPasswordView.class).get(0).loginButton.performClick();
        AppHost.waitWhile(() -> !(host.screen() instanceof HomeFragment));
        // The filters, controllers and tech objects screens each need at least one row, and every
        // row must fit.
        for (int destination : new int[]{R.id.nav_filters, R.id.nav_controller, R.id.nav_evvelix}) {
            open(destination);
            List<ItemView> rows = host.views(ItemView.class);
            assertFalse(rows.isEmpty());
            for (ItemView row : rows)
                assertTrue(showsWhole(row));
        }
        // The last button of the tech object's details, of the service screen and of the homes' edit panel.
        host.views(EvveLixItemView.class).get(0).backgroundButton.performClick();
        AppHost.waitWhile(() -> false);
        assertTrue(showsWhole(host.ownView(R.id.ibMapPropertyHelp)));
        // Navigates directly, not through the drawer, and then waits for the service screen.
        host.activity.navController.navigate(R.id.nav_service);
        AppHost.waitWhile(() -> !(host.screen() instanceof ServiceFragment));
        assertTrue(showsWhole(host.ownView(R.id.ibRestart)));
        open(R.id.nav_list_home);
        ((ListHomeFragment) host.screen()).toggleEditMode();
        // Edit mode is on here, so the first home's button opens its edit panel; edit mode is
        // turned off again after the check.
        host.views(home.HomeButtonView.class).get(0).button.performClick();
        AppHost.waitWhile(() -> false);
        assertTrue(showsWhole(host.ownView(R.id.ibMapPropertyHelp)));
        ((ListHomeFragment) host.screen()).toggleEditMode();
        // The filters screen's add buttons, one for each group.
        open(R.id.nav_filters);
        for (int add : new int[]{R.id.ibAdd0, R.id.ibAdd1, R.id.ibAdd2})
            assertTrue(showsWhole(host.ownView(add)));
        // The home screen's edit panel with a tile selected: a long filter name on one line, each word on a button whole.
        renameFilter("LIGHT", "Автоматика");
        open(R.id.nav_home);
        // The settings action turns on the home screen's edit mode, where tapping a tile selects
        // it.
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_item_setting, 0);
        host.tile("Свет").mainButton.performClick();
        HomeFragment screen = (HomeFragment) host.screen();
        // The second spinner has a selected view once the panel has bound the tapped tile.
        AppHost.waitWhile(() -> screen.filterSpinners[1].getSelectedView() == null);
        // Each spinner shows the filter's name on a single line, however long the name is.
        for (Spinner filter : screen.filterSpinners)
            assertEquals(1, ((TextView) filter.getSelectedView().findViewById(R.id.tvName)).getLineCount());
        for (int button : new int[]{R.id.btnNameColor, R.id.btnDelete, R.id.btnSave}) {
            TextView text = (TextView) host.ownView(button);
            Layout lines = text.getLayout();
            assertTrue(showsWhole(text));
            // Every wrapped line must begin right after a whitespace character, so words are never
            // split; for example, a line starting at index 5 needs character 4 to be whitespace.
            for (int line = 1; line < lines.getLineCount(); line++)
                assertTrue(Character.isWhitespace(text.getText().charAt(lines.getLineStart(line) - 1)));
        }
    }

    // As a user on the filters screen: types a name into the row of the filter with that brief.
    private void renameFilter(String brief, String name) {
        // Rows are matched by their filter group's brief, not by the name shown, so renaming never
        // loses the row; if no brief matches, nothing changes.
        for (FilterView row : host.views(FilterView.class))
            if (brief.equals(row.filterGroup.brief))
                ((EditText) row.findViewById(R.id.etName)).setText(name);
    }

    // The position of the named filter in the home screen's first bar, once the bar is filled; -1 if absent.
    private int inFirstBar(HomeFragment screen, String name) throws InterruptedException {
        // Waits for the first bar's adapter to fill, then looks up names in its filteredGroups by
        // position.
        AppHost.waitWhile(() -> screen.group1Adapter.getCount() == 0);
        for (int i = 0; i < screen.group1Adapter.getCount(); i++)
            if (name.equals(screen.group1Adapter.filteredGroups.get(i).name)) return i;
        return -1;
    }

    @Test
    public void filterRenamedOnTheFiltersScreenShowsOnTheHomeBar() throws Exception {
        open(R.id.nav_filters);
        renameFilter("LIGHT", "Лампы");
        open(R.id.nav_home);
        // The renamed filter may appear at any position in the first bar.
        assertTrue(inFirstBar((HomeFragment) host.screen(), "Лампы") >= 0);
    }

    @Test
    public void filterAddedOnTheFiltersScreenIsGivenToATileInEditMode() throws Exception {
        open(R.id.nav_filters);
        // ibAdd1 adds a filter whose row carries the brief "New", which is how it is found and
        // named.
        host.ownView(R.id.ibAdd1).performClick();
        renameFilter("New", "Веранда");
        open(R.id.nav_home);
        HomeFragment screen = (HomeFragment) host.screen();
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_item_setting, 0);
        // The second spinner, kept as state, shows the selected tile's filter.
        Spinner state = screen.filterSpinners[1];
        // A tile in no group shows the first filter, and selecting it gives it none.
        host.tile("Программа").mainButton.performClick();
        AppHost.waitWhile(() -> state.getCount() == 0);
        assertNull(((ButtonObj) screen.selectedObj).filterGroupState);
        host.tile("Свет").mainButton.performClick();
        AppHost.waitWhile(() -> state.getCount() == 0);
        // Before the change, the light tile shows its own filter "Свет".
        assertEquals("Свет", ((FilterGroup) state.getSelectedItem()).name);
        // Selecting the new filter by its name in the spinner gives the tile that filter.
        for (int i = 0; i < state.getCount(); i++)
            if ("Веранда".equals(((FilterGroup) state.getItemAtPosition(i)).name)) state.setSelection(i);
        // The bar lists it; choosing it shows that tile and hides one of another group.
        screen.group1Adapter.onItemClick(inFirstBar(screen, "Веранда"));
        assertTrue(host.tile("Свет") != null);
        assertNull(host.tile("Розетка"));
        // Saving stores the change; a new AppHost then loads the home again, and its first tile
        // must still be "Свет" with the new filter.
        host.ownView(R.id.btnSave).performClick();

        Home restarted = new AppHost().activity.currentHouse;
        ButtonObj light = (ButtonObj) restarted.buttonObjs.get(0);
        assertEquals("Свет", light.name);
        assertEquals("Веранда", light.filterGroupState.name);
    }

    @Test
    public void pushIntervalChangedInTheSettingsReachesTheService() throws Exception {
        open(R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) host.screen();
        ((EditTextPreference) settings.findPreference("PUSH_SEND")).setText("45");
        open(R.id.nav_home);
        // By the time the home screen is open, the service holds the 45-second interval set on
        // PUSH_SEND.
        assertEquals(45, host.service.intervalSec);
    }

    @Test
    public void mqttIsChosenInAControllersProtocolSpinnerAndATopicIsTypedIn() throws Exception {
        open(R.id.nav_controller);
        ControllerDialogListener row = host.views(ControllerDialogListener.class).get(0);
        ((Spinner) row.findViewById(R.id.sProtocol)).setSelection(1);
        AppHost.waitWhile(() -> false);
        ControllerConfig controller = (ControllerConfig) home.controllers.get(0);
        // Position 1 of the protocol spinner is MQTT, and choosing it shows the MQTT panel.
        assertEquals("MQTT", controller.protocol);
        assertTrue(row.findViewById(R.id.rlMqtt).isShown());

        // A topic is added, then typed into key by key and finished with the keyboard's done action.
        ((EditText) row.findViewById(R.id.etMqttTopicAdd)).setText("dom/#");
        row.findViewById(R.id.ibAdd).performClick();
        AppHost.waitWhile(() -> false);
        String name = controller.name;
        // x and y are typed at the end of the first topic's field; the done action leaves
        // "dom/#xy" in the model, while the controller's name stays the same.
        EditText topic = type(0, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y);
        topic.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("dom/#xy", controller.topics.get(0).topic);
        assertEquals(name, controller.name);
    }

    // As a user: taps the field of the topic row at index, at the end of its text, and types keys.
    private EditText type(int row, int... keys) {
        // Focus plus a cursor at the end make the keys append; for example, "kot/#" followed by X
        // gives "kot/#x".
        EditText topic = host.views(TopicRowView.class).get(row).topicEdit;
        topic.requestFocus();
        topic.setSelection(topic.length());
        for (int key : keys) {
            // Each key is sent through the activity, as a down event and then an up event, so the
            // focused field receives it.
            host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        return topic;
    }

    @Test
    public void pendingTopicEditIsKeptWhenAnotherTopicIsTappedOrDeleted() throws Exception {
        // The controller is switched to MQTT with two topics in the model before the screen opens,
        // so the rows are built from them.
        ControllerConfig controller = (ControllerConfig) home.controllers.get(0);
        controller.protocol = "MQTT";
        controller.topics.add(new MqttTopic("kot/#"));
        controller.topics.add(new MqttTopic("dacha/+/temp"));
        open(R.id.nav_controller);
        AppHost.waitWhile(() -> false);
        // Typed into one topic, then into the other one's field, without the done action.
        type(0, KeyEvent.KEYCODE_X);
        EditText second = type(1, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_Z);
        // The keystrokes reach the model without the done action, and moving to the second field
        // keeps the first field's text.
        assertEquals("kot/#x", controller.topics.get(0).topic);
        assertEquals("dacha/+/tempyz", controller.topics.get(1).topic);
        assertEquals("dacha/+/tempyz", second.getText().toString());
        // With that edit pending, the first topic's delete.
        host.views(TopicRowView.class).get(0).getChildAt(1).performClick();
        AppHost.waitWhile(() -> false);
        // Only the first topic is removed; the second keeps its typed text.
        assertEquals(1, controller.topics.size());
        assertEquals("dacha/+/tempyz", controller.topics.get(0).topic);
        // The rows are rebuilt once: one row, with the kept edit.
        LinearLayout rows = host.views(ControllerDialogListener.class).get(0).topicContainer;
        assertEquals(1, rows.getChildCount());
        assertEquals("dacha/+/tempyz", ((TopicRowView) rows.getChildAt(0)).topicEdit.getText().toString());
    }

    @Test
    public void techObjectGetReachesTheControllerAndItsReplyIsLogged() throws Exception {
        // The controller setup "cmd=4:1" comes before the screen opens; the GET below reads back
        // "1".
        AppHost.controller("cmd=4:1");
        open(R.id.nav_evvelix);
        EvveLixItemView door = null;
        // The last row whose tech object has protocol type 4 is the one picked.
        for (EvveLixItemView view : host.views(EvveLixItemView.class))
            if ("4".equals(view.getEvveLix().protocolType)) door = view;
        door.backgroundButton.performClick();
        EvveLixFragment screen = (EvveLixFragment) host.screen();
        assertEquals("4", screen.selectedEvveLix.protocolType);
        screen.getView().findViewById(R.id.bExecuteGet).performClick();
        EvveLix tech = screen.selectedEvveLix;
        AppHost.waitWhile(() -> tech.getResponseText() == null);
        // The first GET's reply arrives as the response text "1".
        assertEquals("1", tech.getResponseText());

        // The history keeps the newest 31 requests: the oldest are dropped first.
        Object first = tech.requestHistory.get(0);
        // With 31 more GETs, 32 requests have been sent in all.
        for (int i = 0; i < 31; i++) screen.getView().findViewById(R.id.bExecuteGet).performClick();
        assertEquals(31, tech.requestHistory.size());
        assertFalse(tech.requestHistory.contains(first));
        // peek returns the latest request, so the newest sits at the head of the history.
        assertEquals(tech.request, tech.requestHistory.peek());
    }

    @Test
    public void homeObjectIsAddedAndDeletedAfterConfirming() throws Exception {
        open(R.id.nav_homeobj);
        HomeObjFragment screen = (HomeObjFragment) host.screen();
        int before = home.homeObjs.size();
        Spinner types = screen.typeSpinner;
        // The types spinner is filled in the background; position 1 is a kind that names new
        // objects "Светодиоды".
        AppHost.waitWhile(() -> types.getAdapter().getCount() == 0);
        types.setSelection(1);
        screen.getView().findViewById(R.id.btnAdd).performClick();
        assertEquals(before + 1, home.homeObjs.size());
        assertEquals("Светодиоды", screen.selectedHomeObj.name);

        // Renamed by typing in its row.
        String added = screen.selectedUid;
        // The added object's row is found by uid; its name field must be shown, and typing into it
        // renames the model object straight away.
        for (HomeObjCallback row : host.views(HomeObjCallback.class))
            if (added.equals(row.getUid())) {
                assertTrue(row.nameEdit.isShown());
                row.nameEdit.setText("Подсветка");
            }
        assertEquals("Подсветка", screen.selectedHomeObj.name);
        for (HomeObjCallback row : host.views(HomeObjCallback.class))
            if (added.equals(row.getUid())) row.deleteButton.performClick();
        // The delete takes effect only after confirming, which restores the count from before the
        // add.
        AppHost.confirm();
        assertEquals(before, home.homeObjs.size());
    }

    @Test
    public void homeObjectMadeAndLinkedOnTheScreenSwitchesItsPortFromItsTile() throws Exception {
        // The controller setup "cmd=9:0" comes first; port 9 reads "255.0" once the tile has
        // switched it.
        AppHost.controller("cmd=9:0");
        open(R.id.nav_homeobj);
        HomeObjFragment screen = (HomeObjFragment) host.screen();
        AppHost.waitWhile(() -> screen.typeSpinner.getAdapter().getCount() == 0);
        screen.typeSpinner.setSelection(2);
        screen.getView().findViewById(R.id.btnAdd).performClick();
        HomeObject socket = screen.selectedHomeObj;
        Spinner techObjs = screen.techLinkSpinner;
        AppHost.waitWhile(() -> techObjs.getAdapter().getCount() == 0);
        // The new object is linked to the tech object whose protocol type is 9, the last one if
        // several match.
        for (int i = 0; i < techObjs.getAdapter().getCount(); i++)
            if ("9".equals(((EvveLix) techObjs.getAdapter().getItem(i)).protocolType)) techObjs.setSelection(i);
        screen.getView().findViewById(R.id.ibAddTechLink).performClick();
        assertEquals("9", socket.techLinks.get(0).protocolType);

        // The tile for the object is made in code rather than through a screen.
        ButtonObj tile = home.buttonObjs.createObj("ButtonObj", false);
        tile.name = "Новая розетка";
        tile.homeObj = socket;
        home.buttonObjs.add(tile);
        open(R.id.nav_home);
        host.tile("Новая розетка").mainButton.performClick();
        // Tapping the tile reaches port 9, which then reports "255.0".
        AppHost.waitWhile(() -> !"255.0".equals(AppHost.port("9")));
        assertEquals("255.0", AppHost.port("9"));
    }

    @Test
    public void serviceScreenRequestGetsTheControllersReply() throws Exception {
        AppHost.controller("cmd=5:77");
        open(R.id.nav_controller);
        host.ownView(R.id.btnService).performClick();
        AppHost.waitWhile(() -> !(host.screen() instanceof ServiceFragment));
        // The tag "test" and the controller's 77 both appear in the log line once the reply has
        // come back.
        host.activity.requestMessage("http://127.0.0.1:8035/sec/?pt=5&cmd=get", "test");
        AppHost.waitWhile(() -> !host.activity.logger.toString().contains("http result service: test: 77"));
        assertTrue(host.activity.logger.toString().contains("http result service: test: 77"));
    }

    @Test
    public void controllerPageOpensInTheBrowser() throws Exception {
        // The browser screen must load exactly the URL it was given.
        host.activity.onControllerChosen("http://127.0.0.1:8035/sec/?pt=1&cmd=get", 0, 1);
        AppHost.waitWhile(() -> !(host.screen() instanceof BrowserFragment));
        BrowserFragment browser = (BrowserFragment) host.screen();
        assertEquals("http://127.0.0.1:8035/sec/?pt=1&cmd=get", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
