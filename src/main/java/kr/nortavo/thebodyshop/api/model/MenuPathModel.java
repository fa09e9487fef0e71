/*
 * Holds five menu path strings delivered with app init data; Lombok @Data generates their
 * accessors.
 */
package kr.nortavo.thebodyshop.api.model;

import java.io.Serializable;

import lombok.Data;

/**
 * The type Menu path model.
 */
@Data
public class MenuPathModel implements Serializable {

    private String login;
    private String mypage;
    private String wish;
    private String store;
    private String cart;
}
