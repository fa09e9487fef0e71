/*
 * Field-less event type; subscribers can tell it apart by class alone.
 */
package kr.nortavo.thebodyshop.eventbus.event;

public class LogoutEvent {
}
