package cache;

import java.util.ArrayList;
import java.util.List;

import model.ImageItem;

/**
 * The results the detail screen pages through.
 */
public class ResultCache {
    public static List<ImageItem> results = new ArrayList<ImageItem>();
}
