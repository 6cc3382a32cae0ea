/*
 * Receives controller-list events and passes them to ControllerFragment: navigation and controller
 * choice go to the fragment's listener, and delete requests open a confirm dialog.
 */
package app.callbacks;

import android.content.Context;

import dialogs.ConfirmDialog;
import app.widgets.ControllerView;

import com.dravera.globussmarthouse.ControllerFragment;

public class ControllerDialogListener extends ControllerView {
    public final ControllerFragment fragment;

    @Override
    public void onNavigate (int currentMenuId, String action){
        if (fragment.listener != null) {
            // The action argument is not forwarded; null is passed in its place.
            fragment.listener.onNavigate(currentMenuId, null);
        }
    }
    @Override
    public void openPath(String controllerDialog, Integer currentMenuId, Integer drawable)
    {
        if (fragment.listener!=null)
            fragment.listener.onControllerChosen(controllerDialog, currentMenuId, drawable);
    }
    @Override
    public void onDelete(String uid){
        // The uid is only stored on the fragment. The dialog itself receives no uid, so it must be
        // in place before show.
        fragment.deviceKey = uid;
        fragment.getChildFragmentManager();
        new ConfirmDialog().show(fragment.getParentFragmentManager(), "dialog");
    }
    public ControllerDialogListener(ControllerFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }
}
