package utils;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * The application: keeps the one download folder every save writes into, and shares images or
 * sets them as wallpaper.
 */
public class ShareHelper extends Application {
    public static ShareHelper instance;
    public static int saveMode = 1;
    public static int requestCode = saveMode;

    public static ShareHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Shared images are passed as file:// uris.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getSaveDirectory(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getAppName(context));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getStorageDir() {
        return getSaveDirectory(instance);
    }

    public static String getDownloadPath() {
        return getSaveDirectory(instance);
    }

    public static void share(Activity activity, String path) {
        shareImage(activity, path);
    }

    public static void shareImage(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(intent, getAppName(activity)));
    }

    /**
     * Uses the file when one is given, otherwise the image shown in the view.
     */
    public static void setAsBackground(Activity activity, View view, File file) {
        try {
            Bitmap bitmap;
            if (file != null) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                Drawable drawable = ((ImageView) view).getDrawable();
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            Toast.makeText(activity, "Wallpaper set", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, "Failed to set wallpaper", Toast.LENGTH_SHORT).show();
        }
    }
}
