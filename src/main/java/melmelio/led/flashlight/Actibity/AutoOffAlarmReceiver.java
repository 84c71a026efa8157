/*
 * Handles the auto-off alarm broadcast. It posts a request on the shared event bus to switch the
 * flash off and cancels the alarm's PendingIntent. It then sends the update and close-screen
 * broadcasts so other parts of the app can react.
 */
package melmelio.led.flashlight.Actibity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.squareup.otto.Bus;

import melmelio.led.flashlight.bus.BusProvider;
import melmelio.led.flashlight.bus.ToggleRequestEvent2;

public class AutoOffAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bus bus = BusProvider.getBus();
        // The receiver is registered only around the single post and is unregistered right after
        // it.
        bus.register(this);
        // force turning flash off
        bus.post(new ToggleRequestEvent2(false, false, 1));

        bus.unregister(this);
        // The fired alarm's PendingIntent is cancelled, so the next switch-on sets a new alarm.
        PendingIntent.getBroadcast(context, 0, new Intent(context, AutoOffAlarmReceiver.class), 0).cancel();
        context.sendBroadcast(new Intent("melmelio.led.flashlight.updatebroadcast"));
        context.sendBroadcast(new Intent("melmelio.led.flashlight.closescreen"));
    }
}
