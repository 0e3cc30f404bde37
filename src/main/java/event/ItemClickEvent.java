package event;

/**
 * A tap on a result: its position in the grid and its hash in the result store.
 */
public class ItemClickEvent {
    public int position;
    public String hash;

    public ItemClickEvent(int position, String hash) {
        this.position = position;
        this.hash = hash;
    }
}
