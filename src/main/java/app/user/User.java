/*
 * Holds a user profile with an access-right name, an optional password hash and a list of excluded
 * objects, saved to and loaded from XML. writeXml appends one User element with the inherited
 * attributes plus right and PasswdHash. loadFromXmlNode lets the superclass handle each node, then
 * takes right and PasswdHash from nodes of those names. Permission checks compare positions from
 * UserRight.indexOf.
 */
package app.user;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.smarthome.Profile;
import app.smarthome.StringList;
import app.util.StringUtils;

public class User extends Profile {

    public String right;
    public String passwordHash;
    public StringList objExcludes;

    /**
     * The no-argument constructor leaves uid and name null and defaults the right to USER_SETTING.
     */
    public User(){super(null, null); right = "USER_SETTING"; objExcludes = new StringList();}

    public User(String uid, String right) {
        super(uid, uid);
        this.right = right;
        objExcludes = new StringList();
    }

    @Override
    public void writeXml(Context context, Element element, Document doc) {
        // saved is cleared first and set only after the element is appended, so a write that
        // throws partway leaves it false.
        saved = false;
        Element userEl = doc.createElement("User");

        writeAttributes(context, element, doc, userEl);

        if (this.right != null) {
            userEl.setAttribute("right", this.right != null ? this.right : "");
        }
        if (passwordHash != null) {
            userEl.setAttribute("PasswdHash", passwordHash != null ? passwordHash : "");
        }
        // The objExclude child is written only when the list has entries, so an empty list leaves
        // no element.
        if (objExcludes.size() > 0) {
            Element exclEl = doc.createElement("objExclude");
            userEl.appendChild(exclEl);
            objExcludes.writeXml(context, exclEl, doc);
        }
        element.appendChild(userEl);
        saved = true;
    }

    @Override
    public void loadFromXmlNode(Context context, Node node, Profile parent) {
        super.loadFromXmlNode(context, node, parent);

        if ("right".equals(node.getNodeName())) {
            this.right = new String(node.getNodeValue());
        }
        if ("PasswdHash".equals(node.getNodeName())) {
            this.passwordHash = new String(node.getNodeValue());
        }
    }

    @Override
    public String describe(int shift) {
        StringBuilder result = new StringBuilder();
        result.append(StringUtils.spaces(shift));
        result.append("User {uid='");
        result.append(uid).append('\'').append(",name='");
        result.append(name).append('\'').append(",userRight='");
        result.append(right).append('\'').append(",passwHash='");
        result.append(passwordHash).append('\'').append(", ");
        // The superclass description is appended with zero indentation inside the braces.
        return result.append(super.describe(0)).append('}').toString();
    }

    /**
     * Compares levels from UserRight.indexOf. With own right USER_SETTING (3), asking for ADMIN
     * (4) gives 4 <= 3, false, and asking for USER (2) gives true. An unknown own right returns
     * false. An unknown requested right gets -1 and passes for any known own right.
     */
    public boolean hasRightAtLeast(String userRight) {
        if (right != null) {
            int self = UserRight.indexOf(right);
            int other = UserRight.indexOf(userRight);
            if (self == -1) {
                return false;
            }
            return other <= self;
        }
        return false;
    }

    public boolean isAdmin() {
        return hasRightAtLeast("ADMIN");
    }

    public boolean isUser() {
        return hasRightAtLeast("USER");
    }

    public boolean isUserSetting() {
        return hasRightAtLeast("USER_SETTING");
    }
}
