package events;

import java.util.ArrayList;
import java.util.List;

import model.SearchImage;

/**
 * One page of results parsed by the image search loader.
 */
public class ResultsEvent {
    public List<SearchImage> images = new ArrayList<SearchImage>();
}
