package listeners;

/**
 * Receives the position of a tapped image.
 */
public interface ImageClickListener {
    void openDetail(int pos);
}
