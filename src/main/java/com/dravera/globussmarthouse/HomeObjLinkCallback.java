/*
 * Item view for one tech link in the details panel. Edit navigates to that tech object through the
 * fragment's listener. Delete removes the link from the fragment's selected object and redraws
 * both of the fragment's panels. It reads and writes the fragment's state directly, so it acts
 * only on the fragment it was built with.
 */
package com.dravera.globussmarthouse;

import android.content.Context;

import app.smarthome.Profile;

import app.evvelix.EvveLix;

import app.widgets.EvveLixItemView;

/**
 * Edit and delete callbacks for technical-object items, applied to the selection held by the
 * owning HomeObjFragment.
 */
public class HomeObjLinkCallback extends EvveLixItemView {

    /**
     * The owning fragment, whose listener and selection this view uses.
     */
    public final HomeObjFragment fragment;

    public HomeObjLinkCallback(HomeObjFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onEdit(String uid) {
        if (fragment.listener != null) {
            // The tech object's uid is passed as the navigation argument.
            fragment.listener.onNavigate(R.id.nav_evvelix, uid);
        }
    }

    @Override
    public void onDelete(String uid) {
        // Does nothing when no home object is selected or the uid is null.
        if ((fragment.selectedHomeObj == null) || (uid == null))
            return;

        for (int i = 0; i < fragment.selectedHomeObj.techLinks.size(); i++) {
            Profile profile = (Profile) fragment.selectedHomeObj.techLinks.get(i);
                // Only the first EvveLix with a matching uid is removed. Stopping right away also
                // avoids index shifting after the removal.
                if ((profile instanceof EvveLix) && uid.equals(profile.uid)) {
                    fragment.selectedHomeObj.techLinks.remove(i);
                    break;
                }
        }

        // Both views refresh even when nothing matched.
        fragment.refreshList();
        fragment.showSelectedDetails();
    }
}
