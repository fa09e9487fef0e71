package kr.nortavo.thebodyshop.eventbus.event;

/**
 * 초기 스플래시 종료 알림
 */
public class SplashAnimFinishEvent {
}
