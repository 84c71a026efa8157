/*
 * Drives the colour light screen with synthetic touch gestures under Robolectric and checks what
 * they change. A mostly horizontal fling steps the background through the colour resources and
 * wraps at both ends. A mostly vertical fling steps the window brightness, held between 0.1 and 1.
 * The first test reaches the screen through the main screen's button and the second builds it
 * directly. Both read the results back through three small helpers.
 */
package melmelio.led.flashlight.Actibity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import melmelio.led.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The colour light. */
@RunWith(RobolectricTestRunner.class)
public class Fun5Test {

    @Test
    public void flingsChangeColourAndBrightness() {
        // setup() runs create, start and resume, so the views and listeners exist before the
        // click.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.funbtn).performClick();
        // Pops the intent the click started; Robolectric does not launch it, so Fun5 is built from
        // it below.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Fun5.class.getName(), next.getComponent().getClassName());
        main.pause().stop().destroy();
        Fun5 fun = Robolectric.buildActivity(Fun5.class, next).setup().get();
        assertEquals(colour(fun, R.color.color_w), background(fun));
        assertEquals(1f, brightness(fun), 0f);

        // dx 400 against dy 20 makes this a horizontal fling, so brightness must not move.
        fling(fun, 100, 400, 500, 420); // to the right
        assertEquals(colour(fun, R.color.color_z), background(fun));
        assertEquals(1f, brightness(fun), 0f);
        assertEquals("", ((TextView) fun.findViewById(R.id.text_tips)).getText().toString());

        // dx 10 against dy 400 makes this vertical, so the colour stays and brightness drops one
        // step.
        fling(fun, 300, 200, 310, 600); // down
        assertEquals(0.75f, brightness(fun), 0f);
        assertEquals(colour(fun, R.color.color_z), background(fun));
    }

    @Test
    public void coloursWrapAroundAndBrightnessStopsAtItsEnds() {
        Fun5 fun = Robolectric.buildActivity(Fun5.class).setup().get();
        fling(fun, 500, 400, 100, 420); // to the left from the first colour
        assertEquals(colour(fun, R.color.color_b), background(fun));
        fling(fun, 100, 400, 500, 420); // to the right from the last colour
        assertEquals(colour(fun, R.color.color_w), background(fun));

        // An upward fling at 1 must leave it there, since the next downward fling still gives
        // 0.75.
        fling(fun, 300, 600, 310, 200); // up at full brightness
        fling(fun, 300, 200, 310, 600);
        assertEquals(0.75f, brightness(fun), 0f);
        // From 0.75, five more downward flings end at 0.1 and stay there; one upward fling then
        // gives 0.25.
        for (int i = 0; i < 5; i++) fling(fun, 300, 200, 310, 600);
        assertEquals(0.1f, brightness(fun), 0f);
        fling(fun, 300, 600, 310, 200);
        assertEquals(0.25f, brightness(fun), 0f);
    }

    // a quick swipe, as the touch screen reports it to the activity
    private static void fling(Activity activity, float x1, float y1, float x2, float y2) {
        // All three events share the down time t, with the move halfway at t+10 and the lift at
        // t+20, so the whole path takes 20 ms.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static int background(Fun5 fun) {
        return ((ColorDrawable) fun.findViewById(R.id.mylayout).getBackground()).getColor();
    }

    private static int colour(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }

    private static float brightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }
}
