/*
 * Plays one of three fixed vibration patterns on a background thread, using the vibrator service
 * obtained from SocketService.Cont.
 */
package lt.meldavik.fotokameraapp.smallClass;

import android.content.Context;
import android.os.Vibrator;

import lt.meldavik.fotokameraapp.network.SocketService;

public class playEffect {
    public static void simpleVibration(Context cont, int type){
        new Thread( new Runnable() {
            @Override
            public void run() {
                Vibrator v = (Vibrator) SocketService.Cont.getSystemService(Context.VIBRATOR_SERVICE);
                // Each pattern lists off/on durations in milliseconds, starting with a delay; -1
                // means play once. Type 0 has no delay, buzzes 1800, pauses 1300 and buzzes 1800,
                // about 4.9 s in all. Any other type does nothing.
                switch (type){
                    case 0:
                        long[] pattern = {0, 1800,1300,1800};
                        v.vibrate(pattern,-1);
                        break;
                    case 1:
                        long[] pattern1 = {0, 1500,1000,1500,1000,1500, 3000, 1500};
                        v.vibrate(pattern1,-1);
                        break;
                    case 2:
                        long[] pattern2 = {0, 1000, 1000, 1000};
                        v.vibrate(pattern2,-1);
                        break;
                }

            }
        }).start();
    }

}
