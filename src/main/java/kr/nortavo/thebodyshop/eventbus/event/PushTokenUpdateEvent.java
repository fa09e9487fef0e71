package kr.nortavo.thebodyshop.eventbus.event;

/**
 * FCM Token 값 변경시
 */
public class PushTokenUpdateEvent {
}
