/*
 * Launches the app through AppHost and checks the first-start state: the template's one home is
 * loaded and the homes list is the current screen.
 */
package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void firstStartLoadsTheTemplateAndOpensTheHomesList() throws Exception {
        // Constructing AppHost starts MainActivity, so its fields can be read right after.
        AppHost host = new AppHost();
        MainActivity activity = host.activity;
        assertNotNull(activity.homeList);
        // Exactly one home, the template's, before any is added.
        assertEquals(1, activity.homeList.size());
        assertEquals(ListHomeFragment.class, activity.getCurrentFragment().getClass());
    }
}
