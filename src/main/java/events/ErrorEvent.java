package events;

/**
 * A failed search page; messageRes is the string resource describing the failure.
 */
public class ErrorEvent {
    public int messageRes;

    public ErrorEvent(int messageRes) {
        this.messageRes = messageRes;
    }
}
