package kr.nortavo.thebodyshop.eventbus.event;

/**
 * 업데이트 팝업이 종료 되었음
 */
public class UpdateDialogDismissEvent {
}
