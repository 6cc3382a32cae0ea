/*
 * A ControllerList bound to one Home that forwards each dispatched HomeFormEvent to that home's
 * onFormChanged.
 */
package home;

import controller.ControllerList;

import events.HomeFormEvent;

public class HomeChangeAdapter extends ControllerList {

    public final Home home;

    public HomeChangeAdapter(Home home) {
        this.home = home;
    }

    @Override
    public void dispatchCommand(HomeFormEvent event) {
        home.onFormChanged(event);
    }
}
