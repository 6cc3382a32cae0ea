/*
 * A HomeList bound to the service, whose onFormChanged dispatches each outgoing command by its
 * runtime type.
 */
package servicetasks;

import com.dravera.globussmarthouse.service.GlobusSmartHomeService;

import events.HomeFormEvent;
import events.HttpRequest;
import events.MqttMessage;
import home.HomeList;

/**
 * The service's homes. A command that a tech object sends goes out over its controller's
 * protocol: an HTTP request as a task, an MQTT message through the publish queue.
 */
public class HomeStore extends HomeList {
    public final GlobusSmartHomeService service;

    public HomeStore(GlobusSmartHomeService service) {
        this.service = service;
    }

    @Override
    public void onFormChanged(HomeFormEvent event) {
        if (event instanceof HttpRequest) {
            // A new HttpTask is created for each request and executed with a one-element array.
            service.new HttpTask(service).execute(new HttpRequest[]{(HttpRequest) event});
        } else {
            // Every event that isn't an HttpRequest must be an MqttMessage, or this cast throws
            // ClassCastException.
            service.enqueueMessage((MqttMessage) event);
        }
    }
}
