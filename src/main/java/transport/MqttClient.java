/*
 * Keeps one Paho async connection per controller key in a map that SubscribeListener fills once a
 * connection succeeds. publish sends a message to its controller's connection, or to all
 * connections, and reports each failed send through onError with that connection's key. disconnect
 * closes every connection and empties the map; the three hooks do nothing here.
 */
package transport;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.dravera.globussmarthouse.service.ServiceResult;
import events.MqttMessage;

/**
 * The service's MQTT connections, one for each controller, by the controller's key. The owner
 * overrides the hooks to learn of connections, arrived messages and errors.
 */
public class MqttClient {
    /**
     * A ConcurrentHashMap lets listener threads add connections while publish or disconnect
     * iterate over it, and its iterators do not throw on concurrent change.
     */
    public final Map<String, MqttAsyncClient> clients = new ConcurrentHashMap<>();

    public void onConnected(String controllerKey) {
    }

    public void onMessage(String topic, String payload) {
    }

    public void onError(String controllerKey, ServiceResult result) {
    }

    /**
     * Publishes on the message's controller, or on every connection when it names none. A
     * command from a tech object is "topic payload" in its query.
     */
    public void publish(MqttMessage message) {
        String topic = message.topic;
        String payload = message.message;
        // This runs only when no explicit topic is set. For example, the query "dom/light on"
        // gives topic "dom/light" and payload "on", while a query with no space is all topic with
        // an empty payload.
        if (topic == null && message.query != null) {
            int space = message.query.indexOf(' ');
            topic = space < 0 ? message.query : message.query.substring(0, space);
            payload = space < 0 ? "" : message.query.substring(space + 1);
        }
        for (Map.Entry<String, MqttAsyncClient> entry : clients.entrySet()) {
            // A null controllerUid sends on every connection; otherwise only the entry whose key
            // equals it is used, so an unknown uid publishes nowhere.
            if (message.controllerUid != null && !message.controllerUid.equals(entry.getKey()))
                continue;
            try {
                // A null payload is sent as empty bytes, and the retained flag is always false.
                entry.getValue().publish(topic, (payload != null ? payload : "").getBytes(), message.qos, false);
            } catch (MqttException e) {
                Log.d("Mqtt", "publish " + topic + ": " + e);
                // One connection failing is reported, and the loop goes on to the remaining
                // connections.
                onError(entry.getKey(), new ServiceResult("Error mqtt publish " + topic, e.toString()));
            }
        }
    }

    public void disconnect() {
        for (MqttAsyncClient client : clients.values()) {
            try {
                // Failures are only logged, so every client gets a disconnect attempt before the
                // map is cleared.
                client.disconnect();
            } catch (MqttException e) {
                Log.d("Mqtt", "disconnect: " + e);
            }
        }
        clients.clear();
    }
}
