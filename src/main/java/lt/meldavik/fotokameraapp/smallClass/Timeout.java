/*
 * Runs a callback once on the main thread after the given milliseconds, through a Handler bound to
 * the main Looper.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.os.Handler;
import android.os.Looper;

public class Timeout {
    public interface event{
        void e();
    }
    public static void set(int milis, event callback){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.e();
            }
        }, milis);
    }
}
