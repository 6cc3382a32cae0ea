/*
 * The five-argument constructor sets the command's identity and query and copies the query into
 * requestText. The copy constructor carries over only the request side, leaving response,
 * responseTime and error unset, so a copy starts as an unanswered request. The two transports
 * extend this class.
 */
package events;

import java.util.Date;

import app.util.DateUtils;

/**
 * A command sent to a controller through a tech object, and the controller's reply. HttpRequest and
 * MqttMessage carry the transport's own fields.
 */
public class HomeFormEvent {
    /* Unique request key; replies are matched to their request by it */
    public String name;
    /* Uid of the tech object that sent it */
    public String uid;
    /* Who asked for it (a button, the voice, the schedule...) */
    public String source;
    public String controllerUid;
    /* Command text built from the tech object's template */
    public String query;
    public String address;
    public String login;
    public String password;
    public Date requestTime;
    public String requestText;
    public String response;
    public Date responseTime;
    public Exception error;

    public HomeFormEvent() {
        // Every event is stamped with its creation time, and the copy constructor later overwrites
        // this stamp.
        this.requestTime = DateUtils.now();
    }

    public HomeFormEvent(String source, String uid, String name, String query, String controllerUid) {
        this();
        this.source = source;
        this.uid = uid;
        this.name = name;
        this.query = query;
        this.requestText = query;
        this.controllerUid = controllerUid;
    }

    public HomeFormEvent(HomeFormEvent other) {
        this(other.source, other.uid, other.name, other.query, other.controllerUid);
        this.address = other.address;
        this.login = other.login;
        this.password = other.password;
        // The copy keeps the original's request time and text instead of the stamp and query set
        // by this(...).
        this.requestTime = other.requestTime;
        this.requestText = other.requestText;
    }

    /**
     * Does nothing here; only HttpRequest overrides it to store a URL.
     */
    public void setUrl(String url) {
    }

    @Override
    public String toString() {
        // Login and password are left out of this text.
        return getClass().getSimpleName() + " {name='" + name + "', uid='" + uid + "', source='" + source
                + "', query='" + query + "', address='" + address + "', response='" + response + "', error=" + error + '}';
    }
}
