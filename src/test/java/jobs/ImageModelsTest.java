/*
 * Unit checks for image-related helpers. They cover how the grid image view measures its free side
 * from an original size or a drawable, that the grid adapter still has a footer row with no list,
 * that ImageData_old survives a Parcel round trip, and that the file date comparator treats equal
 * modification times as equal.
 */
package jobs;

import static org.junit.Assert.*;
import static support.Jobs.app;

import android.graphics.drawable.ShapeDrawable;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import app.ui.FileDateComparator;
import free.reverse.Image.search.imagesearch.searchbyimage.CustomWidget.AdjustableImageView;
import free.reverse.Image.search.imagesearch.searchbyimage.Model.ImageData_old;
import free.reverse.Image.search.imagesearch.searchbyimage.R;
import ui.results.ImageGridAdapter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageModelsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a MeasureSpec from a size and a mode.
     */
    private static int spec(int size, int mode) {
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * Measures the view with the given specs and returns "WxH", so each case is a single string
     * assertion.
     */
    private static String measure(View v, int w, int wMode, int h, int hMode) {
        v.measure(spec(w, wMode), spec(h, hMode));
        return v.getMeasuredWidth() + "x" + v.getMeasuredHeight();
    }

    @Test
    public void gridImageDerivesTheFreeSideFromTheOriginalSize() {
        View holder = LayoutInflater.from(app()).inflate(R.layout.image_holder, new FrameLayout(app()), false);
        AdjustableImageView image = holder.findViewById(R.id.imageData);
        // A 400x200 original gives the 2:1 ratio used by the cases below.
        image.originalWidth = 400;
        image.originalHeight = 200;
        int exactly = View.MeasureSpec.EXACTLY;
        int atMost = View.MeasureSpec.AT_MOST;
        // Width is exactly 300 and height may go up to 1000, so the height is 300*200/400 = 150.
        assertEquals("300x150", measure(image, 300, exactly, 1000, atMost));
        // The 100 height cap wins over the derived 150, and the width stays at the exact 300.
        assertEquals("300x100", measure(image, 300, exactly, 100, atMost));
        // Height is exactly 100, so the derived width is 200, which is clamped to the 150 limit.
        assertEquals("150x100", measure(image, 150, atMost, 100, exactly));
        // Once the holder sits inside a ScrollView, the same specs are expected to give 200x100,
        // so the 150 width limit is no longer applied.
        new ScrollView(app()).addView(holder);
        assertEquals("200x100", measure(image, 150, atMost, 100, exactly));
        // With originalWidth 0, the drawable's 40x30 intrinsic size is used instead: 300*30/40 =
        // 225.
        image.originalWidth = 0;
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(40);
        drawable.setIntrinsicHeight(30);
        image.setImageDrawable(drawable);
        assertEquals("300x225", measure(image, 300, exactly, 1000, atMost));
        // With adjustViewBounds off, the original size is ignored and the height comes out as the
        // drawable's intrinsic 30.
        image.setAdjustViewBounds(false);
        image.originalWidth = 400;
        assertEquals("300x30", measure(image, 300, exactly, 1000, atMost));
        // With no drawable and no original size, the free side measures 0.
        AdjustableImageView empty = new AdjustableImageView(app(), null);
        empty.setAdjustViewBounds(true);
        assertEquals("300x0", measure(empty, 300, exactly, 1000, atMost));
    }

    @Test
    public void aGridWithoutAListStillHasItsFooterRow() {
        // Even with a null list, the adapter counts one item, the footer, of view type 1, and
        // setShowProgress(false) must not throw.
        ImageGridAdapter grid = new ImageGridAdapter(null, app(), null);
        assertEquals(1, grid.getItemCount());
        assertEquals(1, grid.getItemViewType(0));
        grid.setShowProgress(false);
    }

    @Test
    public void imageDataSurvivesAParcelRoundTrip() {
        ImageData_old data = new ImageData_old();
        data.id = "img005";
        // An empty mimetype stays empty through the round trip, while getMimetype reports jpg for
        // it.
        data.mimetype = "";
        data.height = 1200;
        data.imageUrl = "https://www.google.com/thumb/img005.png";
        data.oImageUrl = null;
        data.width = 800;
        data.title = "Azure glacier at night";
        data.rid = "d1";
        data.openUrl = "https://nature.example.net/x";
        data.tu = "tu";
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Reading must restart at position 0, where writing began.
        parcel.setDataPosition(0);
        ImageData_old back = ImageData_old.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The fields are joined into one string so a single assertion covers them all, including
        // the null oImageUrl.
        assertEquals(data.id + data.height + data.imageUrl + data.oImageUrl + data.width + data.title + data.rid + data.openUrl + data.tu,
                back.id + back.height + back.imageUrl + back.oImageUrl + back.width + back.title + back.rid + back.openUrl + back.tu);
        assertEquals("jpg", back.getMimetype());
        assertEquals("", back.mimetype);
    }

    @Test
    public void savedFilesOfTheSameTimeCompareEqual() throws Exception {
        File one = tmp.newFile("one");
        File two = tmp.newFile("two");
        // Both files get the same timestamp, so compare must return 0; the comparator is built
        // with a null argument here.
        assertTrue(one.setLastModified(1_000_000L) && two.setLastModified(1_000_000L));
        assertEquals(0, new FileDateComparator(null).compare(one, two));
    }
}
