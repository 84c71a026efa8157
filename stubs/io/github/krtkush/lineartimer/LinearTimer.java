/*
 * Stand-in for the LinearTimer library (io.github.krtkush.lineartimer), which no registry here
 * serves. Written from the app's calls in MainActivity, holding only what they use.
 */
package io.github.krtkush.lineartimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that fills the ring of a LinearTimerView as time passes. Every update interval the
 * listener gets the time left; when the time is up the ring is full and animationComplete() is
 * called. All callbacks run on the main thread.
 */
public class LinearTimer {

    public interface TimerListener {
        /**
         * Called every update interval, and once more with 0 when the time is up.
         */
        void timerTick(long tickUpdateInMillis);

        void animationComplete();

        void onTimerReset();
    }

    private final LinearTimerView linearTimerView;
    private final long duration;
    private final float preFillAngle;
    private final TimerListener timerListener;
    private final long updateInterval;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinearTimerStates state = LinearTimerStates.INITIALIZED;
    private long startTime; //uptime when the countdown started
    private long nextTickTime; //uptime the next tick is scheduled for

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The time left is taken from the scheduled tick, not the clock, so the ticks read
            // whole intervals (300000, 299000, ...) however late the handler runs them.
            long elapsed = Math.min(nextTickTime - startTime, duration);
            long timeLeft = duration - elapsed;

            // The ring starts at preFillAngle and reaches 360 when the time is up.
            float fraction = duration > 0 ? elapsed / (float) duration : 1f;
            linearTimerView.setFillAngle(preFillAngle + (360 - preFillAngle) * fraction);
            timerListener.timerTick(timeLeft);

            if (timeLeft > 0) {
                nextTickTime = Math.min(nextTickTime + updateInterval, startTime + duration);
                handler.postAtTime(this, nextTickTime);
            } else {
                state = LinearTimerStates.COMPLETE;
                timerListener.animationComplete();
            }
        }
    };

    private LinearTimer(Builder builder) {
        linearTimerView = builder.linearTimerView;
        duration = builder.duration;
        preFillAngle = builder.preFillAngle;
        timerListener = builder.timerListener;
        updateInterval = builder.updateInterval;

        // A new timer shows its starting fill right away.
        linearTimerView.setFillAngle(preFillAngle);
    }

    public LinearTimerStates getState() {
        return state;
    }

    /**
     * Starts the countdown; the first tick, with the whole duration left, comes right away.
     *
     * @throws IllegalStateException if the timer is not INITIALIZED
     */
    public void startTimer() {
        if (state != LinearTimerStates.INITIALIZED) {
            throw new IllegalStateException("LinearTimer can only be started when INITIALIZED, it is " + state);
        }
        state = LinearTimerStates.ACTIVE;
        startTime = SystemClock.uptimeMillis();
        nextTickTime = startTime;
        handler.postAtTime(tickRunnable, nextTickTime);
    }

    /**
     * Stops the countdown where it is; the ring keeps its fill.
     *
     * @throws IllegalStateException if the timer is not ACTIVE
     */
    public void pauseTimer() {
        if (state != LinearTimerStates.ACTIVE) {
            throw new IllegalStateException("LinearTimer can only be paused when ACTIVE, it is " + state);
        }
        handler.removeCallbacks(tickRunnable);
        state = LinearTimerStates.PAUSED;
    }

    /**
     * Stops the countdown, clears the ring and makes the timer startable again.
     */
    public void resetTimer() {
        handler.removeCallbacks(tickRunnable);
        linearTimerView.setFillAngle(0);
        state = LinearTimerStates.INITIALIZED;
        timerListener.onTimerReset();
    }

    public static class Builder {
        private LinearTimerView linearTimerView;
        private long duration;
        private float preFillAngle = 0;
        private TimerListener timerListener;
        private long updateInterval = 1000;

        public Builder linearTimerView(LinearTimerView linearTimerView) {
            this.linearTimerView = linearTimerView;
            return this;
        }

        /**
         * Length of the countdown in milliseconds.
         */
        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Angle in degrees (0 to 360) the ring is already filled to when the countdown starts,
         * for a countdown continued from earlier.
         */
        public Builder preFillAngle(float preFillAngle) {
            this.preFillAngle = preFillAngle;
            return this;
        }

        public Builder timerListener(TimerListener timerListener) {
            this.timerListener = timerListener;
            return this;
        }

        /**
         * Asks for a tick every intervalInMillis. countType 3 means the ticks carry the time left;
         * it is the only type the app asks for and the only one this stand-in serves.
         */
        public Builder getCountUpdate(int countType, long intervalInMillis) {
            this.updateInterval = intervalInMillis;
            return this;
        }

        public LinearTimer build() {
            return new LinearTimer(this);
        }
    }
}
