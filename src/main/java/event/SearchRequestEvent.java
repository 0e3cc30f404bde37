package event;

/**
 * Asks for the next page of results when the current one is done.
 */
public class SearchRequestEvent {
}
