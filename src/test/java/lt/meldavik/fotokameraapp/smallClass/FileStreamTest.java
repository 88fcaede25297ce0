/*
 * Checks fileStream's folder handling: listing the photo folder, reading and deleting its text
 * files, clearing the photos, and the cleanup that removes attachments unless a fileList row names
 * them. Files are written straight to the paths the app uses, then the fileStream calls are run
 * and the results read back from disk.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import lt.meldavik.fotokameraapp.db.fileList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * fileStream's folder rules as CameraActivity and LoggedInActivity use them (the screens themselves
 * run in PhotosTest and AccountTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FileStreamTest {

    /**
     * Makes missing parent folders, writes three bytes and returns the file so tests can check
     * afterwards whether it still exists.
     */
    private static File write(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return file;
    }

    @Test
    public void photoFolderListsWhatTheCameraWroteButNotTheTextFiles() throws IOException {
        fileStream fileStr = new fileStream();
        // where CameraActivity's camera intent and perkelti() put them
        String folder = Environment.getExternalStorageDirectory() + "/.infotrans_images";
        write(new File(folder, "image_1712000000000"));
        write(new File(folder, "compr_1712000000001.jpg"));
        // The text file lives beside the photos but must not be counted among them, so the listing
        // expects two.
        fileStr.writeFileTxt(".__temp_failas_kameros_parametrai__", "{\"simple\":1}");

        ArrayList<imgResource> photos = fileStr.nuskaitoVisaAplankala();
        assertEquals(2, photos.size());
        // The listing is expected to give the compr_ file before the image_ file.
        assertEquals("compr_1712000000001.jpg", photos.get(0).getFilename());
        assertEquals("image_1712000000000", photos.get(1).getFilename());
        assertTrue(new File(photos.get(1).getPath()).isFile());
        assertEquals("{\"simple\":1}", fileStr.readFileTxt(".__temp_failas_kameros_parametrai__"));

        fileStream.trintiVienaFaila(".__temp_failas_kameros_parametrai__");
        // Reading a deleted text file gives an empty string rather than failing.
        assertEquals("", fileStr.readFileTxt(".__temp_failas_kameros_parametrai__"));
        fileStr.trintiNuotraukas();
        assertTrue(fileStr.nuskaitoVisaAplankala().isEmpty());
    }

    @Test
    public void cleanUpKeepsListedAttachmentsAndNeverTheMapTiles() throws IOException {
        new fileStream();
        fileList row = new fileList();
        row.filename = "12_0_7_vaztarastis.pdf";
        row.save();
        // Only this attachment has a fileList row; the stale one does not.
        File listed = write(new File(fileStream.PATH_OTHER, row.filename));
        File stale = write(new File(fileStream.PATH_OTHER, "11_0_6_senas.jpg"));
        File tiles = write(new File(Environment.getExternalStorageDirectory() + "/infotrans", "1_10.db"));

        // With false, listed attachments stay and unlisted ones go; with true, listed ones go too,
        // and the map tile database under infotrans stays either way.
        fileStream.delete_all_unnecessary_files_from_infot_folder(false);
        assertTrue(listed.exists());
        assertFalse(stale.exists());

        fileStream.delete_all_unnecessary_files_from_infot_folder(true);
        assertFalse(listed.exists());
        assertTrue(tiles.exists());
    }
}
