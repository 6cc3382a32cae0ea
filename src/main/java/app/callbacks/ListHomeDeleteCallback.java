/*
 * On a delete event, removes the User profile with the given uid from the selected home's users,
 * then refreshes the fragment's center and settings panels.
 */
package app.callbacks;

import android.content.Context;

import app.smarthome.Profile;
import app.user.User;
import app.user.UserEditView;

import com.dravera.globussmarthouse.ListHomeFragment;

public class ListHomeDeleteCallback extends UserEditView {
    public final ListHomeFragment fragment;
    @Override
    public void onDelete(String uid){
        if (fragment.selectedHome!=null && uid!=null)
        {
            // Only the first User with a matching uid is removed. Non-User profiles are never
            // removed. The break right after remove stops the loop before any shifted index is
            // read.
            for (int i = 0; i< fragment.selectedHome.users.size(); i++) {
                Profile profile = (Profile) fragment.selectedHome.users.get(i);
                if (profile instanceof User && uid.equals(profile.uid))  {
                    fragment.selectedHome.users.remove(i);
                    break;
                }
            }
            // Both refreshes run even when no profile matched.
            fragment.refreshCenter();
            fragment.refreshSettings();
        }
    }
    public ListHomeDeleteCallback(ListHomeFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
}
