/*
 * Holds a ListHomeFragment for HomeButtonView's home-button listener and overrides none of that
 * interface's methods.
 */
package app.callbacks;

import com.dravera.globussmarthouse.ListHomeFragment;

import home.HomeButtonView;

public class ListHomeCallback implements HomeButtonView.ButtonHomeListener {
    public final ListHomeFragment fragment;
    public ListHomeCallback(ListHomeFragment fragment){
        this.fragment = fragment;
    }
}
