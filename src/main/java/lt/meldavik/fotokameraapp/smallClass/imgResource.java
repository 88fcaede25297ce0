package lt.meldavik.fotokameraapp.smallClass;

/**
 * One file of the photo folder (fileStream.PATH): its bare name, e.g. "image_1600000000000", and
 * its absolute path.
 */
public class imgResource {
    private final String filename;
    private final String path;

    public imgResource(String filename, String path) {
        this.filename = filename;
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }
}
