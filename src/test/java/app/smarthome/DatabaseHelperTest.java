/*
 * A Robolectric test of DatabaseHelper's parameter store on a writable database. A parameter that
 * is missing at first is saved twice under the same uid and name. The test checks that the second
 * value replaces the first within a single row.
 */
package app.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void saveParameterInsertsOnceThenUpdates() throws Exception {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();

        // A parameter that was never saved reads as null.
        assertNull(helper.findParameter(db, "uid1", "dateTimeLastActivationStart"));
        helper.saveParameter(db, "uid1", "dateTimeLastActivationStart", "01.01.2026 10:00:00");
        helper.saveParameter(db, "uid1", "dateTimeLastActivationStart", "02.01.2026 11:00:00");

        assertEquals("02.01.2026 11:00:00", helper.findParameter(db, "uid1", "dateTimeLastActivationStart"));
        // Counting the rows of object_parameters shows the second save updated the row instead of
        // inserting another; try-with-resources closes the cursor.
        try (Cursor c = db.rawQuery("select count(*) from object_parameters", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        // Closing the helper closes the database it opened.
        helper.close();
    }
}
