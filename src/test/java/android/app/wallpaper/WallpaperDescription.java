package android.app.wallpaper;

/**
 * Test-only stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its method
 * signatures: the SDK 35 framework jar lacks it, so WallpaperManager can't load in tests without it.
 */
public final class WallpaperDescription {
}
