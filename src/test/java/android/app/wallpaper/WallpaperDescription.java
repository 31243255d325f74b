package android.app.wallpaper;

/**
 * The host's part, not the app's: an empty stand-in for a class that Robolectric 4.18.1's shadow of
 * WallpaperManager names but the SDK 35 runtime it runs on (android-all 15-robolectric-14663667-2)
 * does not hold. Without it WallpaperManager cannot load, so the app could never set a wallpaper
 * under the host. Nothing reads it on SDK 35.
 */
public final class WallpaperDescription {
}
