/*
 * The loader ignores the node and parent it is given: it empties the list, sets loaded, and
 * returns this list for chaining.
 */
package device;

import android.content.Context;

import org.w3c.dom.Node;

import app.smarthome.Profile;
import app.smarthome.XmlList;

/**
 * The home's form objects, kept as its "ListFormObj" element. Nothing in the app adds one, so the
 * list is written empty and reading it only marks it loaded.
 */
public class FormObjList extends XmlList<Profile> {

    public FormObjList loadFormObjs(Context context, Node node, Profile parent) {
        clear();
        loaded = true;
        return this;
    }
}
