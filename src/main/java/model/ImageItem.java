package model;

/**
 * One reverse search result as shown in the grid and stored in ImgDataProvider; each field is
 * kept in the column of the same (lower-case) name.
 */
public class ImageItem {
    public String imgUrl;
    public String imgRefUrl;
    public String usg;
    public int height;
    public int width;
    public String size;
    public String hl;
    public int start;
    public int zoom;
    public String tbnId;
    public int tbnHeight;
    public int tbnWidth;
    public String ei;
    public String src;
    public String title;
    public String info;
    public String cite;
    public boolean selected;
    public boolean visible = true;
    public String simg;
    public String os;
    public String ity;
    public String hash;
}
