package kr.nortavo.thebodyshop.eventbus.event;

import kr.nortavo.thebodyshop.api.model.CategorySubModel;
import lombok.Data;

/**
 * 메인 카테고리 영역 접근<br>
 * PageMove -  다른 화면으로 이동<br>
 * SubCategory - 선택된 서브카테고리 영역 페이지 이동<br>
 * Login - 로그인<br>
 * Logout - 로그아웃
 */
@Data
public class CategoryMenuSelectEvent {
    private EVENT_TYPE eventType;
    /**
     * 선택된 서브 카테고리 아이템
     */
    private CategorySubModel selectedModel;

    /**
     * Leaves selectedModel null, so subscribers must check it before use; the two-argument form
     * carries the chosen sub-category.
     */
    public CategoryMenuSelectEvent(EVENT_TYPE eventType) {
        this.eventType = eventType;
    }

    public CategoryMenuSelectEvent(EVENT_TYPE eventType, CategorySubModel selectedModel) {
        this.eventType = eventType;
        this.selectedModel = selectedModel;
    }

    public enum EVENT_TYPE {
        PAGE_MOVE, SUB_CATEGORY, LOGIN, LOGOUT;
    }
}
