/*
 * Calls update on each tile of the current house whose home object has a tech link with
 * pendingQuery's uid. pendingQuery has to be assigned before the task runs.
 */
package app.callbacks;

import app.buttons.ButtonObj;
import app.model.Device;

import com.dravera.globussmarthouse.MainActivity;

import java.util.ListIterator;

public class RefreshFilterTask implements Runnable {
    public final MainActivity activity;
    /**
     * While this is null, run does nothing. The value stays set after run, so a later run repeats
     * the same query.
     */
    public  String pendingQuery = null;

    @Override
    public void run() {
        if (activity.currentHouse != null && pendingQuery != null) {
            ListIterator iterator = activity.currentHouse.buttonObjs.listIterator();
            while (iterator.hasNext()) {
                // Each element must be a ButtonObj. It is held through its Device type, which has
                // the home-object and update calls used below.
                Device deviceObj = (ButtonObj) iterator.next();
                // Tiles without a home object are skipped. Only those whose object links the tech
                // object with the query's uid are refreshed.
                if (deviceObj.getHomeObject() != null)
                    if (deviceObj.getHomeObject().techLinks != null) {
                        if (deviceObj.getHomeObject().techLinks.findByUid(pendingQuery) != null)
                            deviceObj.update();
                    }
            }
        }
    }
    public RefreshFilterTask(MainActivity activity) {
        this.activity = activity;
    }
}
