/*
 * Lets each manager register or unregister itself on the shared event bus, so that its @Subscribe
 * methods receive events.
 */
package kr.nortavo.thebodyshop.manager;

import kr.nortavo.thebodyshop.eventbus.BusGarage;

public class BaseManager {

    public void subscribe() {
        BusGarage.getBus().register(this);
    }

    public void unsubscribe() {
        BusGarage.getBus().unregister(this);
    }

}
