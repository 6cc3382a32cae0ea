package home;

import controller.ControllerList;

import events.HomeFormEvent;

/**
 * Same forwarding as HomeChangeAdapter. HomeList uses it for controllers read from XML.
 */
public class HomeChangeAdapterAlt extends ControllerList {

    public final Home home;

    public HomeChangeAdapterAlt(Home home) {
        this.home = home;
    }

    @Override
    public void dispatchCommand(HomeFormEvent event) {
        home.onFormChanged(event);
    }
}
