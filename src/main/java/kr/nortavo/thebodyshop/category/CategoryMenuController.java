/*
 * Drives a slide-in category menu panel that stacks up to three levels of CategoryListFragment and
 * has close, back and bottom shortcut buttons. The constructor binds the views and renders the
 * first level from the model CategoryMenuManager already holds; if there is none, it requests one
 * and shows a spinner. It then registers on the Otto bus, so renderingCategoryOne and
 * onCategoryMenuSelectEvent receive posts. A selection either pushes a deeper level or hides the
 * menu and posts a MainWebViewPageRedirectEvent with the URL to open. The categoryTwo and
 * categoryThree fields record how deep the stack is, and both the back button and onBack pop one
 * level at a time from them.
 */
package kr.nortavo.thebodyshop.category;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import kr.nortavo.thebodyshop.MainActivity;
import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.api.WebApiAccessHelper;
import kr.nortavo.thebodyshop.api.model.CategoryModel;
import kr.nortavo.thebodyshop.api.model.CategorySubModel;
import kr.nortavo.thebodyshop.api.model.MenuPathModel;
import kr.nortavo.thebodyshop.common.LogHelper;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.CategoryMenuSelectEvent;
import kr.nortavo.thebodyshop.eventbus.event.LogoutEvent;
import kr.nortavo.thebodyshop.eventbus.event.MainWebViewPageRedirectEvent;
import kr.nortavo.thebodyshop.manager.CategoryMenuManager;
import kr.nortavo.thebodyshop.manager.LoginStatusCache;
import kr.nortavo.thebodyshop.widget.CircularStyleProgress;
import kr.pe.burt.android.lib.fragmentnavigationcontroller.FragmentNavigationController;

import org.apache.commons.lang3.StringUtils;

/**
 * As an OnKeyBackPressedListener, the controller takes the hardware back key through onBack while
 * the menu is showing.
 */
public class CategoryMenuController implements MainActivity.OnKeyBackPressedListener {
    private Context context;
    private RelativeLayout categoryMenuView;            // 카테고리 메뉴 레이아웃

    public ImageButton btnClose;
    public ImageButton btnBack;
    public CircularStyleProgress progress;
    public TextView categoryMenuTitle;
    public ImageView categoryMenulogo;

    /**
     * A non-null field means that level is currently pushed. btnBackOnClick and onBack read these
     * fields to decide which level to pop.
     */
    private CategoryListFragment categoryOne;
    private CategoryListFragment categoryTwo;
    private CategoryListFragment categoryThree;
    /**
     * Created only in renderingCategoryOne. SUB_CATEGORY handling and back navigation use it, so
     * they depend on the first level having been rendered.
     */
    private FragmentNavigationController navigationController;  // 현재 뷰 컨트롤러

    /**
     * Set only in the animation-end callbacks, so while the panel slides it still holds the
     * previous state.
     */
    private boolean isVisible;                          // 카테고리 메뉴 현재 표시 여부

    /**
     * Login state at the last check. showCategoryMenu compares it with the current state to decide
     * whether the first-level list must be rebuilt.
     */
    private boolean lastLoginStatus;
    /**
     * Title of the second level, restored to the header when the third level is popped.
     */
    private String lastTwoDeptLabel;

    public CategoryMenuController(Context context, RelativeLayout categoryMenuView) {
        this.context = context;
        this.categoryMenuView = categoryMenuView;

        // Baseline so that the first showCategoryMenu rebuilds the list only if the login state
        // changed after construction.
        lastLoginStatus = LoginStatusCache.getInstance().isLogin();

        btnClose = categoryMenuView.findViewById(R.id.category_menu_btn_close);
        btnBack = categoryMenuView.findViewById(R.id.category_menu_btn_back);
        progress = categoryMenuView.findViewById(R.id.category_progress);
        categoryMenuTitle = categoryMenuView.findViewById(R.id.category_menu_title);
        categoryMenulogo = categoryMenuView.findViewById(R.id.category_menu_logo);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCloseOnClick(view);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null argument is harmless because btnBackOnClick reads the btnBack field,
                // not its parameter.
                btnBackOnClick(null);
            }
        });

        // 하단 메뉴
        int[] bottomMenuArr = {
                R.id.category_menu_btn_cart,
                R.id.category_menu_btn_mypage,
                R.id.category_menu_btn_map,
                R.id.category_menu_btn_wish
        };

        for (int bottomMenu : bottomMenuArr) {
            View v = categoryMenuView.findViewById(bottomMenu);
            // An id missing from the layout gives null and simply gets no listener.
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        btnBottomMenuOnClick(view);
                    }
                });
            }
        }

        // The cached model is reused only when it exists and reports success. Otherwise a new
        // request is made.
        if (CategoryMenuManager.getInstance().getCategoryModel() != null
                && CategoryMenuManager.getInstance().getCategoryModel().isSuccess()
        ) {
            // Prepare First Category
            renderingCategoryOne(CategoryMenuManager.getInstance().getCategoryModel());

        } else {

            // Request Category Info
            if (!CategoryMenuManager.getInstance().isOnRequest()) {
                // The isOnRequest check keeps a second request from starting while one is already
                // pending.
                WebApiAccessHelper.requestCategory();
            }
            // The spinner keeps running until renderingCategoryOne receives a model and stops it.
            progress.start();
        }

        // Registration comes last, after every view the @Subscribe handlers touch has been bound.
        subscribe();
    }

    /**
     * Subscribe Event Bus
     */
    public void subscribe() {
        try {
            // An IllegalArgumentException thrown by register is swallowed, so repeated subscribe
            // calls do not fail with it.
            BusGarage.getBus().register(this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * UnSubscribe Event Bus
     */
    public void unSubscribe() {
        // Unlike subscribe, nothing here is caught.
        BusGarage.getBus().unregister(this);
    }

    /**
     * Builds the first-level list in this order: login cell (logged out only), brand categories,
     * spacer, bottom items, spacer, logout cell (logged in only), and the settings cell, which is
     * always present. For example, logged out with 3 categories and no bottom items gives 6
     * entries: CELL-LOGIN, c1, c2, c3, spacer, CELL-SETTING. categoryModel must be non-null.
     */
    public ArrayList<CategorySubModel> makeMergedCategoryModelArr(CategoryModel categoryModel) {
        ArrayList<CategorySubModel> resultList = new ArrayList<>();

        // This single empty-label instance is added as the separator after each non-empty section,
        // so it may appear twice.
        CategorySubModel blankModel = new CategorySubModel();
        blankModel.setLabel("");

        // 로그인 메뉴 케스팅
        if (!LoginStatusCache.getInstance().isLogin()) {
            CategorySubModel selectedItem = new CategorySubModel();
            selectedItem.setLabel("CELL-LOGIN");
            selectedItem.setUrl("CELL-LOGIN");
            resultList.add(selectedItem);
        }

        // Brand Menu
        if (categoryModel.getCategory() != null && categoryModel.getCategory().size() > 0) {
            resultList.addAll(categoryModel.getCategory());
            resultList.add(blankModel);
        }

        // Bottom Menu
        if (categoryModel.getBottom() != null && categoryModel.getBottom().size() > 0) {
            resultList.addAll(categoryModel.getBottom());
            resultList.add(blankModel);
        }

        // 로그아웃 메뉴 케스팅
        if (LoginStatusCache.getInstance().isLogin()) {
            CategorySubModel selectedItem = new CategorySubModel();
            selectedItem.setLabel("CELL-LOGOUT");
            selectedItem.setUrl("CELL-LOGOUT");
            resultList.add(selectedItem);
        }

        // 환경설정 메뉴 케스팅
        CategorySubModel selectedItem = new CategorySubModel();
        selectedItem.setLabel("CELL-SETTING");
        selectedItem.setUrl("CELL-SETTING");
        resultList.add(selectedItem);

        return resultList;
    }

    /**
     * 1Depth 카테고리 랜더링
     *
     * @param categoryModel categoryModel
     */
    @Subscribe
    public void renderingCategoryOne(CategoryModel categoryModel) {
        if (categoryModel == null) {
            return;
        }

        // Stops the spinner started by the constructor.
        progress.stop();

        // A new root fragment is built on every call, so a later model replaces the whole first
        // level.
        categoryOne = new CategoryListFragment();
        categoryOne.setCategoryList(makeMergedCategoryModelArr(categoryModel));

        try {
            // Builds a new navigation controller over the container and presents the root. An
            // IllegalStateException is only logged, which leaves the list unshown.
            navigationController = FragmentNavigationController.navigationController(((Activity) context).getFragmentManager(), R.id.category_menu_fragment_container);
            navigationController.presentFragment(categoryOne);
        } catch (IllegalStateException e) {
            LogHelper.warn(e.getMessage());
        }
    }

    /**
     * 카테고리 메뉴 노출
     */
    public void showCategoryMenu() {
        // The view becomes visible, the close button is re-enabled and isVisible turns true only
        // when the slide-in ends.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryMenuView.setVisibility(View.VISIBLE);
                btnClose.setEnabled(true);
                isVisible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        categoryMenuView.startAnimation(animation);

        // 남은 카테고리 리스트 로그인 상태에 따른 정합성 처리.
        if (LoginStatusCache.getInstance().isLogin() != lastLoginStatus) {
            if (categoryOne != null) {
                categoryOne.setCategoryList(makeMergedCategoryModelArr(CategoryMenuManager.getInstance().getCategoryModel()));
                categoryOne.invalidateListView();
            }
        }

        // Records the state that was just checked, so the next show compares against it.
        lastLoginStatus = LoginStatusCache.getInstance().isLogin();
    }

    public void btnCloseOnClick(View btnClose) {
        hideCategoryMenu(null);
    }

    /**
     * Pops the deepest pushed level. From the third level it restores the second level's title.
     * From the second level it hides the back button and the title and shows the logo. At the root
     * it does nothing.
     */
    public void btnBackOnClick(View btnBack) {
        if (categoryThree != null) {
            navigationController.popFragment();
            categoryThree = null;
            categoryMenuTitle.setText(lastTwoDeptLabel);
        } else if (categoryTwo != null) {
            // Written as this.btnBack because the parameter shadows the field.
            this.btnBack.setVisibility(View.INVISIBLE);
            navigationController.popFragment();
            categoryTwo = null;
            categoryMenuTitle.setVisibility(View.GONE);
            categoryMenulogo.setVisibility(View.VISIBLE);
            lastTwoDeptLabel = null;
        }
    }

    /**
     * Handle Event for Bottom Menu Button Click
     *
     * @param btn Button
     */
    public void btnBottomMenuOnClick(View btn) {
        MenuPathModel menuPathModel = CategoryMenuManager.getInstance().getMenuPathModel();
        // Without a MenuPathModel the bottom buttons do nothing, and the menu stays open.
        if (menuPathModel == null) {
            return;
        }

        // Each button hides the menu and redirects to its matching path from MenuPathModel.
        switch (btn.getId()) {
            /* 장바구니 */
            case R.id.category_menu_btn_cart:
                hideCategoryMenu(menuPathModel.getCart());
                break;
            /* 매장찾기 */
            case R.id.category_menu_btn_map:
                hideCategoryMenu(menuPathModel.getStore());
                break;
            /* 마이페이지 */
            case R.id.category_menu_btn_mypage:
                hideCategoryMenu(menuPathModel.getMypage());
                break;
            /* 위시리스트 */
            case R.id.category_menu_btn_wish:
                hideCategoryMenu(menuPathModel.getWish());
                break;
        }
    }

    /**
     * 카테고리 메뉴 감추기
     *
     * @param toUrl 감춘 후 이동할 페이지
     */
    public void hideCategoryMenu(final String toUrl) {
        // Disabled right away so that repeated taps during the slide-out are ignored. It is
        // enabled again when showCategoryMenu's animation ends.
        btnClose.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryMenuView.setVisibility(View.INVISIBLE);
                isVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        categoryMenuView.startAnimation(animation);

        // The redirect is posted immediately, not when the animation ends. A null or empty toUrl
        // only hides the menu.
        if (StringUtils.isNotEmpty(toUrl)) {
            BusGarage.getBus().post(new MainWebViewPageRedirectEvent(toUrl));
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    @Subscribe
    public void onCategoryMenuSelectEvent(CategoryMenuSelectEvent event) {

        switch (event.getEventType()) {
            case PAGE_MOVE:
                hideCategoryMenu(event.getSelectedModel().getUrl());
                break;

            case SUB_CATEGORY:
                // A null categoryTwo means only the root is shown, so the selection becomes the
                // second level. Otherwise it becomes the third level.
                if (categoryTwo == null) {
                    btnBack.setVisibility(View.VISIBLE);

                    categoryTwo = new CategoryListFragment();
                    categoryTwo.setCategoryList(event.getSelectedModel().getSubList());

                    navigationController.pushFragment(categoryTwo);

                    categoryMenuTitle.setText(event.getSelectedModel().getLabel());
                    // Saved so that popping the third level can restore this title.
                    lastTwoDeptLabel = event.getSelectedModel().getLabel();
                    categoryMenuTitle.setVisibility(View.VISIBLE);
                    categoryMenulogo.setVisibility(View.GONE);


                } else {

                    btnBack.setVisibility(View.VISIBLE);

                    categoryThree = new CategoryListFragment();
                    categoryThree.setCategoryList(event.getSelectedModel().getSubList());

                    // The title changes, but lastTwoDeptLabel keeps the second level's label.
                    navigationController.pushFragment(categoryThree);

                    categoryMenuTitle.setText(event.getSelectedModel().getLabel());
                }
                break;

            case LOGIN:
                hideCategoryMenu(CategoryMenuManager.getInstance().getMenuPathModel().getLogin());
                break;

            case LOGOUT:
                // Logout loads a javascript: URL through the redirect event, then also posts a
                // LogoutEvent on the bus.
                hideCategoryMenu("javascript:cl.common.goLogout()");

                BusGarage.getBus().post(new LogoutEvent());
                break;
        }

    }

    @Override
    public boolean onBack() {
        // Returns true to consume the key while the menu is visible. At the second or third level
        // it pops one level; at the root it hides the menu. When the menu is hidden it returns
        // false, so the key passes on.
        if (isVisible()) {
            if (categoryThree != null) {
                btnBackOnClick(null);
            } else if (categoryTwo != null) {
                btnBackOnClick(null);
            } else {
                hideCategoryMenu(null);
            }
            return true;
        }

        return false;
    }
}
