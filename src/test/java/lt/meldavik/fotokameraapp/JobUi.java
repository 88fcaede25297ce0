package lt.meldavik.fotokameraapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static lt.meldavik.fotokameraapp.AppHarness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests do on screens as a user would: dialogs, started screens, pictures. */
final class JobUi {
    private JobUi() {
    }

    static void writeJpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The screen started for a result with this action (waits for it; others are passed over). */
    static IntentForResult startedForResult(Activity activity, String action) {
        IntentForResult[] found = new IntentForResult[1];
        waitUntil(() -> {
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && action.equals(next.intent.getAction())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Picks a picture in the gallery the photo screen opens, as that app would answer. */
    static void pickFromGallery(ActivityController<CameraActivity> camera, File picture) {
        camera.get().findViewById(R.id.customFiles).performClick();
        IntentForResult pick = startedForResult(camera.get(), Intent.ACTION_GET_CONTENT);
        camera.pause();
        shadowOf(camera.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        camera.resume();
    }

    /** The class of the screen started last. */
    static String lastStartedClass(Activity activity) {
        Intent last = shadowOf(activity).getNextStartedActivity();
        return last == null ? null : last.getComponent().getClassName();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest (appcompat) alert dialog. */
    static void press(int button) {
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<EditText> editTexts(Dialog dialog) {
        List<EditText> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, found);
        return found;
    }

    /** The button showing this text on the screen. */
    static Button button(Activity activity, String text) {
        List<Button> buttons = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), Button.class, buttons);
        for (Button b : buttons) if (text.equals(b.getText().toString())) return b;
        return null;
    }

    /** Picks the date in the app's date dialog (alert.getDateDialog) and saves it. */
    static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        List<DatePicker> pickers = new ArrayList<>();
        collect(latestDialog().getWindow().getDecorView(), DatePicker.class, pickers);
        pickers.get(0).updateDate(year, month - 1, day);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the time in the app's time dialog (alert.getTimeDialog) and saves it. */
    static void pickTime(View field, int hour, int minute) {
        field.performClick();
        List<TimePicker> pickers = new ArrayList<>();
        collect(latestDialog().getWindow().getDecorView(), TimePicker.class, pickers);
        pickers.get(0).setHour(hour);
        pickers.get(0).setMinute(minute);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the screen the activity started last, as Android would, checking that it is the expected one. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T to = Robolectric.buildActivity(expected, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return to;
    }
}
