/*
 * Extends ArrayList<String> with a newline-joined text form, export to XML as one child element
 * per entry, and three lookups: exact match, substring and case-insensitive prefix. The inherited
 * ArrayList.clear satisfies XmlStorable.clear.
 */
package app.smarthome;

import android.content.Context;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import app.util.StringUtils;

public class StringList extends ArrayList<String> implements XmlStorable {

    @Override
    public String toString(){
        // Entries are joined with "\n" and there is no trailing newline: ["a","b"] gives "a\nb",
        // and an empty list gives "".
        String currString = "";
        int i = 0;
        for (int j = 0; j < this.size(); j++) {
            if (i>0){
                currString  += "\n";
            }
            currString += String.format("%s", this.get(j));
            i++;
        }
        return currString;
    }

    @Override
    public void writeXml(Context context, Element parentElement, Document doc) {
        // Entries are written in list order, each as a StringList element that carries the text in
        // its value attribute.
        for (int j = 0; j < this.size(); j++) {
            Element hmsTag = doc.createElement("StringList");
            hmsTag.setAttribute("value", this.get(j));
            parentElement.appendChild(hmsTag);
        }
    }

    public boolean hasExactMatch(String targetString){
        // The match is exact and case-sensitive. A null or blank target always gives false, even
        // if the list holds a blank entry.
        if (StringUtils.isNotBlank(targetString))
        {
            for (int j = 0; j < this.size(); j++) {
                if (targetString.equals(this.get(j)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsSubstring(String targetString) {
        // Case-sensitive. True when any entry contains the target, e.g. an entry "please turn on
        // light" contains "turn on". A null or blank target gives false.
        if (StringUtils.isNotBlank(targetString))
        {
            for (int j = 0; j < this.size(); j++) {
                if (this.get(j).contains(targetString)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any entry starts with the prefix, ignoring case, e.g. "first" for "fir".
     */
    public boolean containsPrefix(String prefix) {
        // There is no blank check here: prefix must not be null, and an empty prefix matches
        // whenever the list has at least one entry.
        for (int j = 0; j < this.size(); j++) {
            if (this.get(j).toLowerCase().startsWith(prefix.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
