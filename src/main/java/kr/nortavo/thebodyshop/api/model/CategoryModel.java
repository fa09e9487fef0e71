package kr.nortavo.thebodyshop.api.model;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The type Category model.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CategoryModel extends BaseModel implements Serializable {

    /**
     * 일반 카테고리 정보
     */
    private ArrayList<CategorySubModel> category;
    /**
     * 하단 카테고리 정보
     */
    private ArrayList<CategorySubModel> bottom;

    /**
     * 메시지
     */
    private String msg;

    /**
     * Instantiates a new Category model.
     */
    public CategoryModel() {
    }

    /**
     * Instantiates a new Category model.
     *
     * @param msg the msg
     */
    public CategoryModel(String msg) {
        super(msg);
        this.msg = msg;
    }

    /**
     * Returns msg, not the message field that isSuccess() checks. For a Gson-parsed instance these
     * come from the JSON keys "msg" and "message" respectively, so they can differ.
     */
    @Override
    public String getMessage() {
        return msg;
    }
}
