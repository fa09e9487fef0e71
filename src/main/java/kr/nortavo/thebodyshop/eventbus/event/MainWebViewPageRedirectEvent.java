package kr.nortavo.thebodyshop.eventbus.event;

import lombok.Data;
import lombok.RequiredArgsConstructor;

/**
 * 딥/아웃링크 호출을 통한 페이지 전환 이벤트
 */
@Data
@RequiredArgsConstructor
public class MainWebViewPageRedirectEvent {
    /**
     * Being final, Lombok's required-args constructor takes it as its only argument.
     */
    private final String targetUrl;
}
