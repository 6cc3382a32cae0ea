/*
 * Opens a local SQLite database at schema version 2 with two tables: an event log and
 * object_parameters, which keeps the latest value of each (uid, name) pair. findParameter and
 * saveParameter together act as an upsert on object_parameters: a lookup decides between insert
 * and update. Both methods take an already opened SQLiteDatabase from the caller instead of
 * opening one themselves.
 */
package app.smarthome;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final int DEFAULT_FLAG = 0;

    /**
     * The version passed here must stay in step with the version check in onUpgrade, or an
     * existing install will not get its tables migrated.
     */
    public DatabaseHelper(Context context) {
        // конструктор суперкласса
        super(context, "globusSmartHouseDb", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("LOG_DB", "--- onCreate database ---");

        //таблица логов
        db.execSQL(
                "create table log ("
                        + "id integer primary key autoincrement,"
                        + "date datetime,"
                        + "uid text,"
                        + "eventtype_id integer,"
                        + "value text,"
                        + "mes text"
                + ");"
        );

        //таблица с последними значенями объектов
        db.execSQL(
                "create table object_parameters ("
                        + "id integer primary key autoincrement,"
                        + "uid text,"
                        + "name text,"
                        + "value text"
                + ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1→2 step is handled: it adds object_parameters and expects the log table to
        // exist already. Any other version pair leaves the schema untouched.
        if (oldVersion == 1 && newVersion == 2){
            //таблица с последними значенями объектов
            db.execSQL(
                    "create table object_parameters ("
                            + "id integer primary key autoincrement,"
                            + "uid text,"
                            + "name text,"
                            + "value text"
                            + ");"
            );
        }
    }

    //поиск параметра объекта
    public String findParameter(SQLiteDatabase db, String uid, String name) throws Exception {
        // Returns the value of the first matching row, "" when that row's value column is null,
        // and null when no row matches or the cursor is null. saveParameter depends on null
        // meaning "no row" and "" meaning "row present but empty". Any exception is rethrown as a
        // plain Exception whose message starts with "Error db: ".
        Cursor c;
        try {
            // делаем запрос всех данных из таблицы, получаем Cursor
            c = db.query("object_parameters", null, "(uid = ?) and (name = ?)", new String[]{uid,name}, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    String value = c.getString(c.getColumnIndex("value"));
                    c.close();

                    if(value == null){
                        return "";
                    }else{
                        return value;
                    }

                }else{
                    c.close();
                }
            } else {
                Log.d("LOG_DB", "Cursor is null");
            }
        } catch (Exception e) {
            throw new Exception("Error db: " + e.getMessage());
        }
        return null;
    }

    //запись параметра
    public void saveParameter(SQLiteDatabase db, String uid, String name, String value) throws Exception {
        // The lookup decides the branch. For example, saving ("u1","temp","21") the first time
        // inserts a row, and saving ("u1","temp","22") afterwards updates that row, because
        // findParameter now returns "21" instead of null.
        String tmp = findParameter(db, uid, name);

        if (tmp == null) {
            ContentValues cv = new ContentValues();
            cv.put("uid", uid);
            cv.put("name", name);
            cv.put("value", value);
            long rowID = db.insert("object_parameters", null, cv);
            Log.d("LOG_DB", "row inserted, ID = " + rowID);
        }else{
            ContentValues cv = new ContentValues();
            cv.put("uid", uid);
            cv.put("name", name);
            cv.put("value", value);
            // The update changes every row that matches uid and name, so if duplicate rows exist
            // they all receive the new value.
            int updCount = db.update("object_parameters", cv, "(uid = ?) and (name = ?)", new String[]{uid,name});
            Log.d("LOG_DB", "updated rows count = " + updCount);
        }
    }

}
