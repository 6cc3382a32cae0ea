/*
 * Drives the main window through AppHost. Each test builds a fresh host and acts through the
 * toolbar menu, the drawer, fragment views or activity callbacks. Where the app finishes its work
 * later, the test polls with AppHost.waitWhile. Activity and fragment fields such as homeList,
 * currentHouse and selectedHome are read directly rather than through the screen. Tests that
 * switch the homes list into edit mode switch it off again at the end.
 */
package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.callbacks.AppSelection;
import app.callbacks.ListHomeDeleteCallback;
import app.user.User;
import app.user.UserPasswordView;
import app.widgets.TextInputView;
import home.Home;
import util.CommonUtils;

/**
 * The main window: its drawer and menu, the homes list, the users list and the theme.
 */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    /**
     * Reads the menu item's visibility flag, which holds whether or not the drawer is open; an id
     * missing from the menu makes findItem return null, and isVisible then throws.
     */
    private static boolean drawerItem(AppHost host, int id) {
        Menu menu = host.activity.navigationView.getMenu();
        return menu.findItem(id).isVisible();
    }

    @Test
    public void drawerShowsAdminScreensOnlyToAnAdmin() throws Exception {
        AppHost admin = new AppHost();
        admin.openHomeScreen("Админ");
        // After openHomeScreen("Админ") the current user is the admin, who sees all three admin
        // items.
        assertTrue(drawerItem(admin, R.id.nav_homeobj) && drawerItem(admin, R.id.nav_controller) && drawerItem(admin, R.id.nav_settings));

        // Switches to the second user without the password screen; users.get(1) is the guest, as
        // the users-list test shows. refreshMenu then rebuilds the drawer for that user.
        admin.activity.currentHouse.curUser = (User) admin.activity.currentHouse.users.get(1);
        admin.activity.refreshMenu(false);
        assertFalse(drawerItem(admin, R.id.nav_homeobj) || drawerItem(admin, R.id.nav_evvelix) || drawerItem(admin, R.id.nav_filters));
    }

    @Test
    public void homeIsAddedFromATemplateAndDeletedAfterConfirming() throws Exception {
        AppHost host = new AppHost();
        // The toolbar's new-item action puts the homes list into edit mode, as the next assert
        // checks.
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_item_new, 0);
        ListHomeFragment homes = (ListHomeFragment) host.screen();
        assertTrue(homes.isEditMode());
        Spinner types = homes.getView().findViewById(R.id.sHomeTypeAdd);
        // The type spinner is filled later, so the test waits for items before selecting one.
        AppHost.waitWhile(() -> types.getAdapter().getCount() == 0);
        // Position 2 is the type whose home gets the name asserted below.
        types.setSelection(2);
        homes.getView().findViewById(R.id.ibAdd).performClick();
        // The home is added later, so the test waits for a second entry in homeList.
        AppHost.waitWhile(() -> host.activity.homeList.size() < 2);
        assertEquals("Дом (контроллер MQTT)", ((Home) host.activity.homeList.get(1)).name);

        Home added = (Home) host.activity.homeList.get(1);
        // Clicks the second home button, matching homeList index 1, only when adding did not
        // already select the new home; the move and delete buttons act on the selection.
        if (homes.selectedHome != added)
            host.views(home.HomeButtonView.class).get(1).button.performClick();
        assertEquals(added, homes.selectedHome);
        // Moved up, it stays selected.
        host.ownView(R.id.ibtnUp).performClick();
        // Moving the second home up puts it at index 0.
        assertEquals(added, host.activity.homeList.get(0));
        assertEquals(added, homes.selectedHome);
        // The screen's own delete button, not a user row's.
        host.ownView(R.id.ibtnDelete).performClick();
        // Delete asks first; the home is removed only after AppHost.confirm answers the dialog.
        AppHost.confirm();
        assertEquals(1, host.activity.homeList.size());
        // Leaves edit mode again.
        homes.toggleEditMode();
    }

    @Test
    public void homesListShowsItsEditControlsOnlyInEditModeWithAHomeSelected() throws Exception {
        AppHost host = new AppHost();
        ListHomeFragment homes = (ListHomeFragment) host.screen();
        // ownView takes the screen's own controls.
        View add = host.ownView(R.id.ibAdd), update = host.ownView(R.id.ibUpdateXml);
        // Outside edit mode neither control is shown.
        assertFalse(add.isShown() || update.isShown());
        homes.toggleEditMode();
        assertTrue(add.isShown());
        assertFalse(update.isShown());
        // Selecting a home is what shows the update control, while the add control shows with edit
        // mode alone.
        host.views(home.HomeButtonView.class).get(0).button.performClick();
        assertTrue(update.isShown());
        homes.toggleEditMode();
    }

    @Test
    public void backToTheUsersListKeepsTheUserNames() throws Exception {
        AppHost host = new AppHost();
        host.openHomeScreen("Админ");
        // Back from the home screen leads to that home's users list.
        host.activity.onBackPressed();
        AppHost.waitWhile(() -> !(host.screen() instanceof ListUserFragment));
        assertTrue(host.screen() instanceof ListUserFragment);
        Home house = host.activity.currentHouse;
        assertEquals("Админ", ((User) house.users.get(0)).name);
        assertEquals("Гость", ((User) house.users.get(1)).name);
    }

    @Test
    public void selectedHomeIsExportedToAFile() throws Exception {
        AppHost host = new AppHost();
        ListHomeFragment homes = (ListHomeFragment) host.screen();
        homes.toggleEditMode();
        host.views(home.HomeButtonView.class).get(0).button.performClick();
        homes.getView().findViewById(R.id.ibExportXml).performClick();
        AppHost.waitWhile(() -> false);
        // Exactly one file in external files may start with "home_" followed by the selected
        // home's uid.
        File[] files = host.activity.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("home_" + homes.selectedHome.getUid()));
        assertEquals(1, files.length);
        homes.toggleEditMode();
    }

    @Test
    public void userIsChosenOnlyWithTheRightPassword() throws Exception {
        // Once the host has started, the first home's admin gets the CommonUtils.md5 hash of
        // "123", which is what the typed password is checked against.
        AppHost host = new AppHost();
        ((User) ((Home) host.activity.homeList.get(0)).users.get(0)).passwordHash = CommonUtils.md5("123");
        // A password change begun on the admin's card and left unconfirmed keeps the password.
        ListHomeFragment homes = (ListHomeFragment) host.screen();
        homes.toggleEditMode();
        host.views(home.HomeButtonView.class).get(0).button.performClick();
        // Begins a password change on the first row's card and leaves it unconfirmed; leaving edit
        // mode next abandons it.
        host.views(ListHomeDeleteCallback.class).get(0).changePasswordButton.performClick();
        homes.toggleEditMode();
        // Outside edit mode, clicking the home opens it; the wait ends when the homes list is no
        // longer the screen.
        host.views(home.HomeButtonView.class).get(0).button.performClick();
        AppHost.waitWhile(() -> host.screen() instanceof ListHomeFragment);
        UserPasswordView admin = host.views(UserPasswordView.class).get(0);
        EditText password = admin.findViewById(R.id.etPassword);

        password.setText("321");
        admin.loginButton.performClick();
        // A wrong password shows this error text and stays on the users list.
        assertEquals("Пароль не верный!", ((TextView) admin.findViewById(R.id.tvPasswError)).getText().toString());
        assertTrue(host.screen() instanceof ListUserFragment);

        password.setText("123");
        admin.loginButton.performClick();
        // The right password opens the home screen.
        AppHost.waitWhile(() -> !(host.screen() instanceof HomeFragment));
        assertTrue(host.screen() instanceof HomeFragment);
    }

    @Test
    public void chosenThemeIsSaved() throws Exception {
        AppHost host = new AppHost();
        // Each theme swatch is a TextInputView whose name is the theme key; clicking the ORANGE
        // swatch's image picks that theme.
        for (TextInputView swatch : host.views(TextInputView.class))
            if ("ORANGE".equals(swatch.name)) swatch.themeImage.performClick();
        // The choice lands in two places: the default shared preferences under THEME and the
        // AppSelection singleton's settings.
        assertEquals("ORANGE", PreferenceManager.getDefaultSharedPreferences(host.activity).getString("THEME", null));
        assertEquals("ORANGE", AppSelection.getInstance().settings.theme);
    }

    @Test
    public void closedWindowStopsItsClockAndReleasesItsVoice() throws Exception {
        AppHost host = new AppHost();
        Thread clock = host.activity.threadTickControlFragment;
        // Runs the activity through pause, stop and destroy in lifecycle order.
        host.controller.pause().stop().destroy();
        // The clock thread must end within two seconds of destroy, or isAlive fails the test.
        clock.join(2000);
        assertFalse(clock.isAlive());
        // Robolectric's TextToSpeech shadow records the shutdown call.
        assertTrue(shadowOf(host.activity.textToSpeech).isShutdown());
    }

    @Test
    public void backLeavesTheHomesListEditMode() throws Exception {
        AppHost host = new AppHost();
        ListHomeFragment homes = (ListHomeFragment) host.screen();
        homes.toggleEditMode();
        // Back first only leaves edit mode and keeps the homes list open.
        host.activity.onBackPressed();
        assertFalse(homes.isEditMode());
        assertTrue(host.screen() instanceof ListHomeFragment);
    }
}
