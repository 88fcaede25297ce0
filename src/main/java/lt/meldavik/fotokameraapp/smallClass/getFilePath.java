package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
