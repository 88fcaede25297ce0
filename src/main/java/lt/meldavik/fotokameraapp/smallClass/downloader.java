package lt.meldavik.fotokameraapp.smallClass;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class downloader {
    /**
     * Downloads url into destPath and waits for it. True only on HTTP 200 with the whole body
     * written; otherwise the partial file is removed.
     */
    public static boolean fromUrl(String url, String destPath) {
        File file = new File(destPath);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
            fileStream.write(connection.getInputStream(), file);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
