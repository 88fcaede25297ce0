package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class getFilePath {
    /**
     * A file holding the picked content: the Uri's stream is copied into the app's cache folder
     * (the same file each time) and its path returned; null when the content can't be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        File file = new File(context.getCacheDir(), "picked_image");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            fileStream.write(in, file);
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
