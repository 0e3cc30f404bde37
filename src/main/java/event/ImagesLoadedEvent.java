/*
 * Carries one converted page of ImageItem results to the screen.
 */
package event;

import java.util.List;

import model.ImageItem;

public class ImagesLoadedEvent {
    public List<ImageItem> images;

    public ImagesLoadedEvent(List<ImageItem> images) {
        this.images = images;
    }
}
