/*
 * Runs one replaceable callback on a repeating timer. overrideEvent stores the new event and runs
 * it at once, and the first call also starts the static runnable, which re-runs the current event
 * every 20 s. While isRunning is true, later calls only swap the event.
 */
package lt.meldavik.fotokameraapp.Receivers;

import android.os.Handler;

public class perskaiciuoti_ar_masina_ant_marsruto {
    protected static Handler handler = new Handler();
    protected static boolean isRunning;
    protected static event exec_this_event;

    public interface event{void exec();}

                public static void overrideEvent(event exec_this_event_p) {
                    // A delay of 0 queues the first loop run right after the current message, so
                    // the event runs twice in quick succession: here, and then from the handler.
                    if(!isRunning){handler.postDelayed(runnable, 0);
                    isRunning=true;}
                    exec_this_event=exec_this_event_p;
                    exec_this_event.exec();
                }



                protected static Runnable runnable =
                        new Runnable() {
                            public void run() {
                                if(exec_this_event != null)exec_this_event.exec();
                                handler.postDelayed(this, 20*1000);
                            }
                        };

            }
