package kr.nortavo.thebodyshop.api.model;

import java.util.HashMap;

import lombok.Data;

/**
 * The type Push agree model.
 *
 * 사용자 푸시 수신 데이터
 * 푸시수신에 대한 데이터는 map으로 받는다.
 */
@Data
public class PushAgreeListModel extends BaseModel {
    /**
     * Agreement states keyed by name. Because values are typed Object, Gson gives numbers as
     * Double and nested objects as maps.
     */
    private HashMap<String, Object> agree;

    /**
     * Instantiates a new Push agree model.
     */
    public PushAgreeListModel() {
        /* 기본 생성자 */
    }

    /**
     * Instantiates a new Push agree model.
     *
     * @param agree the agree
     */
    public PushAgreeListModel(HashMap<String,Object> agree) {
        this.agree = agree;
    }

    /**
     * Instantiates a new Push agree model.
     *
     * @param msg the msg
     */
    public PushAgreeListModel(String msg) {
        super(msg);
    }
}
