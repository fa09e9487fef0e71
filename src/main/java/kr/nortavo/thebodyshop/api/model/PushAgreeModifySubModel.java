/*
 * Mutable holder with Lombok-generated getters, setters, equals, hashCode, toString, a no-argument
 * constructor and an all-field constructor in declaration order.
 */
package kr.nortavo.thebodyshop.api.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Setter
public class PushAgreeModifySubModel {

    private String mbrId;
    private String agrCd;
    private String agrYn;
    private long agrChgDt;
    private String agrCdLabel;
}
