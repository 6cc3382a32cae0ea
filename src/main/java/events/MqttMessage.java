/*
 * Only the five-argument constructor sets source, uid, query and controller uid; the other
 * constructors leave them null. Every constructor still stamps requestTime through the implicit
 * super().
 */
package events;

/**
 * An MQTT publish or an arrived message. A command from a tech object holds "topic payload" in
 * query; a message from the service screen or the broker holds topic and message itself.
 */
public class MqttMessage extends HomeFormEvent {
    /* Broker address, for the connection settings of a controller */
    public String path;
    public String topic;
    public String message;
    /**
     * No constructor sets this, so it stays 0 unless assigned directly.
     */
    public int qos;

    public MqttMessage(String source, String uid, String name, String query, String controllerUid) {
        super(source, uid, name, query, controllerUid);
    }

    public MqttMessage(String topic) {
        this.topic = topic;
    }

    // An arrived message: its payload is the reply.
    public MqttMessage(String topic, String message) {
        this.topic = topic;
        this.message = message;
        // The payload is also stored in response, the field HomeFormEvent keeps a reply in.
        this.response = message;
    }

    // The connection settings of a controller, named by its key.
    public MqttMessage(String path, String topic, String message, String login, String password, String name) {
        this.path = path;
        this.topic = topic;
        this.message = message;
        this.login = login;
        this.password = password;
        this.name = name;
    }
}
