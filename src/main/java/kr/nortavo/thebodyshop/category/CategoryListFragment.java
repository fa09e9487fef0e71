/*
 * Fragment that shows a category list in a ListView and turns row taps into bus events or the
 * settings screen. The list comes from setCategoryList or from saved state, and the adapter is
 * rebuilt by invalidateListView after the view is posted. A tap is ignored on disabled rows.
 * Otherwise the item's URL chooses logout, settings, a page move for a leaf, or a sub-category
 * event for an item with children.
 */
package kr.nortavo.thebodyshop.category;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.SettingActivity;
import kr.nortavo.thebodyshop.api.model.CategorySubModel;
import kr.nortavo.thebodyshop.common.LogHelper;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.CategoryMenuSelectEvent;
import kr.pe.burt.android.lib.fragmentnavigationcontroller.AndroidFragment;

public class CategoryListFragment extends AndroidFragment {
    private ArrayList<CategorySubModel> categoryList;
    private CategoryListAdapter categoryListAdapter;
    public ListView listView;
    private View rootView = null;
    private Context context = null;

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter disables blank and login rows, so taps on them stop here.
            if(!view.isEnabled())
                return;

            // The position indexes categoryList directly, which is the same list the adapter was
            // built from.
            final CategorySubModel item = categoryList.get(position);
            // Matching is on the item's URL, not its label; putting the constant first avoids a
            // null check.
            if("CELL-LOGOUT".equals(item.getUrl())){
                BusGarage.getBus().post(new CategoryMenuSelectEvent(CategoryMenuSelectEvent.EVENT_TYPE.LOGOUT));
            }else
            if("CELL-SETTING".equals(item.getUrl())){
                //setting 창으로 이동
                Intent intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
            }else
            if(item.getSubList() == null || item.getSubList().size() == 0) {
                BusGarage.getBus().post(new CategoryMenuSelectEvent(CategoryMenuSelectEvent.EVENT_TYPE.PAGE_MOVE, item));
            }else{
                BusGarage.getBus().post(new CategoryMenuSelectEvent(CategoryMenuSelectEvent.EVENT_TYPE.SUB_CATEGORY, item));
            }
        }
    };

    /**
     * Only replaces the reference; the rows change on screen only after invalidateListView runs.
     */
    public void setCategoryList(ArrayList<CategorySubModel> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Clears the private child fragment manager by reflection once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            // If the field is absent or not accessible, both exceptions are ignored and detaching
            // goes on as normal.
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            //ignore
        } catch (IllegalAccessException e) {
            //ignore
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A saved list takes the place of any list already set; if reading it fails, the warning
        // is logged and the current list is kept.
        if (savedInstanceState != null) {
            try {
                categoryList = (ArrayList<CategorySubModel>)savedInstanceState.getSerializable("categoryList");
            }catch(Exception exception){
                LogHelper.warn(exception.getMessage());
            }
        }

        // The root view is inflated once and reused when the content view is created again, so
        // listView and context keep their first values.
        if (rootView == null) {
            context = getActivity();
            rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
            listView = rootView.findViewById(R.id.category_list);
        }

        // Registers this fragment on the shared bus each time the content view is created.
        BusGarage.getBus().register(this);

        // Deferred with post, so the adapter is built after the view has been returned and queued,
        // by which point a list set at any earlier time is in place.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                invalidateListView();
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Saves the list under the same key that onCreateContentView reads, and logs any
            // failure.
            outState.putSerializable("categoryList", categoryList);
        }catch(Exception exception){
            LogHelper.warn(exception.getMessage());
        }
    }



    public void invalidateListView(){
        // With no list yet the view is left untouched, so calling this before setCategoryList is
        // harmless.
        if(categoryList == null)
            return;

        // Each call builds a new adapter over the current list rather than notifying the old one,
        // and reattaches the click listener.
        this.categoryListAdapter = new CategoryListAdapter(context, categoryList);
        listView.setAdapter(this.categoryListAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.invalidate();
    }

}
