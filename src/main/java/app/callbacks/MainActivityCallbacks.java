/*
 * Receives HomeList events for MainActivity. Item selection becomes a navigation call, a chosen
 * node goes to onControllerChosen, and form changes are sent out either as HTTP requests or
 * through the service's MQTT queue. Form changes also check connectivity first.
 */
package app.callbacks;

import android.os.Bundle;

import app.files.NetworkChecker;
import events.HomeFormEvent;
import events.HttpRequest;
import events.MqttMessage;
import app.util.StringUtils;

import com.dravera.globussmarthouse.MainActivity;
import com.dravera.globussmarthouse.R;
import com.dravera.globussmarthouse.service.ServiceResult;

import home.HomeList;

public class MainActivityCallbacks extends HomeList {
    public final MainActivity activity;

    @Override
    public void onItemSet(int position, String query){
        // The query travels under the key "param1". position and the bundle go to navController.navigate.
        Bundle args = new Bundle();
        args.putString("param1",query);
        // As in MainActivity.onNavigate, a negative id (the clock tile's -1) is no destination.
        if (position >= 0)
            activity.navController.navigate(position, args, null);
    }
    @Override
    public void onNodeAdded(String androidId, Integer positionX, Integer positionY) {
        // androidId and both coordinates are passed straight to onControllerChosen.
        activity.onControllerChosen(androidId, positionX, positionY);
    }
    @Override
    public void onFormChanged(HomeFormEvent event){
        // When offline, nothing is sent. A ServiceResult with the no-internet text goes to
        // handleQuery instead.
        if (NetworkChecker.isConnected(activity, false)) {
            if (event instanceof HttpRequest) {
                // Each HttpRequest event is run through a new HttpRequestTask created on the
                // activity.
                activity.new HttpRequestTask(activity).execute(new HttpRequest[]{(HttpRequest) event});
            }
            else {
                // Any event that is not an HttpRequest must be an MqttMessage, or the cast throws.
                // With no service, the message is dropped.
                if (activity.service!=null)
                    activity.service.enqueueMessage((MqttMessage)event);
            }
        } else {
            activity.handleQuery(new ServiceResult(StringUtils.getStringOrEmpty(activity, R.string.no_internet_connection_mes)));
        }
    }
    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }
}
