/*
 * Stand-in for Google Maps' UrlTileProvider (the maps client needs the Google Play services app, a
 * host program these machines lack; no map is drawn): map tiles of a given size in pixels, each
 * fetched from the URL that the subclass gives for its x, y and zoom.
 */
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider {
    final int width;
    final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
