/*
 * Round-trips a home list through XML: a template loaded from a raw resource is saved as
 * listHome.xml, read into a new HomeList and checked field by field. The assertSame checks show
 * that links between controllers, tech objects, home objects, tiles and filter groups come back as
 * references into the loaded home itself, not as separate equal objects. The test ends by clearing
 * the loaded home, selecting a filter and saving again.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravera.globussmarthouse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.buttons.ButtonObj;
import app.evvelix.EvveLix;
import app.files.XmlFileUtils;
import app.homeobj.HomeObject;
import app.homeobj.LightObject;
import controller.ControllerConfig;
import ui.filter.FilterGroup;

@RunWith(RobolectricTestRunner.class)
public class HomeListXmlTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the list's first entry is not a Home.
     */
    private static Home first(HomeList list) {
        return (Home) list.get(0);
    }

    @Test
    public void templateSavedAsListHomeLoadsBackWithItsLinks() throws Exception {
        HomeList template = new HomeList();
        XmlFileUtils.loadDataFromRaw(context, R.raw.list_home_megad_mqtt, template);
        HomeForm form = first(template).getCurrentForm();
        // Picks the second group of the second filter list, so the saved form carries a choice
        // that is checked by identity after loading.
        form.filterGroup1 = first(template).filterGroups.get(1).get(1);
        XmlFileUtils.saveDataToXml(context, "listHomeTmp.xml", "listHome.xml", template, HomeList.class.getName());
        assertTrue(XmlFileUtils.fileExists(context, false, "listHome.xml"));

        HomeList loaded = new HomeList();
        XmlFileUtils.loadDataFromXml(context, "listHome.xml", loaded);
        assertEquals(1, loaded.size());
        Home home = first(loaded);
        assertEquals(first(template).uid, home.uid);
        assertEquals(2, home.users.size());

        ControllerConfig controller = (ControllerConfig) home.controllers.get(0);
        assertEquals("MQTT", controller.protocol);
        assertEquals("tcp://127.0.0.1:1883", controller.path);
        assertEquals("megad/#", controller.topics.get(0).topic);
        assertEquals("megad/#", controller.settings.path);

        assertEquals(9, home.techObjs.size());
        EvveLix tech = (EvveLix) home.techObjs.get(0);
        // The tech object's controller must be the very instance held in home.controllers, which
        // shows the link points into the loaded home rather than at a separate copy.
        assertSame(controller, tech.controller);
        assertEquals("megad/cmd {PT}:{VALUE}", tech.commandTemplates.get("SET"));

        // Home objects link the home's own tech objects, and tiles their home objects and groups.
        HomeObject light = (HomeObject) home.homeObjs.get(0);
        assertTrue(light instanceof LightObject);
        assertSame(tech, light.techLinks.get(0));
        ButtonObj tile = (ButtonObj) home.buttonObjs.get(0);
        assertSame(light, tile.getHomeObject());
        assertEquals("FILTER_GROUP0_LIST", tile.filterGroup.brief);
        assertEquals("LIGHT", tile.filterGroupState.brief);
        assertNotNull(tile.filterGroupAlarm);

        // The current form and its bar choice are the home's own filter groups.
        assertSame(home.filterGroups.get(0).findByUid(home.curFilterGroup.uid), home.curFilterGroup);
        assertSame(home.filterGroups.get(1).get(1), home.getCurrentForm().filterGroup1);

        // A cleared home keeps its three filter slots, so it can be saved and given a filter.
        home.clear();
        home.selectFilter(new FilterGroup(), true);
        // No assertion follows: the check is that clearing, selecting a filter and saving all
        // complete without throwing.
        XmlFileUtils.saveDataToXml(context, "listHomeTmp.xml", "listHome.xml", loaded, HomeList.class.getName());
    }
}
