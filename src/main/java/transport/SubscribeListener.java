/*
 * Serves as the Paho action listener for one controller's connect call. On success it subscribes
 * all the controller's topics, then puts the client into the shared map under settings.name, then
 * fires onConnected. A subscribe that throws falls through to onFailure. onFailure writes the
 * error into the ServiceResult given at construction and passes that same object to onError.
 */
package transport;

import com.dravera.globussmarthouse.service.ServiceResult;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;

import events.MqttMessage;

/**
 * Follows a connection attempt: once connected it subscribes the controller's topics and registers
 * the connection under the controller's key; a failure is reported through the client.
 */
public class SubscribeListener implements IMqttActionListener {
    private final MqttClient client;
    private final String[] topics;
    private final MqttAsyncClient asyncClient;
    private final MqttMessage settings;
    private final ServiceResult result;
    private final String pathMes;

    public SubscribeListener(MqttClient client, String[] topics, MqttAsyncClient asyncClient, MqttMessage settings,
                             ServiceResult result, String pathMes) {
        this.client = client;
        this.topics = topics;
        this.asyncClient = asyncClient;
        this.settings = settings;
        this.result = result;
        this.pathMes = pathMes;
    }

    @Override
    public void onSuccess(IMqttToken token) {
        try {
            // new int[topics.length] is all zeros, so every topic is subscribed at QoS 0.
            asyncClient.subscribe(topics, new int[topics.length]);
            // The client is registered only after subscribe was issued without throwing, so
            // publish never reaches a connection whose subscribe call failed.
            client.clients.put(settings.name, asyncClient);
            client.onConnected(settings.name);
        } catch (MqttException e) {
            onFailure(token, e);
        }
    }

    @Override
    public void onFailure(IMqttToken token, Throwable exception) {
        // pathMes names the attempt in the text; the ServiceResult instance handed in is changed
        // in place, so every holder of it sees the error.
        result.error = "Error mqtt " + pathMes + ": " + exception;
        client.onError(settings.name, result);
    }
}
