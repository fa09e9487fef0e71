package kr.nortavo.thebodyshop.api.model;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * The type Base model.
 *
 * 기본 API 리스폰스 데이터를 처리하는 엔티니
 * 서버 응답 코드가 200이 아니거나 할때에는 message에
 * 오류 메시지가 들어가며, 응답의 성공/실패 여부는
 * 해당 메시지를 담고있는지로 판단한다.
 */
@Data
public class BaseModel {
    private String message;

    /**
     * Instantiates a new Base model.
     */
    public BaseModel() {
    }

    /**
     * Instantiates a new Base model.
     *
     * @param message the message
     */
    public BaseModel(String message) {
        this.message = message;
    }

    /**
     * Is success boolean.
     *
     * @return the boolean
     */
    public boolean isSuccess(){
        // Success means no message, and both null and "" count. An error model built with an empty
        // message therefore reads as success.
        return StringUtils.isEmpty(this.message);
    }
}
