package lt.meldavik.fotokameraapp.smallClass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.activeandroid.query.Select;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import lt.meldavik.fotokameraapp.db.fileList;
import lt.meldavik.fotokameraapp.db.settings;

/**
 * Files on external storage: the photo folder PATH (camera shots named "image_<ms>", no
 * extension), the download folder PATH_OTHER (message attachments, settings files) and the text
 * files of writeFileTxt, which live in "infotrans" beside the PDFs and map tile DBs, outside PATH.
 */
public class fileStream {

    /** The photo folder, without a trailing '/'. */
    public static String PATH = external() + "/.infotrans_images";
    /** The download folder; it ends with '/' because callers append the bare file name. */
    public static String PATH_OTHER = external() + "/infotrans/files/";

    static {
        // SocketService writes into PATH_OTHER without createFolder, so it exists once read.
        new File(PATH_OTHER).mkdirs();
    }

    /**
     * Re-reads the external storage, which may have been mounted (or, under Robolectric, replaced)
     * after the class was first loaded.
     */
    public fileStream() {
        PATH = external() + "/.infotrans_images";
        PATH_OTHER = external() + "/infotrans/files/";
    }

    private static String external() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The folder of the writeFileTxt files. */
    private static File txtFile(String name) {
        return new File(external() + "/infotrans", name);
    }

    public void createFolder() {
        new File(PATH).mkdirs();
        new File(PATH_OTHER).mkdirs();
    }

    /** The files of PATH by name, so in shooting order; empty, never null, when there are none. */
    public ArrayList<imgResource> nuskaitoVisaAplankala() {
        ArrayList<imgResource> list = new ArrayList<>();
        File[] files = new File(PATH).listFiles();
        if (files == null) return list;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile()) list.add(new imgResource(f.getName(), f.getAbsolutePath()));
        }
        return list;
    }

    /** Copies source over destination, making destination's folder when missing. */
    public void copy(File source, File destination) throws IOException {
        destination.getAbsoluteFile().getParentFile().mkdirs();
        write(new FileInputStream(source), destination);
    }

    /** Writes the stream into the file and closes both; shared by copy, downloader and getFilePath. */
    static void write(InputStream in, File file) throws IOException {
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
    }

    public void trintiNuotraukas() {
        for (imgResource img : nuskaitoVisaAplankala()) new File(img.getPath()).delete();
    }

    public static void trintiVienaFoto(String fileName) {
        new File(PATH, fileName).delete();
    }

    public void writeFileTxt(String name, String text) throws IOException {
        File file = txtFile(name);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** The text of a writeFileTxt file, or "" when it is missing or unreadable. */
    public String readFileTxt(String name) {
        try {
            return new String(readBytes(txtFile(name)), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void trintiVienaFaila(String name) {
        txtFile(name).delete();
    }

    /** The file's bytes as Base64 without line breaks; "" when it can't be read. */
    public String imageToBase64(String path) {
        try {
            return Base64.encodeToString(readBytes(new File(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The image scaled down so its longer side is at most settings.img_width_height (1600 until
     * the server sends its settings); null when the file is no image.
     */
    public Bitmap compressImage(String path) {
        settings s = settings.getSettings();
        int max = s != null && s.img_width_height > 0 ? s.img_width_height : 1600;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= max) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= max) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * max / longer, bitmap.getHeight() * max / longer, true);
    }

    /** Writes the bitmap over path as JPEG of settings.img_quality (85 until the server sends it). */
    public void writeImageT(String path, Bitmap bitmap) throws IOException {
        if (bitmap == null) return;
        settings s = settings.getSettings();
        int quality = s != null && s.img_quality > 0 ? s.img_quality : 85;
        OutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /** A thumbnail of about 290 px, decoded at a reduced sample size; null when there is none. */
    public Bitmap smallBitmapForDisplay(File file) {
        if (file == null || !file.isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 290) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * Cleans the download folder PATH_OTHER: all of its files, or only those no fileList row names
     * any more. The map tile DBs and PDFs are in "infotrans" itself, so they are never touched.
     */
    public static void delete_all_unnecessary_files_from_infot_folder(boolean all) {
        File[] files = new File(PATH_OTHER).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile() && (all || new Select().from(fileList.class).where("filename = ?", f.getName()).executeSingle() == null))
                f.delete();
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
