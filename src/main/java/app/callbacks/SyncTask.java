/*
 * Holds the activity's saveLock while asking each tile's home object to send a get request for
 * that tile's uid, pausing 100 ms after every tile.
 */
package app.callbacks;

import android.util.Log;

import app.buttons.ButtonObj;

import com.dravera.globussmarthouse.MainActivity;

import java.util.concurrent.TimeUnit;

public class SyncTask implements Runnable{
    public final MainActivity activity;
    public SyncTask(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run()
    {
        if ((activity.currentHouse!=null) && (activity.currentHouse.buttonObjs!=null))
        {
            // The lock stays held for the whole loop, about 100 ms per tile. For example, 20 tiles
            // keep it held for roughly 2 seconds.
            activity.saveLock.lock();
            try{
                for (int i = 0; i< activity.currentHouse.buttonObjs.size(); i++) {
                    ButtonObj button = (ButtonObj)activity.currentHouse.buttonObjs.get(i);
                    if (button.getHomeObject() != null) button.getHomeObject().sendGet(button.uid);
                    // The pause happens after every tile, including those with no home object. An
                    // interrupt is printed and the loop carries on.
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.d("LOG_MAIN_ACTIVITY","Error sinchronization: "+e.getMessage());
            } finally {
                activity.saveLock.unlock();
            }
        }
    }
}
