/*
 * Runs one replaceable callback on a repeating timer. overrideEvent stores the new event and runs
 * it at once, and the first call also starts the static runnable. That runnable first fires 3 s
 * later, then re-runs the current event every 10 s. While isRunning is true, later calls only swap
 * the event.
 */
package lt.meldavik.fotokameraapp.Receivers;

import android.os.Handler;

public class only_one_handler3 {
    protected static Handler handler = new Handler();
    protected static boolean isRunning;

    public interface event {
        void exec();
    }

    protected static event exec_this_event;


    public static void overrideEvent(event exec_this_event_p) {
        if (!isRunning) {
            handler.postDelayed(runnable, 3000);
            isRunning = true;
        }
        exec_this_event = exec_this_event_p;
        exec_this_event.exec();
    }


    protected static Runnable runnable =
            new Runnable() {
                public void run() {
                    if (exec_this_event != null) exec_this_event.exec();
                    // The repeat interval is 10 s, unlike the 3 s first delay set in
                    // overrideEvent.
                    handler.postDelayed(this, 10000);
                }
            };

}
