/*
 * Empty stand-in for a class that SDK 36 added: Robolectric 4.18.1's wallpaper shadow names it,
 * and SDK 35 lacks it. It lets the shadow load under test.
 */
package android.app.wallpaper;

public class WallpaperDescription
{
}
