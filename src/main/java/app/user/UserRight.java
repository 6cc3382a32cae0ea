/*
 * Defines the five access rights in ascending order. indexOf fills a shared static list on its
 * first non-null call and returns a right's position, which User treats as its level. allRights
 * builds UserRight profiles for the same five codes, with display names from string resources.
 */
package app.user;

import android.content.Context;

import com.dravera.globussmarthouse.R;

import java.util.ArrayList;
import java.util.List;

import app.smarthome.Profile;

public class UserRight extends Profile {

    /**
     * Shared and mutable; it stays empty until indexOf is called with a non-null right.
     */
    public static List<String> rights = new ArrayList<>();

    // Rights are ordered from the lowest to the highest; the index is the level.
    public static int indexOf(String right)     {
        // A null right returns -1 without filling the list.
        if (right != null) {
            if (rights.size() == 0) {
                rights.add("NO");
                rights.add("READONLY");
                rights.add("USER");
                rights.add("USER_SETTING");
                rights.add("ADMIN");
            }
            // Matching is exact and case-sensitive: ADMIN gives 4, while admin gives -1.
            for (int i = 0; i < rights.size(); i++) {
                if (right.equals(rights.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public UserRight(String uid, String name) {
        super(uid, name);
    }

    public static List<UserRight> allRights(Context context) {
        // This local list shadows the static one; each call builds a new list and leaves the
        // static list as it was.
        List<UserRight> rights = new ArrayList<>();
        rights.add(new UserRight("NO", context.getResources().getString(R.string.right_no_text)));
        rights.add(new UserRight("READONLY", context.getResources().getString(R.string.right_readonly_text)));
        rights.add(new UserRight("USER", context.getResources().getString(R.string.right_user_text)));
        rights.add(new UserRight("USER_SETTING", context.getResources().getString(R.string.right_user_settings_text)));
        rights.add(new UserRight("ADMIN", context.getResources().getString(R.string.right_admin_text)));
        return rights;
    }
}
