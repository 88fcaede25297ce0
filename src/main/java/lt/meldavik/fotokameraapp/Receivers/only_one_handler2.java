/*
 * Runs one replaceable callback on a repeating timer. overrideEvent stores the new event and runs
 * it at once, and the first call also starts the static runnable, which re-runs the current event
 * every 5 s. While isRunning is true, later calls only swap the event, so one loop serves every
 * caller.
 */
package lt.meldavik.fotokameraapp.Receivers;

import android.os.Handler;

public class only_one_handler2 {
    protected static Handler handler = new Handler();
    protected static boolean isRunning;

    public interface event {
        void exec();
    }

    /**
     * Only the latest event is kept, and a replaced one is no longer polled.
     */
    protected static event exec_this_event;


    public static void overrideEvent(event exec_this_event_p) {
        if (!isRunning) {
            handler.postDelayed(runnable, 5000);
            isRunning = true;
        }
        exec_this_event = exec_this_event_p;
        exec_this_event.exec();
    }


    protected static Runnable runnable =
            new Runnable() {
                public void run() {
                    if (exec_this_event != null) exec_this_event.exec();
                    handler.postDelayed(this, 5000);
                }
            };

}
