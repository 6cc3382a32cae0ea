/*
 * A controller configuration whose onSendCommand forwards each filled-in event to its owning
 * ControllerList's dispatchCommand.
 */
package controller;

import events.HomeFormEvent;

public class ControllerItem extends ControllerConfig {
    private final ControllerList owner;

    public ControllerItem(ControllerList owner) {
        super(null, null, null, null, 1);
        this.owner = owner;
    }

    @Override
    public void onSendCommand(HomeFormEvent event) {
        owner.dispatchCommand(event);
    }


}
