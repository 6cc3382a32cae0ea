/*
 * Tests the home screen through the user interface: each test resets some controller ports, starts
 * a new AppHost, logs in and then taps tiles, menu items or spinners. Results are checked in two
 * places, the port values read back from the controller and the tiles' texts or layout; the two
 * are tied together by waiting with AppHost.waitWhile and then asserting.
 */
package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.buttons.ButtonObj;
import app.evvelix.EvveLix;
import app.ui.button.ButtonView;
import app.ui.button.SunObjectButton;
import app.ui.button.VideoButton;
import app.user.User;
import home.Home;
import ui.filter.FilterGroup;

/**
 * The home screen of the template home, driven as a user would, against the stand-in controller.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private AppHost host;

    @Before
    public void openHome() throws Exception {
        // Ports 2, 3, 5 and 8 get known values before every test, so a value left by an earlier
        // test can't satisfy a later wait; port 3's 21.5 is the value the temperature tile is
        // expected to show.
        AppHost.controller("cmd=2:0");
        AppHost.controller("cmd=3:21.5");
        AppHost.controller("cmd=5:0");
        AppHost.controller("cmd=8:0");
        host = new AppHost();
        host.openHomeScreen("Админ");
    }

    /**
     * The assertion after the wait reports the tile's actual text if it never reached the expected
     * text.
     */
    private void waitForText(ButtonView tile, String text) throws InterruptedException {
        AppHost.waitWhile(() -> !text.equals(tile.statusText.getText().toString()));
        assertEquals(text, tile.statusText.getText().toString());
    }

    @Test
    public void commandTileSendsItsCommandAndShowsTheReply() throws Exception {
        ButtonView socket = host.tile("Розетка");
        socket.mainButton.performClick();
        // The command tile is expected to set port 2 to "255.0" and then show "Вкл" once the reply
        // comes back.
        AppHost.waitWhile(() -> !"255.0".equals(AppHost.port("2")));
        assertEquals("255.0", AppHost.port("2"));
        waitForText(host.tile("Розетка"), "Вкл");
    }

    @Test
    public void displayTileShowsTheValueAfterARefresh() throws Exception {
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        waitForText(host.tile("Температура"), "21.5 ℃");
    }

    @Test
    public void curtainsOpenCloseAndStop() throws Exception {
        ButtonView curtains = host.tile("Шторы");
        curtains.findViewById(R.id.ibtnOpen).performClick();
        // Open, stop and close are expected to leave port 5 at "255", "128" and "0" in that order;
        // each wait must finish before the next click, or the next value could be read too early.
        AppHost.waitWhile(() -> !"255".equals(AppHost.port("5")));
        assertEquals("255", AppHost.port("5"));
        curtains.findViewById(R.id.ibtnStop).performClick();
        AppHost.waitWhile(() -> !"128".equals(AppHost.port("5")));
        assertEquals(host.activity.getString(R.string.stop), curtains.statusText.getText().toString());
        curtains.findViewById(R.id.ibtnClose).performClick();
        AppHost.waitWhile(() -> !"0".equals(AppHost.port("5")));
        // Like open and stop, close names the tile as the request's source.
        EvveLix link = curtains.getButtonObj().getHomeObject().techLinks.get(0);
        assertEquals(curtains.getButtonObj().uid, link.request.source);
    }

    @Test
    public void remoteKeySendsItsCommand() throws Exception {
        host.tile("Телевизор").findViewById(R.id.ibVolPlus).performClick();
        AppHost.waitWhile(() -> !"VOL_PLUS".equals(AppHost.port("8")));
        assertEquals("VOL_PLUS", AppHost.port("8"));
    }

    @Test
    public void filterBarNarrowsTheTiles() throws Exception {
        HomeFragment screen = (HomeFragment) host.screen();
        // The filter groups load asynchronously, so the index search below would find nothing
        // before the adapter is filled.
        AppHost.waitWhile(() -> screen.group1Adapter.getCount() == 0);
        int all = host.views(ButtonView.class).size();
        int light = -1;
        for (int i = 0; i < screen.group1Adapter.getCount(); i++)
            if ("LIGHT".equals(screen.group1Adapter.filteredGroups.get(i).brief)) light = i;
        // Selecting the group whose brief is LIGHT should leave fewer tiles than the count taken
        // before the click.
        screen.group1Adapter.onItemClick(light);
        // Light tiles stay, as do tiles in no group; the others go.
        assertTrue(host.tile("Свет") != null && host.tile("Светодиоды") != null && host.tile("Программа") != null);
        assertNull(host.tile("Розетка"));
        assertTrue(host.views(ButtonView.class).size() < all);
    }

    @Test
    public void editModeSelectsATileAndSetsItsNameColour() throws Exception {
        // The settings menu action puts the home screen into edit mode, where tapping a tile
        // selects it instead of sending a command.
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_item_setting, 0);
        HomeFragment screen = (HomeFragment) host.screen();
        assertTrue(screen.isEditMode());
        host.tile("Свет").mainButton.performClick();
        assertEquals("Свет", screen.selectedObj.name);
        // The colour is ARGB 0xFFFF0000; the stored name colour "FF0000" keeps only the red, green
        // and blue parts, as uppercase hex.
        new app.callbacks.ColorPickerCallback(screen).onPicked(0, 0xFFFF0000);
        assertEquals("FF0000", screen.selectedObj.nameColor);
        // Back leaves edit mode and also clears the selection.
        host.activity.onBackPressed();
        assertTrue(!screen.isEditMode());
        assertNull(screen.selectedObj);
    }

    @Test
    public void tileGivenThePictureFormShowsOnThePictureOnceThatFormIsPicked() throws Exception {
        HomeFragment screen = (HomeFragment) host.screen();
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_item_setting, 0);
        host.tile("Свет").mainButton.performClick();
        Spinner tileForm = screen.filterSpinners[0];
        AppHost.waitWhile(() -> tileForm.getCount() == 0);
        // Giving the tile the picture form (index 1) removes it from the list form that is
        // currently shown, which the next wait checks.
        tileForm.setSelection(1);
        AppHost.waitWhile(() -> host.tile("Свет") != null);
        Spinner forms = screen.formSpinner;
        assertEquals("Список", ((FilterGroup) forms.getSelectedItem()).name);
        assertEquals("Картинка", ((FilterGroup) forms.getItemAtPosition(1)).name);
        // Switching the screen to the picture form brings the tile back inside centerMapContainer,
        // while tiles without that form stay hidden.
        forms.setSelection(1);
        AppHost.waitWhile(() -> host.tile("Свет") == null);
        assertSame(screen.centerMapContainer, host.tile("Свет").getParent());
        assertNull(host.tile("Розетка"));
        host.ownView(R.id.btnSave).performClick();

        // A second AppHost destroys the first host's service and resets the singleton, so
        // curFilterGroup can only come from what the save button stored.
        Home restarted = new AppHost().activity.currentHouse;
        assertEquals("FILTER_GROUP0_IMAGE", restarted.curFilterGroup.brief);
    }

    @Test
    public void homeWithAVideoTileOpens() throws Exception {
        Home house = host.activity.currentHouse;
        // refreshView rebuilds the tiles from buttonObjs, so the added object shows up as exactly
        // one VideoButton.
        house.buttonObjs.add(house.buttonObjs.createObj("VirtualVideoButtonObj", false));
        ((HomeFragment) host.screen()).refreshView();
        assertEquals(1, host.views(VideoButton.class).size());
    }

    @Test
    public void sunTileTimesItsWindowFromItsAngles() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone makes the shown clock times the same on every machine; finally restores the
        // zone so that later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            Home house = host.activity.currentHouse;
            ButtonObj sun = house.buttonObjs.createObj("VirtualSunButtonObj", false);
            sun.onInit(host.activity);
            house.buttonObjs.add(sun);
            ((HomeFragment) host.screen()).refreshView();
            SunObjectButton tile = host.views(SunObjectButton.class).get(0);
            // Origin 180°, step 30° and limit 30° give 150° to 210° of the day's 360°.
            assertEquals("10:00", tile.startTimeEdit.getText().toString());
            assertEquals("14:00", tile.endTimeEdit.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tileFieldTakesNoFocusWhenTheTilesAreLaidOut() throws Exception {
        Home house = host.activity.currentHouse;
        ButtonObj timer = house.buttonObjs.createObj("VirtualTimerButtonObj", false);
        timer.onInit(host.activity);
        // Added at index 0, so the timer tile with its text field is laid out first in the list.
        house.buttonObjs.add(0, timer);
        ((HomeFragment) host.screen()).refreshView();
        AppHost.waitWhile(() -> false);
        // On a phone, in touch mode, the tile list is given the focus (as when the window gains it or
        // a focused view goes away): the list keeps it, and no tile's field takes it and scrolls.
        View tiles = host.ownView(R.id.svCenter);
        // Puts the view root into touch mode through reflection before the focus request, as the
        // phone case being tested needs.
        ReflectionHelpers.callInstanceMethod(tiles.getViewRootImpl(), "ensureTouchModeLocally",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        tiles.requestFocus();
        assertFalse(tiles.findFocus() instanceof EditText);
    }

    @Test
    public void readOnlyUsersTapSendsNothing() throws Exception {
        Home house = host.activity.currentHouse;
        // The second user in the list must not be an ordinary user, which the next assertion
        // confirms.
        house.curUser = (User) house.users.get(1);
        assertFalse(house.curUser.isUser());
        ((HomeFragment) host.screen()).redraw();
        ButtonView socket = host.tile("Розетка");
        EvveLix port = (EvveLix) socket.buttonObj.getHomeObject().techLinks.get(0);
        // The head of the port's request history, or null when it is empty, is recorded before the
        // tap; the same object afterwards means the tap queued no request.
        Object last = port.requestHistory.isEmpty() ? null : port.requestHistory.peek();
        socket.mainButton.performClick();
        assertSame(last, port.requestHistory.isEmpty() ? null : port.requestHistory.peek());
    }

    @Test
    public void tileHiddenFromTheUserInTheEditPanelIsNotShown() throws Exception {
        HomeFragment screen = (HomeFragment) host.screen();
        screen.setEditMode(true);
        host.tile("Свет").mainButton.performClick();
        ListView users = screen.userExcludeList;
        assertEquals(host.activity.currentHouse.users.size(), users.getAdapter().getCount());
        // getView with no view to reuse builds a new row for the first user; unchecking its box
        // should hide the selected tile from that user once edit mode ends.
        View admin = users.getAdapter().getView(0, null, users);
        ((CheckBox) admin.findViewById(R.id.cbObjExclude)).setChecked(false);
        screen.setEditMode(false);
        assertNull(host.tile("Свет"));
        assertTrue(host.tile("Розетка") != null);
    }

}
