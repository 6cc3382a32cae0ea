/*
 * Holds one controller's connection settings (path, protocol, credentials, notify level, an
 * endpoint settings object and MQTT topics). It reads them attribute by attribute from XML and
 * writes them back as a Controller element. sendCommand fills an outgoing event with the address
 * and either a full URL or credentials. It then passes the event to the onSendCommand hook, which
 * does nothing here and is overridden by subclasses that route the event elsewhere.
 */
package controller;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import events.Endpoint;
import events.HomeFormEvent;
import events.HttpRequest;

import app.smarthome.Profile;

import app.util.NumberUtils;
import app.util.StringUtils;

public class ControllerConfig extends Profile {
    public String path;
    public String protocol;
    public String login;
    public String password;
    public Integer notifyLevel;
    public List<MqttTopic> topics;
    public Endpoint settings;
    public Boolean enabled;
    /* The last connection status that the service reported */
    public String statusText;


    public ControllerConfig() {
        this(null, null, null, null, 1);
    }
    /**
     * A null protocol becomes "HTTP"; settings and the topic list are created here, so later code
     * can use them without null checks.
     */
    public ControllerConfig(String uid, String name, String path, String protocol, Integer notify) {
        super(uid, name);
        this.path = path;
        settings = new Endpoint();
        if (protocol != null) {
            this.protocol = protocol;
        } else {
            this.protocol = "HTTP";
        }
        this.notifyLevel = notify;
        this.topics = new ArrayList();
    }
    @Override
    public void loadFromXmlNode(Context context, Node n, Profile parent) {
        // Called once per attribute node, and each check compares the attribute name, so one call
        // sets at most one of these fields; the notif value goes through
        // NumberUtils.parseIntOrNull.
        super.loadFromXmlNode(context, n, parent);
        if ( "path".equals(n.getNodeName()) )
            path = n.getNodeValue();
        if ( "protocol".equals(n.getNodeName()) )
            protocol = n.getNodeValue();
        if ( "login".equals(n.getNodeName()) )
            login = n.getNodeValue();
        if ( "passwd".equals(n.getNodeName()) )
            password = n.getNodeValue();
        if ( "notif".equals(n.getNodeName()) )
            notifyLevel = NumberUtils.parseIntOrNull(n.getNodeValue());
    }

    // path with a trailing '?' or '&' so that request parameters can be appended
    public String getBaseUrl() {
        String s = path;
        if ( s == null )
            s = "";
        else if ( s.indexOf('?') == -1 ) {
            s += StringUtils.isNotBlank(s) && s.charAt(s.length() - 1) != '/' ? "/" : "";
            s += "?";
        }
        else {
            s += s.indexOf('?') == -1 ?
                    '?' : '&';
        }
        return s;
    }

    public void sendCommand(HomeFormEvent event) {
        Log.d("LOG_CONTROLLER", "sendCommand " + event.toString());
        // HTTP requests get the base URL plus their query as the full URL; every other event gets
        // the raw path as its address, and gets the login and password only when login is
        // non-blank.
        if ( event instanceof HttpRequest) {
            String s = getBaseUrl() + event.query;
            event.address = getBaseUrl();
            event.setUrl(s);
        } else {
            event.address = this.path;
            if ( StringUtils.isNotBlank(login) ) {
                event.login = this.login;
                event.password = this.password;
            }
        }
        // Runs after the event is filled in, so overrides see the final address, URL and
        // credentials.
        onSendCommand(event);
    }
    public void onSendCommand(HomeFormEvent event) {
    }


    @Override
    public void writeXml(Context context, Element xmlRoot, Document xmlDoc) {
        // saved becomes true only after the element has been appended, so it stays false if any
        // step throws.
        saved = false;
        Element e = xmlDoc.createElement("Controller");
        writeAttributes(context, xmlRoot, xmlDoc, e);
        // Blank values are left out rather than written as empty attributes; the attribute names
        // match those read in loadFromXmlNode, for example the password is stored as passwd.
        if ( StringUtils.isNotBlank(path) )
            e.setAttribute("path", path);
        if ( StringUtils.isNotBlank(protocol) )
            e.setAttribute("protocol", protocol);
        if ( StringUtils.isNotBlank(login) )
            e.setAttribute("login", login);
        if ( StringUtils.isNotBlank(password) )
            e.setAttribute("passwd", password);
        if ( notifyLevel != null )
            e.setAttribute("notif", StringUtils.intToString(notifyLevel));

        // The settings and then each topic write themselves as children of the Controller element.
        settings.writeXml(context, e, xmlDoc);
        for ( int i=0; i < topics.size(); ++i ) {
            MqttTopic topic = topics.get(i);
            topic.writeXml(context, e, xmlDoc);
        }
        xmlRoot.appendChild(e);
        saved = true;
    }

    public String describe(int level) {
        StringBuilder text = new StringBuilder();
        // Indented by level spaces; the Profile part is described at level 0 so that it stays on
        // the same line.
        text.append(StringUtils.spaces(level));
        text.append("Controller");
        text.append(" {");
        text.append("uid='").append(uid).append('\'');
        text.append(",name='").append(name).append('\'');
        text.append(",controllerPath='").append(path).append('\'');
        text.append(", ");
        text.append(super.describe(0));
        text.append('}');
        return text.toString();
    }
}
