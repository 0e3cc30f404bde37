/*
 * Robolectric tests of the saved-images screen and its pager, run against files written into the
 * app's download folder. The screen lists those files newest first, enters a selection mode on
 * long press, and deletes the marked files after a confirmation dialog. Tapping an item opens the
 * pager at that position, where the wallpaper and share buttons act on the current page. The
 * static image list is shared with the pager, so each test starts from an empty list and from a
 * stored permission flag.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.Jobs.*;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;

import free.reverse.Image.search.imagesearch.searchbyimage.R;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.DownloadedImageActivity;
import free.reverse.Image.search.imagesearch.searchbyimage.activities.DownloadedImagpagerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utils.ShareHelper;

@RunWith(RobolectricTestRunner.class)
public class SavedImagesTest {
    @Before
    public void reset() {
        // The list is static and outlives each test. The pager reads the same list, as the last
        // part of the pager test shows.
        DownloadedImageActivity.downloadedImages = new ArrayList<>();
        // The stored grant lets open() list the files without first asking for permission. Only
        // the permission test clears it.
        prefs().edit().clear().putBoolean("PERMISSISON", true).commit();
    }

    /**
     * Writes a 40x30 PNG filled with 0xff336699 and sets its modification time in milliseconds.
     * The listing order follows these times, and the wallpaper test checks that fill colour.
     */
    private static File save(String name, long time) throws Exception {
        File f = new File(ShareHelper.getDownloadPath(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        f.setLastModified(time);
        return f;
    }

    private static DownloadedImageActivity open() {
        DownloadedImageActivity saved = launch(DownloadedImageActivity.class);
        // Lets the main looper run so that work posted while the screen starts has finished before
        // any assertion.
        run(300);
        return saved;
    }

    private static View item(DownloadedImageActivity saved, int pos) {
        // The holder is null, and this throws, when the position has not been laid out.
        return saved.recyclerView.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    private static void longPress(View v) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Keeps the finger down past the platform's long-press timeout, so the view's pending
        // long-press check fires before the lift.
        run(ViewConfiguration.getLongPressTimeout() + 300);
        // The same down time ties the lift to the same gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        run(100);
    }

    private static boolean marked(DownloadedImageActivity saved, int pos) {
        // A selected item shows its selectedView overlay. Any other visibility counts as not
        // selected.
        return item(saved, pos).findViewById(R.id.selectedView).getVisibility() == View.VISIBLE;
    }

    private static void deleteAndAnswer(DownloadedImageActivity saved, int button) {
        saved.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks that the shown dialog is the delete confirmation, by its title text, before a
        // button is pressed.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(saved.getString(R.string.delete_title)));
        dialog.getButton(button).performClick();
        run(300);
    }

    @Test
    public void savedImagesNewestFirstSelectAllThenDeleteAfterConfirming() throws Exception {
        // Files are written out of order (2e9, 3e9, 1e9 ms), so the expected order below can only
        // come from sorting.
        File older = save("older.png", 2_000_000_000L);
        File newest = save("newest.png", 3_000_000_000L);
        File oldest = save("oldest.png", 1_000_000_000L);
        DownloadedImageActivity saved = open();
        assertEquals(Arrays.asList(newest, older, oldest), DownloadedImageActivity.downloadedImages);
        assertEquals(3, saved.recyclerView.getChildCount());
        // A long press on position 1 starts selection mode and marks only that item.
        longPress(item(saved, 1));
        assertTrue(saved.inActionMode);
        assertTrue(marked(saved, 1) && !marked(saved, 0));
        saved.findViewById(R.id.selectall).performClick();
        run(100);
        assertTrue(marked(saved, 0) && marked(saved, 1) && marked(saved, 2));
        // Cancelling must leave every file on disk. Confirming then deletes all three, empties the
        // list and ends selection mode.
        deleteAndAnswer(saved, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newest.exists() && older.exists() && oldest.exists());
        deleteAndAnswer(saved, DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists() || older.exists() || oldest.exists());
        assertEquals(0, saved.recyclerView.getChildCount());
        assertFalse(saved.inActionMode);
    }

    @Test
    public void deletionGoesFromTheLastPositionAndKeepsWhatCouldNotBeDeleted() throws Exception {
        File a = save("a.png", 4_000_000_000L);
        File folder = new File(ShareHelper.getDownloadPath(), "folder");
        // A non-empty folder, dated between a (4e9) and b (2e9), sits at position 1. File.delete
        // fails on a non-empty directory, so it stays in the list.
        assertTrue(folder.mkdir() && new File(folder, "inside").createNewFile() && folder.setLastModified(3_000_000_000L));
        File b = save("b.png", 2_000_000_000L);
        File c = save("c.png", 1_000_000_000L);
        DownloadedImageActivity saved = open();
        // Selects a at position 0. The taps then add c at position 3 and the folder at position 1,
        // while b at position 2 stays unselected.
        item(saved, 0).performLongClick();
        for (int pos : new int[]{3, 1}) {
            // Lets the previous selection change be processed before the next tap.
            run(100);
            item(saved, pos).performClick();
        }
        run(100);
        deleteAndAnswer(saved, DialogInterface.BUTTON_POSITIVE);
        // Only a and c are gone. The folder survives because it cannot be deleted, and b was never
        // selected.
        assertEquals(Arrays.asList(folder, b), DownloadedImageActivity.downloadedImages);
        assertTrue(folder.exists() && b.exists() && !a.exists() && !c.exists());
        assertEquals(2, saved.recyclerView.getChildCount());
    }

    @Test
    public void tapOpensThePagerThereWithWallpaperAndShare() throws Exception {
        List<File> files = Arrays.asList(save("one.png", 3_000_000_000L), save("two.png", 2_000_000_000L),
                save("three.png", 1_000_000_000L));
        DownloadedImageActivity saved = open();
        // Position 1 is "two.png". The title shows the page index plus one over the count.
        item(saved, 1).performClick();
        DownloadedImagpagerActivity pager = follow(saved, DownloadedImagpagerActivity.class);
        assertEquals("2/3", pager.titleView.getText().toString());
        pager.viewPager.setCurrentItem(2, false);
        run(100);
        assertEquals("3/3", pager.titleView.getText().toString());
        pager.findViewById(R.id.background_).performClick();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // Robolectric's wallpaper shadow keeps the bitmap that was set, and its pixel must match
        // the colour save() painted.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(pager)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(0xff336699, wallpaper.getPixel(1, 1));
        pager.findViewById(R.id.share).performClick();
        Intent chooser = started(pager);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent. Its stream must name the file on the current page,
        // index 2 ("three.png").
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(files.get(2).getPath(), stream.getPath());

        // With an empty list, neither button may start anything. Only share is checked for a
        // started activity.
        DownloadedImageActivity.downloadedImages = new ArrayList<>();
        DownloadedImagpagerActivity empty = launch(DownloadedImagpagerActivity.class);
        empty.findViewById(R.id.background_).performClick();
        empty.findViewById(R.id.share).performClick();
        assertNull(started(empty));
    }

    @Test
    public void withoutTheStoredGrantItAsksThenListsOnceGranted() throws Exception {
        // Without the stored flag, opening the screen must ask for permission with request code 33
        // and list nothing.
        prefs().edit().clear().commit();
        save("kept.png", 1_000_000_000L);
        DownloadedImageActivity saved = open();
        assertEquals(33, shadowOf(saved).getLastRequestedPermission().requestCode);
        assertEquals(0, saved.recyclerView.getChildCount());
        // Grants every requested permission (0 is PERMISSION_GRANTED). The screen must store the
        // flag and then list the file.
        saved.onRequestPermissionsResult(33, shadowOf(saved).getLastRequestedPermission().requestedPermissions, new int[]{0, 0});
        assertTrue(prefs().getBoolean("PERMISSISON", false));
        run(300);
        assertEquals(1, saved.recyclerView.getChildCount());
        // A fresh launch lists at once because the flag is now stored.
        assertEquals(1, open().recyclerView.getChildCount());
    }
}
