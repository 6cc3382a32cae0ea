/*
 * Handles taps on user password views in ListUserFragment. It finds the view with the tapped uid
 * among the fragment's grids and reports that view's User to the listener's onUserSelected.
 * onDelete is empty.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

import app.user.User;
import app.user.UserPasswordView;

import com.dravera.globussmarthouse.ListUserFragment;
import com.dravera.globussmarthouse.MainActivity;

public class ListUserCallback extends UserPasswordView {
    public final ListUserFragment fragment;
    @Override
    public void onToggle(String uid) {
        if (((MainActivity) fragment.getActivity()).currentHouse != null) {
            // The search goes two levels deep. Direct children of centerContainer that are
            // GridLayouts are scanned, then their UserPasswordView children. Other views at either
            // level are skipped.
            for (int i = 0; i < fragment.centerContainer.getChildCount(); i++) {
                final View element = fragment.centerContainer.getChildAt(i);
                if ((element != null) && (element instanceof GridLayout)) {
                    GridLayout container = (GridLayout) element;
                    for (int j = 0; j < container.getChildCount(); j++) {
                        final View child = container.getChildAt(j);
                        if ((child != null) && (child instanceof UserPasswordView)) {
                            User user = ((UserPasswordView) child).getUser();
                            // getUser must return a User with a non-null uid, or this comparison
                            // throws.
                            if (user.uid.equals(uid)) {
                                if(fragment.listener!=null) {
                                    fragment.listener.onUserSelected(user);
                                    // The break leaves only the inner loop. Later grids are still
                                    // scanned, so a uid repeated in another grid reports again.
                                    // With a null listener there is no break, and the scan
                                    // continues.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onDelete(String uid){
    }
    public ListUserCallback(ListUserFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;

    }
}
