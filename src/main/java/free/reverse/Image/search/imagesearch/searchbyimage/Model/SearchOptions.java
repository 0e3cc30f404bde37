/*
 * Holds one search request: a free-text query, a hint string and one filter per enum family. Each
 * filter starts at its unfiltered constant, and both strings start empty. As a Serializable
 * object, it can be handed between components whole.
 */
package free.reverse.Image.search.imagesearch.searchbyimage.Model;

import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchColor;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchLicense;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchSize;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchTime;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.Enum.SearchType;

import java.io.Serializable;

public class SearchOptions implements Serializable {

    public String query = "";
    /**
     * Java serializes enum fields by constant name, so renaming a constant in any of these enums
     * breaks deserialization of objects stored before the change.
     */
    public SearchColor searchColor = SearchColor.ANY_COLOR;
    public SearchLicense searchLicense = SearchLicense.NOT_FILTERED_BY_LICENSE;
    public SearchSize searchSize = SearchSize.ANY_SIZE;
    public SearchTime searchTime = SearchTime.ANY_TIME;
    public SearchType searchType = SearchType.ANY_TYPE;
    public String similiarSearchHint = "";
}
