/*
 * Static helpers that build and show the app's dialogs, tooltips and toasts, handing user choices
 * to small callback interfaces instead of returning them. Each dialog method wires its button
 * listeners and shows the dialog at once, so results arrive later on the UI thread, after the
 * method has returned. The photo-comment dialog differs: it sends its result straight to
 * CameraActivity.setComment. The date and time pickers read their start value from an EditText and
 * write the chosen value back into it. Toasts are posted to the main Looper so any thread can
 * request them.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Calendar;
import java.util.GregorianCalendar;

import lt.meldavik.fotokameraapp.CameraActivity;
import lt.meldavik.fotokameraapp.R;
import lt.meldavik.fotokameraapp.__static_globals__;

public class alert implements __static_globals__{
    /**
     * Written only when OK is pressed in the comment dialog, and passed on to
     * CameraActivity.setComment in the same step.
     */
    private static String inputResult; // paskutine ivesta komentaro reiksme


    public interface event_alertWithInput{ void result(String result); }
    /**
     * result is called for OK. canceled is called for the close button and for any other cancel,
     * such as a back press, through the dialog's cancel listener.
     */
    public interface event_alertWithInput2{ void result(String result); void canceled(); }
    public interface click_event{ void ev(); }
    public interface yes_no_interf{ void yes(); void no(); }
    public interface returnDate{ void callBack(long timestamp); }
    public interface close_dialogas_ok{ void event(); }

    /**
     * The tooltip closes on a touch inside it and ignores touches outside, with 360000 ms (six
     * minutes) passed as the close-policy timeout. Both tooltip methods build with id 101.
     */
    public static void tooltip(it.sephiroth.android.library.tooltip.Tooltip.Gravity gravities, Context context, View anchorView, String msg){
        Tooltip.TooltipView tooltipView;
        Tooltip.Builder builder = new Tooltip.Builder(101)
                .anchor(anchorView, gravities)
                .withStyleId(R.style.ToolTipLayoutCustomStyle)
                .closePolicy(new Tooltip.ClosePolicy()
                       .insidePolicy(true, false)
                       .outsidePolicy(false, false), 360000)
                .text(msg)
                .maxWidth(500)
                .withArrow(true)
                .withOverlay(true);

        tooltipView = Tooltip.make(context, builder.build());
        tooltipView.show();
    }
    /**
     * Same as tooltip, except that a touch outside the bubble also closes it.
     */
    public static void tooltip2(it.sephiroth.android.library.tooltip.Tooltip.Gravity gravities, Context context, View anchorView, String msg){
        Tooltip.TooltipView tooltipView;
        Tooltip.Builder builder = new Tooltip.Builder(101)
                .anchor(anchorView, gravities)
                .withStyleId(R.style.ToolTipLayoutCustomStyle)
                .closePolicy(new Tooltip.ClosePolicy()
                       .insidePolicy(true, false)
                       .outsidePolicy(true, false), 360000)
                .text(msg)
                .maxWidth(500)
                .withArrow(true)
                .withOverlay(true);

        tooltipView = Tooltip.make(context, builder.build());
        tooltipView.show();
    }

    // Nuotraukos komentaro langas
    public static String alertWithInput(Activity act, String currentText, String defaultText){ // currentText - lango antraste, defaultText - pradinis komentaro tekstas
        // The caller gets its text only through CameraActivity.setComment. OK passes the typed
        // text, the close button passes an empty string, and a back-press cancel calls neither.
        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle("    " + currentText);

        final EditText input = new EditText(act);
        input.setGravity(Gravity.TOP|Gravity.LEFT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setSingleLine(false);
        // A multi-line field showing eight lines; with horizontal scrolling off, long text wraps
        // instead of scrolling sideways.
        input.setLines(8);
        input.setTextColor(Color.parseColor("#2C3E50"));
        input.setHorizontallyScrolling(false);
        input.setText(defaultText);
        // Puts the cursor after the prefilled text, so typing appends to it.
        input.setSelection(input.getText().toString().length());

        alert.setView(input);

        alert.setPositiveButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                inputResult = input.getText().toString();

                CameraActivity.setComment(inputResult); // pranesme apie grazinta komentara
            }
        });

        alert.setNegativeButton(act.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CameraActivity.setComment(""); // jei nieko neivedem - grazinam tuscia reiksme

                dialog.cancel(); // uzdarom


            }
        });

        alert.show();

        return ""; // grazinam tuscia, nes nemokam prasyti grazinamo atsakymo is alert.show() :(
    }


    // ivesties langas, rezultatas grazinamas per event
    public static void alertWithInput(Activity act, String title, event_alertWithInput event){
        // Only OK reports back. The close button and a back press close the dialog without calling
        // the event, so callers that need a cancel signal use the event_alertWithInput2 overload.
        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle(title);

        // Declared as TextView but created as EditText, so getText still returns what the user
        // typed.
        final TextView input = new EditText(act);
        input.setGravity(Gravity.TOP|Gravity.LEFT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setTextColor(Color.parseColor("#2C3E50"));
        input.setText("");


        alert.setView(input);

        alert.setPositiveButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                event.result(input.getText().toString());
            }
        });

        alert.setNegativeButton(act.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // uzdarom
            }
        });

        alert.show();
    }

    // ivesties langas, rezultatas ir atsaukimas grazinami per event
    public static void alertWithInput(Activity act, String title, event_alertWithInput2 event){
        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle(title);

        final TextView input = new EditText(act);
        input.setGravity(Gravity.TOP|Gravity.LEFT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setTextColor(Color.parseColor("#2C3E50"));
        input.setText("");


        alert.setView(input);

        alert.setPositiveButton(act.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                event.result(input.getText().toString());
            }
        });

        alert.setNegativeButton(act.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss(); // uzdarom; not cancel(), which the listener below would report twice
                event.canceled();
            }
        });


        // Catches cancels from a back press or an outside touch, which the buttons never see, so
        // every way of closing other than OK reports canceled exactly once.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                event.canceled();
            }
        });

        alert.show();
    }

    // main Delete alertas
    public static void deleteFileDialog(Activity act, click_event event){
        // Only the confirm button runs the callback, and only when it is non-null; closing reports
        // nothing.
        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle(act.getString(R.string.ar_istrinti));

        alert.setPositiveButton(act.getString(R.string.trinti_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
               if(event!=null)
                    event.ev();
            }
        });
        alert.setNegativeButton(act.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel(); // uzdarom
            }
        });

        alert.show();
    }

    // Taip - Ne - reikia nurodyti interface
    public static void dialogas_taip_ne(Activity act, String mes, String textas1, String textas2, yes_no_interf event){
        // Unlike deleteFileDialog, event must not be null, since both buttons call it without a
        // check. A back press or outside touch closes the dialog without calling yes or no.
        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle(mes);

        alert.setPositiveButton(textas1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                event.yes();
            }
        });
        alert.setNegativeButton(textas2, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                event.no();
                // No cancel listener is set here, so cancelling after no() does not report a
                // second time.
                dialog.cancel(); // uzdarom
            }
        });

        alert.show();
    }
    /**
     * Same flow, with the delete-confirm and close texts from resources as the button labels.
     */
    public static void dialogas_taip_ne(Activity act, String mes, yes_no_interf event){
        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle(mes);

        alert.setPositiveButton(act.getString(R.string.trinti_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                event.yes();
            }
        });
        alert.setNegativeButton(act.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                event.no();
                dialog.cancel(); // uzdarom
            }
        });

        alert.show();
    }

    /**
     * Posting to the main Looper lets background threads show a toast; it appears after the
     * current main-thread work finishes. An Activity argument selects this overload, and both
     * overloads behave the same.
     */
    public static void toast(Activity act, final String str){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, str,Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void toast(Context act, final String str){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act, str,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Presets the picker from yyyy-MM-dd text in t. On save it writes the picked date back in the
     * same form and, if result is set, reports it as milliseconds.
     */
    public static void getDateDialog( final Activity activity, final EditText t, final returnDate result){

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
        dialog.setTitle("");
        final DatePicker timer = new DatePicker(activity);

        String s = t.getText().toString();
        // An empty field leaves the picker at its default. Otherwise the text needs three numeric
        // parts around "-", or parseInt or the array index throws. The middle part is decremented
        // because DatePicker months count from 0, so a stored 03 opens on picker month 2.
        if(s.length() > 0){
            String[] ss = s.split("-");
            timer.updateDate(Integer.parseInt(ss[0]), Integer.parseInt(ss[1])-1, Integer.parseInt(ss[2]));
        }

        dialog.setView(timer);
        dialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = timer.getYear();
                // The picker month is raised back by one, and values below 10 get a leading zero,
                // so month 3 and day 7 are written as 03 and 07.
                int month = (timer.getMonth() + 1);
                int day = timer.getDayOfMonth();
                t.setText(year+"-"+((month < 10)? "0"+month : month)+"-"+((day < 10)? "0"+day : day));
                if(result != null){
                    // GregorianCalendar menesius skaiciuoja nuo 0
                    Calendar c = new GregorianCalendar(year, month - 1, day);
                    // The timestamp is midnight of the chosen day in the device's default time
                    // zone, since the calendar is built without time fields.
                    result.callBack(c.getTimeInMillis());
                }
                dialog.dismiss();
            }
        });
        // Clear empties the field without calling the callback.
        dialog.setButton(Dialog.BUTTON_NEUTRAL, activity.getString(R.string.isvalyti), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                t.setText("");
                dialog.dismiss();
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Follows the getDateDialog pattern for HH:mm text in 24-hour form, but has no callback, so
     * the result lives only in t.
     */
    public static void getTimeDialog( final Activity activity, final EditText t){

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).create();
        dialog.setTitle("");
        final TimePicker timer = new TimePicker(activity);
        timer.setIs24HourView(true);

        String s = t.getText().toString();
        // Non-empty text needs at least two numeric parts around ":", or parsing throws.
        if(s.length() > 0){
            String[] ss = s.split(":");
            timer.setCurrentHour(Integer.parseInt(ss[0]));
            timer.setCurrentMinute(Integer.parseInt(ss[1]));
        }

        dialog.setView(timer);
        dialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int hour = timer.getCurrentHour();
                int minute = timer.getCurrentMinute();
                // Zero-padding makes hour 9 and minute 5 read 09:05.
                t.setText(((hour < 10)? "0"+hour : hour)+":"+((minute < 10)? "0"+minute : minute));
                dialog.dismiss();
            }
        });
        dialog.setButton(Dialog.BUTTON_NEUTRAL, activity.getString(R.string.isvalyti), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                t.setText("");
                dialog.dismiss();
            }
        });
        dialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.uzdaryti_langa), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The callback is tied to dismissal rather than to the button, so it runs once whether the
     * dialog closes by OK, a back press or an outside touch.
     */
    public static void dialogas_ok(Context context, String title, final close_dialogas_ok e){
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismissing here fires the dismiss listener below, which runs e.
                dialog.dismiss();
            }
        });

        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(e != null)
                    e.event();
            }
        });

        alert.show();
    }
}
