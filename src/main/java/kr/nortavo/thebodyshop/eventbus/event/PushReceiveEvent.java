package kr.nortavo.thebodyshop.eventbus.event;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * FCM 이벤트
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class PushReceiveEvent {
    /**
     * urlLink, title, body 정보 포함
     */
    private Map<String, String> pushMessageMap;
}
