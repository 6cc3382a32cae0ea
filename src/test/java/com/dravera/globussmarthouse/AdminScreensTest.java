package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.preference.EditTextPreference;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.buttons.ButtonObj;
import app.callbacks.ControllerDialogListener;
import app.callbacks.HomeObjCallback;
import app.evvelix.EvveLix;
import app.homeobj.HomeObject;
import app.widgets.EvveLixItemView;
import app.widgets.FilterView;
import app.widgets.ItemView;
import controller.ControllerConfig;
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
        host = new AppHost();
        host.openHomeScreen("Админ");
        home = host.activity.currentHouse;
    }

    private void open(int destination) throws InterruptedException {
        host.activity.navigationView.getMenu().performIdentifierAction(destination, 0);
        AppHost.waitWhile(() -> host.screen() == null || host.activity.navController.getCurrentDestination().getId() != destination);
    }

    @Test
    public void controllerIsAddedAndItsDeletionUnlinksItsTechObjects() throws Exception {
        open(R.id.nav_controller);
        host.ownView(R.id.ibAdd).performClick();
        AppHost.waitWhile(() -> false);
        assertEquals(2, home.controllers.size());

        ControllerConfig first = (ControllerConfig) home.controllers.get(0);
        host.views(ControllerDialogListener.class).get(0).onDelete(first.uid);
        AppHost.confirm();
        assertEquals(1, home.controllers.size());
        assertNull(((EvveLix) home.techObjs.get(0)).controller);
    }

    @Test
    public void rowsOfTheFiltersControllersAndTechObjectsScreensLieOnScreen() throws Exception {
        int width = host.activity.getResources().getDisplayMetrics().widthPixels;
        for (int destination : new int[]{R.id.nav_filters, R.id.nav_controller, R.id.nav_evvelix}) {
            open(destination);
            List<ItemView> rows = host.views(ItemView.class);
            assertFalse(rows.isEmpty());
            for (ItemView row : rows) {
                int[] at = new int[2];
                row.getLocationOnScreen(at);
                assertTrue(row.getWidth() > 0 && at[0] >= 0 && at[0] + row.getWidth() <= width);
            }
        }
    }

    @Test
    public void filterRenamedOnTheFiltersScreenShowsOnTheHomeBar() throws Exception {
        open(R.id.nav_filters);
        for (FilterView row : host.views(FilterView.class))
            if ("LIGHT".equals(row.filterGroup.brief))
                ((EditText) row.findViewById(R.id.etName)).setText("Лампы");
        open(R.id.nav_home);
        HomeFragment screen = (HomeFragment) host.screen();
        AppHost.waitWhile(() -> screen.group1Adapter.getCount() == 0);
        boolean shown = false;
        for (FilterGroup group : screen.group1Adapter.filteredGroups)
            shown |= "Лампы".equals(group.name);
        assertTrue(shown);
    }

    @Test
    public void pushIntervalChangedInTheSettingsReachesTheService() throws Exception {
        open(R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) host.screen();
        ((EditTextPreference) settings.findPreference("PUSH_SEND")).setText("45");
        open(R.id.nav_home);
        assertEquals(45, host.service.intervalSec);
    }

    @Test
    public void mqttIsChosenInAControllersProtocolSpinner() throws Exception {
        open(R.id.nav_controller);
        ControllerDialogListener row = host.views(ControllerDialogListener.class).get(0);
        ((Spinner) row.findViewById(R.id.sProtocol)).setSelection(1);
        AppHost.waitWhile(() -> false);
        assertEquals("MQTT", ((ControllerConfig) home.controllers.get(0)).protocol);
        assertTrue(row.findViewById(R.id.rlMqtt).isShown());
    }

    @Test
    public void techObjectGetReachesTheControllerAndItsReplyIsLogged() throws Exception {
        AppHost.controller("cmd=4:1");
        open(R.id.nav_evvelix);
        EvveLixItemView door = null;
        for (EvveLixItemView view : host.views(EvveLixItemView.class))
            if ("4".equals(view.getEvveLix().protocolType)) door = view;
        door.backgroundButton.performClick();
        EvveLixFragment screen = (EvveLixFragment) host.screen();
        assertEquals("4", screen.selectedEvveLix.protocolType);
        screen.getView().findViewById(R.id.bExecuteGet).performClick();
        EvveLix tech = screen.selectedEvveLix;
        AppHost.waitWhile(() -> tech.getResponseText() == null);
        assertEquals("1", tech.getResponseText());
    }

    @Test
    public void homeObjectIsAddedAndDeletedAfterConfirming() throws Exception {
        open(R.id.nav_homeobj);
        HomeObjFragment screen = (HomeObjFragment) host.screen();
        int before = home.homeObjs.size();
        Spinner types = screen.typeSpinner;
        AppHost.waitWhile(() -> types.getAdapter().getCount() == 0);
        types.setSelection(1);
        screen.getView().findViewById(R.id.btnAdd).performClick();
        assertEquals(before + 1, home.homeObjs.size());
        assertEquals("Светодиоды", screen.selectedHomeObj.name);

        // Renamed by typing in its row.
        String added = screen.selectedUid;
        for (HomeObjCallback row : host.views(HomeObjCallback.class))
            if (added.equals(row.getUid())) {
                assertTrue(row.nameEdit.isShown());
                row.nameEdit.setText("Подсветка");
            }
        assertEquals("Подсветка", screen.selectedHomeObj.name);
        for (HomeObjCallback row : host.views(HomeObjCallback.class))
            if (added.equals(row.getUid())) row.deleteButton.performClick();
        AppHost.confirm();
        assertEquals(before, home.homeObjs.size());
    }

    @Test
    public void homeObjectMadeAndLinkedOnTheScreenSwitchesItsPortFromItsTile() throws Exception {
        AppHost.controller("cmd=9:0");
        open(R.id.nav_homeobj);
        HomeObjFragment screen = (HomeObjFragment) host.screen();
        AppHost.waitWhile(() -> screen.typeSpinner.getAdapter().getCount() == 0);
        screen.typeSpinner.setSelection(2);
        screen.getView().findViewById(R.id.btnAdd).performClick();
        HomeObject socket = screen.selectedHomeObj;
        Spinner techObjs = screen.techLinkSpinner;
        AppHost.waitWhile(() -> techObjs.getAdapter().getCount() == 0);
        for (int i = 0; i < techObjs.getAdapter().getCount(); i++)
            if ("9".equals(((EvveLix) techObjs.getAdapter().getItem(i)).protocolType)) techObjs.setSelection(i);
        screen.getView().findViewById(R.id.ibAddTechLink).performClick();
        assertEquals("9", socket.techLinks.get(0).protocolType);

        ButtonObj tile = home.buttonObjs.createObj("ButtonObj", false);
        tile.name = "Новая розетка";
        tile.homeObj = socket;
        home.buttonObjs.add(tile);
        open(R.id.nav_home);
        host.tile("Новая розетка").mainButton.performClick();
        AppHost.waitWhile(() -> !"255.0".equals(AppHost.port("9")));
        assertEquals("255.0", AppHost.port("9"));
    }

    @Test
    public void serviceScreenRequestGetsTheControllersReply() throws Exception {
        AppHost.controller("cmd=5:77");
        open(R.id.nav_controller);
        host.ownView(R.id.btnService).performClick();
        AppHost.waitWhile(() -> !(host.screen() instanceof ServiceFragment));
        host.activity.requestMessage("http://127.0.0.1:8035/sec/?pt=5&cmd=get", "test");
        AppHost.waitWhile(() -> !host.activity.logger.toString().contains("http result service: test: 77"));
        assertTrue(host.activity.logger.toString().contains("http result service: test: 77"));
    }

    @Test
    public void controllerPageOpensInTheBrowser() throws Exception {
        host.activity.onControllerChosen("http://127.0.0.1:8035/sec/?pt=1&cmd=get", 0, 1);
        AppHost.waitWhile(() -> !(host.screen() instanceof BrowserFragment));
        BrowserFragment browser = (BrowserFragment) host.screen();
        assertEquals("http://127.0.0.1:8035/sec/?pt=1&cmd=get", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
