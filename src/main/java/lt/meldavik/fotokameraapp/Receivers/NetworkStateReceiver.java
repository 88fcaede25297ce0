/*
 * Broadcast receiver that treats every broadcast it gets as a state change and calls e() on each
 * listener added through the static addEvent, in the order they were added.
 */
package lt.meldavik.fotokameraapp.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Static, so listeners outlive receiver instances; it stays null until the first addEvent, and
     * until then changed() does nothing.
     */
    protected static List<stateChanged> listeners;

    @Override
    public void onReceive(Context context, Intent intent) {
        changed();
    }

    public interface stateChanged {
        void e();
    }

    public static void addEvent(stateChanged _stateChanged) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(_stateChanged);
    }

    void changed() {
        if (listeners != null) {
            for (stateChanged item : listeners) {
                item.e();
            }
        }
    }
}
