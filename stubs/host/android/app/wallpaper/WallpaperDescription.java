// Stands in for Android's android.app.wallpaper.WallpaperDescription (API 36): Robolectric 4.18.1's
// WallpaperManager shadow names it and SDK 35 lacks it, so without it every set-as-wallpaper fails.
package android.app.wallpaper;

public final class WallpaperDescription {
}
