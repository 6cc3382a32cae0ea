package app.callbacks;

import app.buttons.ButtonObj;
import app.model.Device;

import com.dravera.globussmarthouse.MainActivity;

import java.util.ListIterator;

public class RefreshFilterTask implements Runnable {
    public final MainActivity activity;
    /**
     * Nothing runs until a query is set. run() leaves it in place afterwards.
     */
    public  String pendingQuery = null;

    @Override
    public void run() {
        if (activity.currentHouse != null && pendingQuery != null) {
            ListIterator iterator = activity.currentHouse.buttonObjs.listIterator();
            while (iterator.hasNext()) {
                Device deviceObj = (ButtonObj) iterator.next();
                // Devices with null params or a null backgroundColor are skipped. Only those whose
                // backgroundColor.find matches the query are refreshed.
                if (deviceObj.getParams() != null)
                    if (deviceObj.getParams().backgroundColor != null) {
                        if (deviceObj.getParams().backgroundColor.find(pendingQuery) != null)
                            deviceObj.refresh();
                    }
            }
        }
    }
    public RefreshFilterTask(MainActivity activity) {
        this.activity = activity;
    }
}
