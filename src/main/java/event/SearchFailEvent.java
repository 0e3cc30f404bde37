/*
 * Tells the screen that a search page failed; it carries no data.
 */
package event;

public class SearchFailEvent {
}
