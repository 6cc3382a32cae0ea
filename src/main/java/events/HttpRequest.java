/*
 * setUrl stores the URL and also makes it the request text. The copy constructor keeps the URL,
 * and falls back to the source's request text when the URL is null.
 */
package events;

/**
 * A command sent as an HTTP GET to the controller's path followed by the query.
 */
public class HttpRequest extends HomeFormEvent {
    public String url;

    public HttpRequest(String source, String uid, String name, String query, String controllerUid) {
        super(source, uid, name, query, controllerUid);
    }

    public HttpRequest(HttpRequest other) {
        super(other);
        this.url = other.url;
        this.requestText = other.url != null ? other.url : other.requestText;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
        this.requestText = url;
    }
}
