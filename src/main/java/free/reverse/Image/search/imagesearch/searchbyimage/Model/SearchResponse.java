/*
 * Carries nine public String fields and no behaviour; callers set and read them directly.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model;

public class SearchResponse {
    public String id;
    public String ity;
    public String oh;
    public String ou;
    public String ow;
    public String pt;
    public String rid;
    public String ru;
    public String tu;
}
