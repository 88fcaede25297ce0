/*
 * Supplies OpenStreetMap raster tiles to a Google Maps tile overlay by building one 256-pixel tile
 * URL per requested x, y and zoom.
 */
package lt.meldavik.fotokameraapp.map.addons.osm;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class OpenStreetMapTileProvider extends UrlTileProvider {

    private static final String FORMAT = "http://tile.openstreetmap.org/%d/%d/%d.png";

    public OpenStreetMapTileProvider() {
        super(256, 256);
    }

    @Override
    public URL getTileUrl(int x, int y, int z) {
        try {
            // The path is zoom/x/y, so z goes first even though getTileUrl receives it last; a
            // malformed result yields null instead of an exception.
            return new URL(String.format(FORMAT, z, x, y));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
