package kr.nortavo.thebodyshop.api.model;

import lombok.Data;

/**
 * The type Push agree modify model.
 */
@Data
public class PushAgreeModifyModel extends BaseModel {

    private PushAgreeModifySubModel agree;


    /**
     * Instantiates a new Push agree modify model.
     *
     * @param agree the agree
     */
    public PushAgreeModifyModel(PushAgreeModifySubModel agree){
        // Success instance: message stays null, so isSuccess() is true.
        this.agree = agree;
    }

    /**
     * Instantiates a new Push agree modify model.
     */
    public PushAgreeModifyModel() {

    }

    /**
     * Instantiates a new Push agree modify model.
     *
     * @param msg the msg
     */
    public PushAgreeModifyModel(String msg) {
        // Error instance with agree left null. It reads as failure only when msg is non-empty.
        super(msg);
    }
}
