package kr.nortavo.thebodyshop.eventbus.event;

/**
 * 푸시 토큰 서버에 전달완료
 */
public class RegistDeviceFinishEvent {
}
