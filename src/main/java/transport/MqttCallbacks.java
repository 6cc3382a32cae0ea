/*
 * Adapts the Paho callback interface to the app's MqttClient hooks. A lost connection becomes an
 * onError call with a null controller key. Each arrived message is passed on as its topic plus the
 * payload bytes turned into a String, and delivery confirmations are ignored.
 */
package transport;

import com.dravera.globussmarthouse.service.ServiceResult;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Hands what a connection receives on to the app's MqttClient.
 */
public class MqttCallbacks implements MqttCallback {
    private final MqttClient client;

    public MqttCallbacks(MqttClient client) {
        this.client = client;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // String.valueOf turns a null cause into the text "null" rather than throwing.
        client.onError(null, new ServiceResult("Mqtt connection lost", String.valueOf(cause)));
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        client.onMessage(topic, new String(message.getPayload()));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
