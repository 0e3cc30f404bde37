/*
 * Orders files newest first by last-modified time: with f1 at 100 and f2 at 200, compare returns
 * 1, so f1 sorts after f2.
 */
package app.ui;

import free.reverse.Image.search.imagesearch.searchbyimage.activities.DownloadedImageActivity;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator
{

    public FileDateComparator(DownloadedImageActivity activity) {
    }

    @Override
    public int compare(Object o1, Object o2) {

        final File f1=(File)o1;
        File f2=(File)o2;
        return f2.lastModified() > f1.lastModified() ? 1 : (f2.lastModified() == f1.lastModified() ? 0 : -1);
    }
}
