/*
 * Stand-in for the LinearTimer library (io.github.krtkush.lineartimer), which no registry here
 * serves. Written from the app's calls in MainActivity, holding only what they use.
 */
package io.github.krtkush.lineartimer;

/**
 * The states a LinearTimer goes through: INITIALIZED when built or reset, ACTIVE while counting
 * down, PAUSED after pauseTimer(), COMPLETE once the time is up.
 */
public enum LinearTimerStates {
    INITIALIZED,
    ACTIVE,
    PAUSED,
    COMPLETE
}
