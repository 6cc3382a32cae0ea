/*
 * A list of profile entries with XML load and save. Lookups, reordering and removal cast entries
 * to Profile and match the first entry by uid or brief. writeXml and clear cast entries to
 * XmlStorable and delegate to each non-null one. loadFromXml rebuilds the list, creating one entry
 * per element child through createItem, which subclasses must override. The loaded and saved flags
 * record whether the last load or write finished.
 */
package app.smarthome;

import android.content.Context;

import java.util.ArrayList;
import java.util.ListIterator;

import app.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlList<E> extends ArrayList<E> implements XmlStorable {
    public boolean loaded = false;
    public boolean saved = false;
    public boolean pending = false;

    /**
     * Returns the first entry in list order whose brief matches, or null if none does.
     */
    public E findByBrief(String brief) {
        for (ListIterator<E> it = listIterator(); it.hasNext();) {
            E entry = it.next();
            if (StringUtils.equalsNullSafe(((Profile)entry).brief, brief)){
                return entry;
            }
        }
        return null;
    }

    public E findByUid(String uid) {
        for (ListIterator<E> it = listIterator(); it.hasNext();) {
            E entry = it.next();
            if (StringUtils.equalsNullSafe(((Profile)entry).uid, uid)){
                return entry;
            }
        }
        return null;
    }

    /**
     * Same matching as findByBrief, but returns a position, or -1 when no entry matches.
     */
    public int indexOfBrief(String brief) {
        int i = 0;
        while (i < size()){
            if (StringUtils.equalsNullSafe(((Profile)get(i)).brief, brief)){
                return i;
            }
            i++;
        }
        return -1;
    }

    public int indexOfUid(String uid) {
        int i = 0;
        while (i< size()){
            if (StringUtils.equalsNullSafe(((Profile)get(i)).uid, uid)){
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Swaps the matching entry with the one after it: [A,B,C] with moveDown of B gives [A,C,B].
     * The last entry is never checked, so it returns false, as does a missing uid.
     */
    public boolean moveDown(String uid) {
        int i = 0;
        while (i < (size()-1)){
            if (StringUtils.equalsNullSafe(((Profile)get(i)).uid, uid)){
                E entryIn = get(i);
                set(i, get(i+1));
                set(i+1, entryIn);
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * The search starts at index 1, so the first entry cannot move up and gives false.
     */
    public boolean moveUp(String uid) {
        int i = 1;
        while (i < size()){
            if (StringUtils.equalsNullSafe(((Profile)get(i)).uid, uid)){
                E entryIn = get(i);
                set(i, get(i-1));
                set(i-1, entryIn);
                return true;
            }
            i++;
        }
        return false;
    }

    @Override
    public void writeXml(Context ctx, Element parentElem, Document d) {
        // saved is cleared first, so it stays false if an entry's writeXml throws.
        saved = false;
        for (ListIterator<E> it = listIterator(); it.hasNext();) {
            E entry = it.next();
            if (null!= entry){
                ((XmlStorable) entry).writeXml(ctx, parentElem, d);
            }
        }
        saved= true;
    }

    /**
     * Entries are cleared before super.clear removes them from the list.
     */
    @Override
    public void clear(){
        for (ListIterator<E> it = listIterator(); it.hasNext();) {
            E entry = it.next();
            if (null!= entry){
                ((XmlStorable) entry).clear();
            }
        }
        loaded = false;
        saved = false;
        pending = false;
        super.clear();
    }

    public void loadFromXml(Context ctx, Element parentElem, Profile defVal) throws Exception {
        // Loading replaces the current contents rather than appending, and it also resets loaded.
        clear();

        NodeList children = parentElem.getChildNodes();

        int i = 0;
        while (i < children.getLength()){
            Node child = children.item(i);
            // Text, comment and other non-element children are skipped.
            if (child.getNodeType() == Node.ELEMENT_NODE){
                E newEntry = createItem(ctx, child, defVal);
                if (null!=newEntry){
                    add(newEntry);
                }
            }
            i++;
        }
        // Set only after every child is processed; an exception from createItem leaves loaded
        // false.
        loaded= true;
    }

    /**
     * Always throws here, so loadFromXml fails on the first element child unless a subclass
     * overrides this.
     */
    public E createItem(Context ctx, Node node, Profile defVal) throws Exception {
        throw new Exception("No realization XmlList.loadFromXmlElement!");
    }

    /**
     * Only the first entry with that uid is removed.
     */
    public boolean removeByUid(String uid) {
        E one = findByUid(uid);
        if (null!=one){
            return remove(one);
        }
        return false;
    }

    /**
     * Writes a header with the class name and flags, then each entry's toString on its own line,
     * indented three more spaces.
     */
    public String describe(int indent){
        StringBuilder s = new StringBuilder();
        s.append(StringUtils.spaces(indent));
        s.append(getClass().getSimpleName()+ ": ");
        s.append("{"+ flagsText() +"}\n");
        for (ListIterator<E> it = listIterator(); it.hasNext();) {
            E entry = it.next();
            s.append(StringUtils.spaces(indent +3)+ entry.toString()+ "\n");
        }
        return s.toString();
    }

    /**
     * The pending flag is not included.
     */
    public String flagsText(){
        return "load="+ loaded+ ", save="+ saved;
    }

    @Override
    public String toString() {
        return describe(0);
    }
}
