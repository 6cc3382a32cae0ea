/*
 * Handles home-object tile events for HomeObjFragment. A toggle either clears the current
 * selection or selects a new uid, and a delete request opens a confirm dialog.
 */
package app.callbacks;

import android.content.Context;

import dialogs.ConfirmDialog;
import app.widgets.HomeObjView;

import com.dravera.globussmarthouse.HomeObjFragment;

public class HomeObjCallback extends HomeObjView {
    public final HomeObjFragment fragment;
    @Override
    public void onToggle(String uid){
        // A tap on the uid that is already selected clears the object, the uid and filterActive,
        // then redraws the list and the details. Any other uid goes to selectByUid.
        if (fragment.selectedUid!=null && fragment.selectedUid.equals(uid)) {
            // отжать
            fragment.selectedHomeObj = null;
            fragment.selectedUid = null;
            fragment.filterActive = false;
            fragment.refreshList();
            fragment.showSelectedDetails();
        } else {
            fragment.selectByUid(uid);
        }
    }
    @Override
    public void onDelete(String uid) {
        // The uid is parked on the fragment before the dialog opens. The dialog is shown with no
        // uid of its own.
        fragment.pendingDeleteUid = uid;
        fragment.getChildFragmentManager();
        new ConfirmDialog().show(fragment.getParentFragmentManager(), "dialog");
    }
    public HomeObjCallback(HomeObjFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
}
