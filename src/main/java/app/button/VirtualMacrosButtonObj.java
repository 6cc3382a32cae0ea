/*
 * Program button with an on/off switch and stored activation times. The switch is saved as the
 * "actively" attribute. The last start and end times are kept in the database under the button's
 * uid, and isActiveNow refuses a start within 6 seconds of the last one. readNode loads the stored
 * times only after a successful parse. writeNode writes the XML element and then stores the
 * current times.
 */
package app.button;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravera.globussmarthouse.R;

import app.smarthome.DatabaseHelper;
import app.smarthome.Profile;
import app.ui.button.ButtonView;
import app.ui.button.MacrosButton;
import app.util.DateUtils;
import app.util.StringUtils;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VirtualMacrosButtonObj extends VirtualProgramButtonObj {
    /**
     * When false, isActiveNow returns false whatever the timestamps say.
     */
    public boolean active;
    public Date lastStart;//дата\время последней активации
    public Date lastEnd;

    @Override
    public void onInit(Context context) {
        // The parent adds the If and Then child buttons first, and the switch and times are then
        // reset for a new macro.
        super.onInit(context);
        active = true;
        lastStart = null;
        lastEnd = null;
        if(context != null) {
            name = context.getString(R.string.button_macros_name);
        }
    }

    @Override
    public ButtonView createView(Context context) {
        return new MacrosButton(context);
    }

    /**
     * Дополнительные атрибуты, специфические для каждого вида объекта.
     */
    @Override
    public void readAttr(Context context, Node attr, Profile smartHome) {
        super.readAttr(context, attr, smartHome);
        String attrName = attr.getNodeName();
        if ("actively".equals(attrName)) {
            Boolean b = StringUtils.parseBooleanOrNull(attr.getNodeValue());
            // A value that does not parse as a boolean leaves the macro active rather than
            // disabled.
            active = (b != null)? b.booleanValue() : true;
        }
    }

    @Override
    public void saveAttributes(Context context, Element nodeElement) {
        // Replaces the parent's empty hook. writeNode calls it after nameClass is set.
        nodeElement.setAttribute("actively", StringUtils.booleanToString(active));
    }

    @Override
    public void writeNode(Context context, Element parentElement, Document doc) {
        saved = false;

        Element numberElement = doc.createElement("ButtonObj");
        writeXml(context, parentElement, doc, numberElement);
        // nameClass comes from className(), so a subclass that overrides className gets its own
        // tag without its own writeNode.
        numberElement.setAttribute("nameClass", className());
        saveAttributes(context, numberElement);

        // The activation times are stored on every save, after the XML element has been written.
        saveActivation(context);

        saved = true;
    }

    /**
     * True only when active and either never started or started at least 6 seconds ago. A start 5
     * seconds ago gives false, and one 6 seconds ago gives true.
     */
    public boolean isActiveNow() {
        if (!active) return false;
        if(lastStart == null) return true;

        long seconds = DateUtils.secondsSince(lastStart);
        return (seconds < 6)? false : true;//если меньше N сек назад запускали, то циклично не запускаем
    }

    public void loadActivation(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        try {
            SQLiteDatabase dataBase = db.getWritableDatabase();
            // Both times are read under this macro's uid. A blank stored value keeps the current
            // field, which onInit sets to null.
            String dateTimeString = db.findParameter(dataBase, uid,  "dateTimeLastActivationStart");
            String endDateTimeString = db.findParameter(dataBase, uid,  "dateTimeLastActivationEnd");
            if (StringUtils.isNotBlank(dateTimeString)) {
                lastStart = DateUtils.parseDateTime(dateTimeString);
            }
            if (StringUtils.isNotBlank(endDateTimeString)) {
                lastEnd = DateUtils.parseDateTime(endDateTimeString);
            }
        } catch (Exception e) {
            // Any failure is recorded in errorMessage instead of being thrown, and the helper is
            // closed in finally either way.
            errorMessage = "Error: " + e.getMessage();
        } finally {
            db.close();
        }
    }

    public void saveActivation(Context context) {
        DatabaseHelper db = new DatabaseHelper(context);
        try {
            SQLiteDatabase dataBase = db.getWritableDatabase();
            // Both parameters are written on every call, each passed through formatIsoDateTime
            // even when the field is null.
            db.saveParameter(dataBase, uid,  "dateTimeLastActivationStart",
                    DateUtils.formatIsoDateTime(lastStart));
            db.saveParameter(dataBase, uid,  "dateTimeLastActivationEnd",
                    DateUtils.formatIsoDateTime(lastEnd));
        } catch (Exception e) {
            errorMessage = "Error: " + e.getMessage();
        } finally {
            db.close();
        }
    }

    public boolean isSupported() {
        return false;
    }

    /**
     * Читает параметры объекта из узла, переданного как параметр.
     */
    @Override
    public void readNode(Context context, Node node, Profile profile) {
        super.readNode(context, node, profile);
        // Stored times are loaded only when the parent parse set loaded, which means isValid
        // passed.
        if (loaded) loadActivation(context);
    }

    /**
     * Выдает имя класса, соответствующее тому, куда нужно экспортировать данный объект.
     */
    @Override
    public String className() {
        return "VirtualMacrosButtonObj";
    }
}
