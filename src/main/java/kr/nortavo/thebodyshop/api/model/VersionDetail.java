/*
 * Serializable Lombok data holder for one message, a display flag string and a URL, with a
 * no-argument and an all-field constructor.
 */
package kr.nortavo.thebodyshop.api.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VersionDetail implements Serializable {
    private String msg;
    private String displayMsgYn;
    private String url;

    public VersionDetail(String msg, String displayMsgYn, String url) {
        this.msg = msg;
        this.displayMsgYn = displayMsgYn;
        this.url = url;
    }
}
