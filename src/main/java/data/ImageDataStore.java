package data;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;

import java.util.ArrayList;

/**
 * Holds the result list handed from the grid to the detail screen.
 */
public class ImageDataStore {
    public static ArrayList<ImageData_old> images = new ArrayList<>();
}
