package model;

/**
 * One result as parsed from a search page. Sizes are 0 and texts null when the page omits them.
 */
public class SearchImage {
    public String dimensions;
    public int width;
    public int height;
    public String fileType;
    public String fileSize;
    public String title;
    public String sourceSite;
    public String thumbnailUrl;
    public int thumbnailWidth;
    public int thumbnailHeight;
    public String imageUrl;
    public String parsedUrl;
    public String pageUrl;
    public String sourceTitle;
}
