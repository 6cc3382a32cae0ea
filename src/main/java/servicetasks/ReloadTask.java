/*
 * Rebuilds the service's push and schedule lists from scratch while holding the service's lock.
 * Both lists are emptied first. Then each non-demo home passes every controller to
 * collectPushHomes and adds the tiles that are macros or whose home object has logging on. Because
 * the lock is held across both the clearing and the refilling, no other holder of that lock sees a
 * half-built list.
 */
package servicetasks;

import com.dravera.globussmarthouse.service.GlobusSmartHomeService;

import java.util.ListIterator;

import app.button.VirtualMacrosButtonObj;
import app.buttons.ButtonObj;
import controller.ControllerConfig;
import home.Home;

/**
 * Rebuilds, after the homes are loaded, the objects that the timer polls for pushes and the tiles
 * that it runs on schedule (macros) or logs.
 */
public class ReloadTask implements Runnable {
    public final GlobusSmartHomeService service;

    public ReloadTask(GlobusSmartHomeService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The unlock sits in the finally block, so an exception thrown while collecting still
        // releases the lock.
        service.lock.lock();
        try {
            service.pushHomes.clear();
            service.scheduleList.clear();
            for (ListIterator<Home> iHome = service.homes.listIterator(); iHome.hasNext(); ) {
                Home h = iHome.next();
                // Demo homes add nothing to either list.
                if (h.isDemo())
                    continue;
                for (int i = 0; i < h.controllers.size(); i++) {
                    service.collectPushHomes(h, (ControllerConfig) h.controllers.get(i));
                }
                for (int i = 0; i < h.buttonObjs.size(); i++) {
                    ButtonObj button = (ButtonObj) h.buttonObjs.get(i);
                    // A macro tile is scheduled whatever its home object is; any other tile needs
                    // a non-null home object with logging on, and the null check keeps isLoggingOn
                    // from being called on a tile that has none.
                    if (button instanceof VirtualMacrosButtonObj
                            || (button.getHomeObject() != null && button.getHomeObject().isLoggingOn())) {
                        service.scheduleList.add(button);
                    }
                }
            }
        } finally {
            service.lock.unlock();
        }
    }
}
