/*
 * Lazily builds one shared MainLoopBus; synchronized getBus keeps concurrent first calls from
 * creating two.
 */
package kr.nortavo.thebodyshop.eventbus;

public class BusGarage {
    private static MainLoopBus instance = null;

    private BusGarage() {
    }

    public static synchronized MainLoopBus getBus() {
        if (instance == null) {
            instance = new MainLoopBus();
        }
        return instance;
    }
}
