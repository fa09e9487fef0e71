/*
 * Chains two requests over the event bus. A successful app-init response supplies the menu path
 * and triggers a category request, and a successful category reply is then cached for
 * getCategoryModel. onRequest is set when the category request is sent and cleared by any category
 * response, so callers can tell a fetch is in progress. Failed responses leave the previously
 * cached models unchanged.
 */
package kr.nortavo.thebodyshop.manager;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import java.io.Serializable;

import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.api.model.AppInitModel;
import kr.nortavo.thebodyshop.api.model.CategoryModel;
import kr.nortavo.thebodyshop.api.model.MenuPathModel;

public class CategoryMenuManager extends BaseManager implements Serializable {

    private static final String TAG = CategoryMenuManager.class.getName();
    private static CategoryMenuManager instance = null;
    private MenuPathModel mMenuPathModel;
    private CategoryModel mCategoryModel;
    private boolean onRequest = false;

    private CategoryMenuManager() {

    }

    public static CategoryMenuManager getInstance() {

        if (instance == null) {
            instance = new CategoryMenuManager();
        }
        return instance;
    }

    public void save(Bundle outState) {
        outState.putSerializable(TAG, instance);
    }

    public static void restore(Bundle state) {
        if (state != null) {
            if (state.containsKey(TAG) && instance == null) {
                instance = (CategoryMenuManager) state.getSerializable(TAG);
            }
        }
    }

    @Subscribe
    public void appInitInfoAvailable(AppInitModel model) {

        if (model == null || !model.isSuccess()) {
            return;
        }

        // Stored before the request, so getMenuPathModel has a value even if the category call
        // later fails.
        mMenuPathModel = model.getMenu();
        WebApiAccessHelper.requestCategory();
        onRequest = true;


    }

    @Subscribe
    public void categoryModelAvailable(CategoryModel categoryModel) {

        // Cleared first, so a failed reply also ends the in-progress state.
        onRequest = false;
        if (categoryModel == null || !categoryModel.isSuccess()) {
            return;
        }
        this.mCategoryModel = categoryModel;
    }

    /**
     * null until the first successful category reply.
     */
    public CategoryModel getCategoryModel() {
        return mCategoryModel;
    }


    public MenuPathModel getMenuPathModel() {
        return mMenuPathModel;
    }

    public boolean isOnRequest() {
        return onRequest;
    }
}
