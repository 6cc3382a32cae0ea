/*
 * Exercises the program, graph and camera tiles of the template home, opened as the admin after
 * port 2 is set to 0. The program tests set the temperature through AppHost.controller and refresh
 * until the temperature tile shows it. They then open the program, run it and wait for its list to
 * be redrawn, and read the ports to see what was sent. The graph tests write rows straight into
 * the log table, count the circles drawn at several layout sizes and drive a pinch with built
 * MotionEvents. The camera test adds a second camera so that the next button has one to step to.
 */
package com.dravera.globussmarthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

import app.button.VirtualCamButtonObj;
import app.buttons.ButtonObj;
import app.button.VirtualProgramButtonObj;
import app.evvelix.EvveLix;
import app.homeobj.HomeObject;
import app.homeobj.LightObject;
import app.smarthome.DatabaseHelper;
import app.ui.button.CamButtonView;

/**
 * The program, graph and camera screens of the template home, opened from their tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramGraphCameraTest {
    /**
     * Made fresh for each test in openHome.
     */
    private AppHost host;

    @Before
    public void openHome() throws Exception {
        // Port 2 is reset before the app starts, so the socket begins off whatever an earlier test
        // left.
        AppHost.controller("cmd=2:0");
        host = new AppHost();
        host.openHomeScreen("Админ");
    }

    // Gives the program's condition its temperature, lets the home read it, and opens the program.
    private void openProgramAt(String temperature) throws Exception {
        AppHost.controller("cmd=3:" + temperature);
        // The refresh action makes the home poll; the wait ends once the temperature tile's status
        // text begins with the value.
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        AppHost.waitWhile(() -> !host.tile("Температура").statusText.getText().toString().startsWith(temperature));
        // The program tile's image button opens its ProgramFragment.
        host.tile("Программа").findViewById(R.id.ibtnSelectImg).performClick();
        AppHost.waitWhile(() -> !(host.screen() instanceof ProgramFragment));
    }

    /**
     * After the screen opens, the program's socket step gets the object value 255; the first test
     * shows this reaching port 2 as "255.0" when the condition holds.
     */
    private void execute(String temperature) throws Exception {
        openProgramAt(temperature);
        // The action's state, as the user sets it on the program's socket tile: on.
        for (Object step : ((ProgramFragment) host.screen()).getCurrentProgram().listButtons)
            if ("Розетка".equals(((app.buttons.ButtonObj) step).name))
                ((app.buttons.ButtonObj) step).getHomeObject().value = 255f;
        runAndWaitForTheEnd();
    }

    // The newest command (not a poll) in the tech object's history.
    private static Object lastCommand(EvveLix tech) {
        // Walks back from the newest entry, so the latest "cmd=" query wins over later polls; with
        // no command at all it returns null, and assertSame then compares two nulls.
        for (int i = tech.requestHistory.size() - 1; i >= 0; i--)
            if (tech.requestHistory.get(i).query.startsWith("cmd=")) return tech.requestHistory.get(i);
        return null;
    }

    // Runs the program from its screen and waits for its end, when the screen redraws its list.
    private void runAndWaitForTheEnd() throws InterruptedException {
        // Keeps the list's first child; once the program ends the list is rebuilt and this view is
        // detached, so a null parent marks the end.
        View before = ((ViewGroup) host.screen().getView().findViewById(R.id.llCenterListContainer)).getChildAt(0);
        host.screen().getView().findViewById(R.id.bExecute).performClick();
        AppHost.waitWhile(() -> before.getParent() != null);
        assertNull(before.getParent());
    }

    @Test
    public void programSendsItsActionOnlyWhenTheConditionHolds() throws Exception {
        execute("25");
        // The port is set later than the run's end, so it is polled.
        AppHost.waitWhile(() -> !"255.0".equals(AppHost.port("2")));
        assertEquals("255.0", AppHost.port("2"));
        // Turns port 2 off again, so the second run can show that nothing reached it.
        AppHost.controller("cmd=2:0");
        host.activity.onBackPressed();
        AppHost.waitWhile(() -> !(host.screen() instanceof HomeFragment));
        // The socket's first tech link holds the request history that lastCommand reads.
        EvveLix socket = (EvveLix) host.tile("Розетка").buttonObj.getHomeObject().techLinks.get(0);
        // The reference kept before the second run; assertSame holds only if no newer command is
        // added.
        Object lastCommand = lastCommand(socket);
        // 15 fails the program's condition where 25 met it, so no action is sent.
        execute("15");
        // The program has ended without sending the socket a command.
        assertSame(lastCommand, lastCommand(socket));
        assertEquals("0", AppHost.port("2"));
    }

    @Test
    public void programSwitchesALight() throws Exception {
        // The light's port 1 starts at 0.
        AppHost.controller("cmd=1:0");
        LightObject light = (LightObject) host.tile("Свет").buttonObj.getHomeObject();
        // Points the program's socket step at the light object, so the same run switches the light
        // instead.
        for (Object step : ((VirtualProgramButtonObj) host.tile("Программа").buttonObj).listButtons)
            if ("Розетка".equals(((app.buttons.ButtonObj) step).name))
                ((app.buttons.ButtonObj) step).homeObj = light;
        openProgramAt("25");
        // The action's state, as the user sets it on the program's light tile: on.
        light.setOn(true);
        runAndWaitForTheEnd();
        // The light's port gets "255", with no ".0" as the socket's has.
        AppHost.waitWhile(() -> !"255".equals(AppHost.port("1")));
        assertEquals("255", AppHost.port("1"));
        // The light reads back the state that the program sent.
        light.refresh();
        assertTrue(light.getState());
    }

    @Test
    public void graphIsBuiltFromLoggedRows() throws Exception {
        // Two rows, 18.5 and 21.0, which become minY and maxY below.
        log(new String[][]{{"2026-12-14T10:00:00", "18.5"}, {"2026-12-14T11:00:00", "21.0"}});
        host.tile("График").findViewById(R.id.ibtnSelectImg).performClick();
        AppHost.waitWhile(() -> !(host.screen() instanceof GraphicFragment));
        GraphicFragment graph = (GraphicFragment) host.screen();
        // dataReady turns true once the log has been read into the graph.
        AppHost.waitWhile(() -> !graph.graphView.dataReady);
        assertTrue(graph.graphView.dataReady);
        assertEquals(2, graph.graphView.getDataList().get(0).points.size());
        assertEquals(18.5f, graph.graphView.minY, 0.001f);
        assertEquals(21.0f, graph.graphView.maxY, 0.001f);

        // Both points are drawn, the lowest value and the last point too.
        assertEquals(2, pointsDrawn(graph.graphView, 400, 300));

        // New rows below and above the range, then other sizes: every point is drawn, those that
        // map onto the plot's edges too.
        log(new String[][]{{"2026-12-14T12:00:00", "-12.75"}, {"2026-12-14T13:00:00", "41.5"}});
        // Refresh reloads the log; maxY reaching 41.5 shows the new rows were read.
        graph.refreshButton.performClick();
        AppHost.waitWhile(() -> graph.graphView.maxY != 41.5f);
        // Each layout size changes the mapping, and all four points must still be counted,
        // including -12.75 and 41.5 on the plot's bottom and top edges.
        for (int[] size : new int[][]{{400, 300}, {1000, 600}, {500, 300}})
            assertEquals(4, pointsDrawn(graph.graphView, size[0], size[1]));
        log(new String[][]{{"2026-12-14T14:00:00", "-20.5"}});
        graph.refreshButton.performClick();
        AppHost.waitWhile(() -> graph.graphView.minY != -20.5f);
        // A tall layout, 500 by 1392, with the new minimum -20.5 still draws all five.
        assertEquals(5, pointsDrawn(graph.graphView, 500, 1392));

        // Fingers moved from 260 to 520 px apart, in steps, double the horizontal scale.
        float scale = graph.graphView.viewport.scaleX;
        // The spans grow from 260 to 520, a factor of 520 / 260 = 2, which is the expected change
        // in scaleX; the tolerance is 5 percent of the starting scale.
        pinch(graph.graphView, 200, 260, 325, 390, 520);
        assertEquals(2 * scale, graph.graphView.viewport.scaleX, 0.05f * scale);

        // In edit mode the log field lists the selected entry's points, past an entry with no object.
        ArrayList entries = graph.findCurrentObject().listButtons;
        // An entry with no object goes in at index 0, moving the temperature entry to index 1.
        entries.add(0, new ButtonObj());
        // The settings action turns on edit mode, where logText lists the selected entry's points.
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_item_setting, 0);
        graph.selectButtonByKey(((ButtonObj) entries.get(1)).uid);
        // The "-20" comes from the -20.5 row.
        assertTrue(graph.logText.getText().toString().contains("-20"));
    }

    // Two fingers put down the first distance apart, then moved apart to each next one, 100 ms apart.
    private static void pinch(View view, float... spans) throws InterruptedException {
        // All events share one down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        view.onTouchEvent(touch(view, down, MotionEvent.ACTION_DOWN, 1, spans[0]));
        // Pointer index 1 shifted into the action bits makes this the second finger's down.
        view.onTouchEvent(touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, spans[0]));
        for (int i = 1; i < spans.length; i++) {
            Thread.sleep(100);
            view.onTouchEvent(touch(view, down, MotionEvent.ACTION_MOVE, 2, spans[i]));
        }
    }

    private static MotionEvent touch(View view, long down, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit span apart around the centre: finger 0 at centre − span/2 and finger
            // 1 at centre + span/2; with width 400 and span 260 that gives x = 70 and 330.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            // Both share the vertical centre, so the distance between them is all horizontal.
            coords[i].y = view.getHeight() / 2f;
        }
        // The remaining arguments are metaState and buttonState 0, x and y precision 1, then
        // device, edge flags, source and flags 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // The point markers that the graph draws when laid out at the given size.
    private static int pointsDrawn(View graph, int width, int height) {
        int[] points = new int[1];
        // The bitmap stays 400 by 300 whatever the layout size; drawCircle paints nothing and only
        // counts, so only point markers drawn as circles are counted.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                points[0]++;
            }
        };
        // layout fixes the size the graph maps its points into; draw then runs the drawing against
        // the counting canvas.
        graph.layout(0, 0, width, height);
        graph.draw(canvas);
        return points[0];
    }

    // Log rows of the temperature object: {date, value} each.
    private void log(String[][] rows) {
        // Rows are keyed by the temperature object's uid, so the graph tile reads them.
        HomeObject temperature = host.tile("Температура").buttonObj.getHomeObject();
        DatabaseHelper db = new DatabaseHelper(host.activity);
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("date", row[0]);
            values.put("uid", temperature.getUid());
            values.put("eventtype_id", 1);
            values.put("value", row[1]);
            db.getWritableDatabase().insert("log", null, values);
        }
    }

    @Test
    public void logRowWithABadDateIsLeftOutAndAConstantReadingIsDrawn() throws Exception {
        // The middle row's date cannot be parsed, so only the two valid rows become points.
        log(new String[][]{{"2026-12-14T10:00:00", "20.0"}, {"not a date", "20.0"}, {"2026-12-14T11:00:00", "20.0"}});
        host.tile("График").findViewById(R.id.ibtnSelectImg).performClick();
        AppHost.waitWhile(() -> !(host.screen() instanceof GraphicFragment));
        GraphicFragment graph = (GraphicFragment) host.screen();
        // The progress bar hides when loading ends.
        AppHost.waitWhile(() -> graph.progressBar.isShown());
        assertEquals(2, graph.graphView.getDataList().get(0).points.size());
        // A constant reading is drawn too.
        assertEquals(2, pointsDrawn(graph.graphView, 400, 300));
    }

    @Test
    public void cameraShowsItsStreamSavesASnapshotAndStepsToTheNextCamera() throws Exception {
        // A second camera is made through the home's buttonObjs with the same stream and added, so
        // ibNext has another camera to step to.
        VirtualCamButtonObj second = (VirtualCamButtonObj) host.activity.currentHouse.buttonObjs.createObj("VirtualCamButtonObj", false);
        second.properties.put("http", "http://127.0.0.1:8035/cam.png");
        host.activity.currentHouse.buttonObjs.add(second);
        // Play on the tile shows the stream in its web view, with pause.
        CamButtonView tile = (CamButtonView) host.tile("Камера");
        tile.playButton.performClick();
        assertTrue(tile.webView.isShown() && tile.pauseButton.isShown() && !tile.playButton.isShown());
        assertEquals("http://127.0.0.1:8035/cam.png", shadowOf(tile.webView).getLastLoadedUrl());
        // onButtonClick on the tile opens the full CamFragment.
        host.tile("Камера").onButtonClick();
        AppHost.waitWhile(() -> !(host.screen() instanceof CamFragment));
        CamFragment camera = (CamFragment) host.screen();
        // Kept to compare against after ibNext.
        String first = camera.cameraKey;

        assertEquals("http://127.0.0.1:8035/cam.png", shadowOf(camera.webView).getLastLoadedUrl());
        // Robolectric's WebView has no engine, and its frame setter does nothing; the test gives
        // the view the size that a loaded page would.
        ReflectionHelpers.setField(camera.webView, "mRight", 320);
        ReflectionHelpers.setField(camera.webView, "mBottom", 240);
        // The snapshot is written to external files under a name beginning "smarthouse_"; a
        // non-empty file shows the view's set size was used.
        camera.getView().findViewById(R.id.ibSaveImg).performClick();
        File[] shots = host.activity.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("smarthouse_"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);

        // In edit mode the lock spinner links the camera to an object, and its "---" row unlinks it.
        host.activity.toolbar.getMenu().performIdentifierAction(R.id.action_item_setting, 0);
        AppHost.waitWhile(() -> false);
        Spinner lock = camera.getView().findViewById(R.id.sLock);
        // Position 0 links the first home object, as the assert checks; the last position is the
        // "---" row.
        lock.setSelection(0);
        // The link is set later than setSelection, so the test polls for it.
        AppHost.waitWhile(() -> camera.getSelectedCamera().getHomeObject() == null);
        assertEquals(host.activity.currentHouse.homeObjs.get(0), camera.getSelectedCamera().getHomeObject());
        lock.setSelection(lock.getCount() - 1);
        AppHost.waitWhile(() -> camera.getSelectedCamera().getHomeObject() != null);
        assertNull(camera.getSelectedCamera().getHomeObject());

        // ibNext opens another camera, which changes cameraKey.
        camera.getView().findViewById(R.id.ibNext).performClick();
        AppHost.waitWhile(() -> first.equals(((CamFragment) host.screen()).cameraKey));
        assertNotEquals(first, ((CamFragment) host.screen()).cameraKey);
    }
}
