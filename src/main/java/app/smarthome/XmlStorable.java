/*
 * Contract for objects that can be cleared and written into an XML DOM under a given parent
 * element.
 */
package app.smarthome;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface XmlStorable {
    void clear();
    void writeXml(Context context, Element parentElement, Document doc);
}
