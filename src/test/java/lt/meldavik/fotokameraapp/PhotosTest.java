/*
 * Plays a driver through the photo screen under Robolectric. The driver adds a comment, takes two
 * camera photos (one of them after Android recreated the screen), picks one from the gallery,
 * deletes one, crops one and uploads the rest. The tests then compare the files in fileStream.PATH
 * and the fake server's message and photos with what was taken. takePicture stands in for the
 * camera app, and previews and folder read back the grid and the photo folder after each step. A
 * second test checks that pictures left by CamScanner are imported when the photo screen opens.
 */
package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fakeserver.FakeServer;
import lt.meldavik.fotokameraapp.smallClass.fileStream;

import static lt.meldavik.fotokameraapp.AppHarness.*;
import static lt.meldavik.fotokameraapp.JobUi.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * The camera app: writes a picture where the capture intent asks and answers RESULT_OK. With
     * recreate, Android has destroyed the screen meanwhile and a new one gets the result.
     */
    static ActivityController<CameraActivity> takePicture(ActivityController<CameraActivity> camera, boolean recreate) throws Exception {
        camera.get().findViewById(R.id.darytiNuotrauka).performClick();
        IntentForResult capture = startedForResult(camera.get(), MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The screen is paused and stopped, as when the camera app comes to the front.
        camera.pause().stop();
        if (recreate) {
            camera.destroy();
            // The replacement is built from the same intent and only created and started. The
            // result is delivered before onResume, the order in which Android hands back a result.
            camera = Robolectric.buildActivity(CameraActivity.class, camera.getIntent()).create().start();
        }
        // the FileProvider's "external" root is the external storage
        writeJpeg(new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length())), 400, 300);
        shadowOf(camera.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // Without recreate, the same instance is restarted and resumed after its result has been
        // delivered.
        return recreate ? camera.resume() : camera.restart().start().resume();
    }

    /** The preview cells still shown, in the grid's order. */
    static List<View> previews(CameraActivity activity) {
        List<View> cells = new ArrayList<>();
        LinearLayout grid = activity.findViewById(R.id.linearLayoutForImages);
        for (int r = 0; r < grid.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                // Cells whose showFotoLayout is hidden are empty slots, so only cells with a
                // visible photo are counted.
                if (cell.findViewById(R.id.showFotoLayout).getVisibility() == View.VISIBLE) cells.add(cell);
            }
        }
        return cells;
    }

    static File[] folder() {
        File[] files = new File(fileStream.PATH).listFiles();
        // Sorting by name keeps indexes stable, so folder()[0] refers to the same file across
        // steps.
        Arrays.sort(files);
        return files;
    }

    @Test
    public void takenAndPickedPhotosAreDeletedCroppedCommentedAndUploaded() throws Exception {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        FakeServer server = server();
        menu.findViewById(R.id.returnPhotos).performClick();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(menu).getNextStartedActivity()).setup();

        camera.get().findViewById(R.id.commentButton).performClick();
        editTexts(latestDialog()).get(0).setText("Krovinys pakrautas");
        press(DialogInterface.BUTTON_POSITIVE);

        // The first photo is taken across a recreated screen and the second on the same one. Both
        // must appear in the grid.
        camera = takePicture(camera, true);
        camera = takePicture(camera, false);
        CameraActivity activity = camera.get();
        File picked = new File(app().getCacheDir(), "gallery.jpg");
        writeJpeg(picked, 200, 100);
        pickFromGallery(camera, picked);
        // Three previews: two camera photos and one gallery pick.
        assertEquals(3, previews(activity).size());
        assertEquals("Krovinys pakrautas", ((TextView) activity.findViewById(R.id.commentViewComment)).getText().toString());

        // delete the second camera photo
        previews(activity).get(1).findViewById(R.id.removePhoto).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, previews(activity).size());
        // Deleting a preview removes its file too, leaving two.
        assertEquals(2, folder().length);

        // crop the first: its lower right corner is dragged to the middle
        previews(activity).get(0).findViewById(R.id.crop_image).performClick();
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        camera.pause();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        View cropView = cropLayout.getChildAt(0);
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cropView.getWidth() / 2f, cropView.getHeight() / 2f, 0));
        // Child 1 of the cropper's layout finishes the crop.
        cropLayout.getChildAt(1).performClick();
        // The cropper's result code and intent are handed to the photo screen as its activity
        // result.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        camera.resume();
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(folder()[0].getPath(), size);
        assertEquals(200, size.outWidth);
        // The cropped photo is half the 400×300 original in each direction: 200×150.
        assertEquals(150, size.outHeight);

        // The bytes are copied before sending, because the folder is emptied after the upload.
        Map<String, byte[]> taken = new HashMap<>();
        for (File f : folder()) taken.put(f.getName(), Files.readAllBytes(f.toPath()));
        activity.findViewById(R.id.persiustiNuotrauka).performClick();
        // Waits up to 20000 ms for any r_fl receipt.
        Object[] receipt = server.waitFor("r_fl", args -> true, 20000);

        FakeServer.Message message = server.messages().get(0);
        assertEquals("Krovinys pakrautas", message.txt);
        assertEquals(9, message.fields.get("restricted_file"));
        assertEquals(-1, message.fields.get("tipas"));
        Map<String, byte[]> uploaded = server.photos(message.serverId);
        // The same file names and identical bytes must reach the server as were in the folder
        // before sending.
        assertEquals(taken.keySet(), uploaded.keySet());
        for (String name : taken.keySet()) assertArrayEquals(taken.get(name), uploaded.get(name));
        assertEquals(message.serverId, ((Map<?, ?>) receipt[0]).get("id"));
        assertEquals(9, ((Map<?, ?>) receipt[0]).get("r_file"));
        assertEquals(0, folder().length);
        // After the upload the folder is empty and the chat screen, ShowMessage, is started.
        assertEquals(ShowMessage.class.getName(), lastStartedClass(activity));
    }

    @Test
    public void everyScannerPictureIsImported() throws Exception {
        grantAll();
        storeUser();
        MenuActivity menu = startApp().get();
        // CamScanner is installed and its five scans are written before the photo screen opens,
        // because the import happens when the screen is set up.
        install("com.intsig.camscanner", 0);
        for (int i = 0; i < 5; i++) {
            writeJpeg(new File(Environment.getExternalStorageDirectory(), "CamScanner/.images/scan" + i + ".jpg"), 100, 100);
        }
        menu.findViewById(R.id.returnPhotos).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // All five scans appear both as previews and as files.
        assertEquals(5, previews(camera).size());
        assertEquals(5, folder().length);
    }
}
