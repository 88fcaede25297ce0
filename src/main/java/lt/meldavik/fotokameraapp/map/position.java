/*
 * Mutable latitude and longitude pair with an enabled flag, used in lists by openMapWith. The
 * constructor takes latitude first. toString starts with a newline and a bar, so a printed list
 * shows one point per line.
 */
package lt.meldavik.fotokameraapp.map;

public class position {
    protected double lat;
    protected double lon;
    protected boolean enabled = true;

    public position(double lat, double lon) {
        super();
        this.lat = lat;
        this.lon = lon;
    }

    public double lat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double lon() {
        return lon;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "\n | position{" +
                "lat=" + lat +
                ", lon=" + lon +
                ", enabled=" + enabled +
                '}';
    }
}
