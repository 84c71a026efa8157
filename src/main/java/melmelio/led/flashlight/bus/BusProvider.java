/*
 * Keeps one process-wide Otto bus; the throwing private constructor blocks any instantiation.
 */
package melmelio.led.flashlight.bus;

import com.squareup.otto.Bus;

public final class BusProvider {
    private static final Bus BUS = new Bus();

    public static Bus getBus() {
        return BUS;
    }

    private BusProvider() {
        throw new AssertionError();
    }
}
