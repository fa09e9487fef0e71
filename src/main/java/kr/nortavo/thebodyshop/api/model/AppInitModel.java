package kr.nortavo.thebodyshop.api.model;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The type App init model.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AppInitModel extends BaseModel implements Serializable {

    // 현재 로그인 상태
    private boolean isLogin;
    // 버전 정보
    private VersionModel version;
    // 스플레시 정보
    private SplashModel splash;
    // 메뉴 정보
    private MenuPathModel menu;

    /**
     * Instantiates a new App init model.
     */
    public AppInitModel() {

    }

    /**
     * Instantiates a new App init model.
     *
     * @param msg the msg
     */
    public AppInitModel(String msg) {
        // Error instance with only the message set, so isSuccess() is false. With a null or empty
        // msg it still reads as success, and isLogin and the nested models stay at their defaults.
        super(msg);
    }
}
