/*
 * Holds one profile's uid, display fields and state flags, and moves them to and from XML.
 * loadFromXmlNode fills the field whose name matches the node it is given, and writeAttributes
 * puts each non-null field on an element. copy and copyFrom duplicate a profile. clear resets
 * flags and optional fields. demo and demoActive are kept together by setDemo and applyDemoActive.
 */
package app.smarthome;

import android.content.Context;

import java.io.Serializable;

import app.util.StringUtils;
import app.common.BoolUtils;
import config.AppConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Profile implements XmlStorable, Serializable {
    public String uid;
    public String brief;
    public String name;
    public String nameColor;
    public boolean hidden;
    public Boolean demo;
    public boolean demoActive;
    public boolean saved;
    public boolean loaded;
    public String tag;

    public boolean sameUidAs(Profile oth){
        return (null!= oth) && StringUtils.equalsNullSafe(uid, oth.uid);
    }

    /**
     * The branches are independent, so each call sets at most the one field whose name equals the
     * node name.
     */
    public void loadFromXmlNode(Context ctx, Node node, Profile defVal) {
        if ("uid".equals(node.getNodeName())){
            uid = node.getNodeValue();
        }
        if ("brief".equals(node.getNodeName())){
            brief = node.getNodeValue();
        }
        if ("name".equals(node.getNodeName())){
            name = node.getNodeValue();
        }
        if ("nameColor".equals(node.getNodeName())){
            nameColor = node.getNodeValue();
        }
        if ("demo".equals(node.getNodeName())){
            // Going through setDemo makes demoActive follow the loaded demo value.
            setDemo(BoolUtils.isTrue(StringUtils.parseBooleanOrNull(node.getNodeValue())));
        }
    }

    /**
     * Each profile built this way gets a new uid from AppConfig.newUid.
     */
    public Profile(){
        this(AppConfig.newUid(), null, null);
    }

    public Profile(String brief, String name){
        this(AppConfig.newUid(), brief, name);
    }

    /**
     * saved and loaded are not set here and start as false.
     */
    public Profile(String uid, String brief, String name){
        this.uid= uid;
        this.brief = brief;
        this.name = name;
        this.nameColor = null;
        this.hidden = false;
        this.demoActive = false;
        this.demo = null;
        this.tag = null;
    }

    /**
     * Attributes go on setElem, and null fields are omitted rather than written empty.
     */
    public void writeAttributes(Context ctx, Element profileElem, Document d, Element setElem) {
        if (null!=uid){
            setElem.setAttribute("uid", uid);
        }
        if (null!=brief){
            setElem.setAttribute("brief", brief);
        }
        if (null!=name){
            setElem.setAttribute("name", name);
        }
        if (null!=nameColor){
            setElem.setAttribute("nameColor", nameColor);
        }
        if (null!=demo){
            // Boolean.toString writes "true" or "false".
            setElem.setAttribute("demo", demo.toString());
        }
    }

    /**
     * The no-arg constructor gives the copy a fresh uid. With forWrite true, copyFrom replaces it
     * with the source uid; with false, the copy keeps its own.
     */
    public Profile copy(boolean forWrite) {
        Profile newEntry= new Profile();
        newEntry.copyFrom(this, forWrite);
        return newEntry;
    }

    @Override
    public void writeXml(Context ctx, Element parentElem, Document d) {

    }

    @Override
    public void clear() {
        // uid, brief and name are kept, so a cleared profile still matches the same uid.
        this.loaded = false;
        this.saved = false;
        this.hidden = false;
        this.demoActive = false;
        this.demo = null;
        this.nameColor = null;
        this.tag = null;
    }

    public void copyFrom(Profile source, boolean forWrite) {
        // A null source leaves this profile unchanged.
        if (null!= source){
            if (forWrite){
                this.uid = source.uid;
            }
            this.brief = source.brief;
            this.name = source.name;
            this.nameColor = source.nameColor;
            this.hidden= source.hidden;
            this.demoActive = source.demoActive;
            this.demo = source.demo;
            this.saved = source.saved;
            this.loaded = source.loaded;
            this.tag = source.tag;
        }
    }

    /**
     * A null uid never matches, even when oth is also null.
     */
    public boolean matchesUid(String oth) {
        return (null!= uid) && (StringUtils.equalsNullSafe(uid, oth));
    }

    /**
     * Returns only StringUtils.last4 of the uid, so compare through the uid field or matchesUid,
     * not this value.
     */
    public String getUid() {
        return StringUtils.last4(uid);
    }

    public boolean hasUid() {
        return StringUtils.isNotBlank(uid);
    }

    public boolean isDemo() {
        return BoolUtils.isTrue(demo);
    }

    public boolean isTagged() {
        return StringUtils.isNotBlank(tag);
    }

    public void setDemo(boolean b) {
        this.demo = b;
        this.demoActive = b;
    }

    public void applyDemoActive(boolean flag) {
        // If demo is true, the flag is ignored: demo true with flag false still gives true.
        demoActive = isDemo() || flag;
    }

    public String describe(int indent){
        // Reports only the loaded and saved flags, preceded by indent spaces.
        return StringUtils.spaces(indent)+"load="+ loaded+ ", save="+ saved;
    }

    @Override
    public String toString() {
        return describe(0);
    }
}
