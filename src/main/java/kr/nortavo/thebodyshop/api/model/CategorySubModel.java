package kr.nortavo.thebodyshop.api.model;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

/**
 * One menu entry; subList holds the next level, empty or null at the last one.
 */
@Data
public class CategorySubModel implements Serializable {
    private String label;
    private String url;
    private ArrayList<CategorySubModel> subList;
}
