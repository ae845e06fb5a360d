// Stand-in for the host's android.app.wallpaper.WallpaperDescription, a class of Android 16 that
// SDK 35's android-all lacks. Robolectric's WallpaperManager shadow names it, so without it every
// wallpaper call fails with NoClassDefFoundError. On the test class path only; it does no work.
package android.app.wallpaper;

public final class WallpaperDescription {
}
