/*
 * Adapter that turns a list of category entries into ListView rows and styles each row by its
 * label. Special labels produce disabled blank rows, a taller login row with a button, or plain
 * logout and setting rows. Any other label shows its text, plus an icon when the entry has
 * sub-entries. Rows are recycled through a view holder, so each render first resets all state a
 * previous item could have changed.
 */
package kr.nortavo.thebodyshop.category;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.nortavo.thebodyshop.R;
import kr.nortavo.thebodyshop.api.model.CategorySubModel;
import kr.nortavo.thebodyshop.common.DpiUtil;
import kr.nortavo.thebodyshop.eventbus.BusGarage;
import kr.nortavo.thebodyshop.eventbus.event.CategoryMenuSelectEvent;

import org.apache.commons.lang3.StringUtils;

public class CategoryListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CategorySubModel> categoryList;
    /**
     * Built once in the constructor and shared by every row, so that rendering does not allocate.
     */
    private AbsListView.LayoutParams normalLayoutParams, loginLayoutParams;


    public CategoryListAdapter(Context context, ArrayList<CategorySubModel> categoryList){
        this.context = context;
        this.categoryList = categoryList;

        // Normal rows are 60dp tall, converted to pixels for this context.
        normalLayoutParams = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            (int)DpiUtil.convertDpToPixel(60,context));
        // The login row is 80dp tall, to fit its button.
        loginLayoutParams = new AbsListView.LayoutParams(
            AbsListView.LayoutParams.MATCH_PARENT,
            (int)DpiUtil.convertDpToPixel(80,context));
    }

    @Override
    public int getCount() {
        return this.categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ListItemViewHolder viewHolder;

        // A new row is inflated only when there is no recycled view, and the holder is kept in its
        // tag so later calls skip the findViewById lookups.
        if(convertView == null){
            LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.list_row_category, parent, false);
            viewHolder = new ListItemViewHolder(view);
            view.setTag(viewHolder);
        } else{
            view = convertView;
            viewHolder = (ListItemViewHolder) view.getTag();
        }

        renderingViewHolder(view, viewHolder, categoryList.get(position));

        return view;
    }

    private void renderingViewHolder(View row, ListItemViewHolder holder, CategorySubModel item) {
        // Resets height, button visibility and typeface, because a recycled view may still carry
        // the login row's 80dp height, visible button and bold text.
        row.setLayoutParams(normalLayoutParams);
        holder.loginButton.setVisibility(View.INVISIBLE);
        holder.categoryTitle.setTypeface(Typeface.DEFAULT);

        // StringUtils.isEmpty is true for both null and "", so either gives a disabled blank row
        // and keeps the equals calls below from running on null.
        if(StringUtils.isEmpty(item.getLabel())) {
            row.setEnabled(false);
            holder.categoryTitle.setText("");
            holder.categoryHasSubIcon.setVisibility(View.INVISIBLE);
        }else if(item.getLabel().equals("CELL-LOGIN")) {
            // Disabled so that a tap on the row does nothing; only the button starts login.
            row.setEnabled(false);
            holder.categoryTitle.setText("로그인해주세요");
            holder.categoryHasSubIcon.setVisibility(View.INVISIBLE);
            holder.loginButton.setVisibility(View.VISIBLE);
            holder.categoryTitle.setTypeface(Typeface.DEFAULT_BOLD);
            row.setLayoutParams(loginLayoutParams);
        }else if(item.getLabel().equals("CELL-LOGOUT")) {
            row.setEnabled(true);
            holder.categoryTitle.setText("LOGOUT");
            holder.categoryHasSubIcon.setVisibility(View.INVISIBLE);
        }else if(item.getLabel().equals("CELL-SETTING")) {
            row.setEnabled(true);
            holder.categoryTitle.setText("SETTING");
            holder.categoryHasSubIcon.setVisibility(View.INVISIBLE);
        }else{
            row.setEnabled(true);
            holder.categoryTitle.setText(item.getLabel());

            // The icon shows only for a non-empty sub-list: a null list or a list of size 0 hides
            // it.
            if(item.getSubList() == null || item.getSubList().size() == 0){
                holder.categoryHasSubIcon.setVisibility(View.INVISIBLE);
            }else{
                holder.categoryHasSubIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the three child views of one row so they are looked up once per inflated view.
     */
    static class ListItemViewHolder {
        TextView categoryTitle;
        ImageView categoryHasSubIcon;
        Button loginButton;

        public ListItemViewHolder(View view) {
            this.categoryTitle = view.findViewById(R.id.list_row_title);
            this.categoryHasSubIcon = view.findViewById(R.id.list_row_icon);
            this.loginButton = view.findViewById(R.id.list_row_button);

            // Set once when the view is inflated and posts the same LOGIN event for whatever item
            // the row later shows; it only matters while the button is visible.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusGarage.getBus().post(new CategoryMenuSelectEvent(CategoryMenuSelectEvent.EVENT_TYPE.LOGIN));
                }
            });
        }
    }
}
