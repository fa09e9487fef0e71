/*
 * Serializable Lombok data holder that pairs suggest and force strings with an optional
 * VersionDetail for each, so it can be stored or passed as a whole.
 */
package kr.nortavo.thebodyshop.api.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class VersionModel implements Serializable {
    private String suggest;
    private String force;
    private VersionDetail suggestDetails;
    private VersionDetail forceDetails;

    public VersionModel(String suggest,String force,VersionDetail suggestDetails,VersionDetail forceDetails) {
        this.suggest = suggest;
        this.force = force;
        this.suggestDetails = suggestDetails;
        this.forceDetails = forceDetails;
    }

    /**
     * Leaves both detail objects null, so callers must check before reading them.
     */
    public VersionModel(String suggest,String force) {
        this.suggest = suggest;
        this.force = force;
    }
}
