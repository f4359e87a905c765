/*
 * Shows Company rows with a name, a tool-count badge and, in delete mode, a checkbox for marking
 * rows. getView reuses each recycled row's ViewHolder, copies checkbox changes back into the
 * Company's checked flag, and asks the DatabaseQueryManager for each row's badge count.
 * setOnDeleteMode and setOffDeleteMode flip the shared mode flag and rebind every visible row.
 * Callers read the marked rows back through getCompanies.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.List;

public class FavoritiesAdapter extends ArrayAdapter<Company> {
	/**
	 * Queried once per row bind, so every getView call runs a database query for the badge count.
	 */
	private DatabaseQueryManager databaseQueryManager;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Shared by all rows: it decides which of the title or dummy text is shown, whether checkboxes
     * appear, and whether checked flags are cleared on bind.
     */
    private boolean deleteMode;
    /**
     * The same list handed to the superclass, so the checked flags set through getItem are visible
     * here.
     */
    private List<Company> mList;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	ViewHolder vh;
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.fav_list_item, parent, false);
            vh = ViewHolder.create((LinearLayout)view);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
      
        final Company item = getItem(position);
        // The position is stored on the checkbox before any setChecked call, so a listener firing
        // during this bind writes to this row's item and not to the item the recycled view showed
        // before.
        vh.cb_remove_fav.setTag(Integer.valueOf(position));
        vh.cb_remove_fav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Reads the position from the tag rather than capturing it, so the lookup follows
				// the row's current position after recycling.
				Company item = getItem((Integer)buttonView.getTag());
				item.setChecked(buttonView.isChecked());
			}
		});
        // Outside delete mode each bound item loses its mark, so leaving delete mode drops earlier
        // selections as rows are rebound.
        if(!deleteMode){
        	item.setChecked(false);
        }
        // This fires the listener set above, which writes the same value back to the item.
        vh.cb_remove_fav.setChecked(item.isChecked());
        vh.tv_fav_title.setText(Utils.getHtmlText(item.getPName()));
        vh.tv_fav_dummy.setText(Utils.getHtmlText(item.getPName()));
        
		// Title and dummy text swap places by mode; both hold the same name, and only the dummy
		// one toggles the checkbox when tapped.
		vh.cb_remove_fav.setVisibility(isDeleteMode() ? View.VISIBLE : View.GONE);
        vh.tv_fav_dummy.setVisibility(isDeleteMode() ? View.VISIBLE : View.GONE);
        vh.tv_fav_title.setVisibility(isDeleteMode() ? View.GONE : View.VISIBLE);
        // A parent item, flagged by the string "true" in any case, never shows a checkbox, so it
        // can't be marked either directly or through the dummy text; getIsParent must not return
        // null.
        if(item.getIsParent().equalsIgnoreCase("true")){
        	vh.cb_remove_fav.setVisibility(View.GONE);
        }else{
        	vh.cb_remove_fav.setVisibility(isDeleteMode() ? View.VISIBLE : View.GONE);
        }
        final ViewHolder holder = vh;
        // In delete mode the title is hidden and this duplicate text is shown; tapping it toggles
        // the checkbox when it is shown, whose listener updates the item.
        vh.tv_fav_dummy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With the checkbox hidden, for example on a parent item, a tap does nothing.
				if(holder.cb_remove_fav.getVisibility() != View.VISIBLE){
					return;
				}
				if(holder.cb_remove_fav.isChecked()){
        			holder.cb_remove_fav.setChecked(false);
        		}else{
        			holder.cb_remove_fav.setChecked(true);
        		}
			}
		});
        int count;
        Cursor cursor=databaseQueryManager.getAllTools(item.getPID());
        count= Utils.getCount(cursor,mContext,item.getPID());
        // A count of zero or less hides the badge rather than showing "0".
        if(count>0){
        	vh.textViewFavCount.setVisibility(View.VISIBLE);
        	vh.textViewFavCount.setText(String.valueOf(count));
        }else{
        	vh.textViewFavCount.setVisibility(View.GONE);
        }
       
      
        return vh.rootView;
    }
    /**
     * Passes resource id 0 because getView inflates its own layout and never uses the superclass's
     * default view.
     */
    public FavoritiesAdapter(Context context, List<Company> objects,DatabaseQueryManager databaseQueryManager) {
        super(context,0, objects);
        mList=objects;
        mInflater = LayoutInflater.from(context);
        this.databaseQueryManager=databaseQueryManager;
        this.mContext=context;
    }
    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView tv_fav_title;
        public final TextView tv_fav_dummy;
        public final TextView textViewFavCount;
        public final CheckBox cb_remove_fav;
           
        private ViewHolder(LinearLayout rootView, TextView textViewFav,TextView textViewFavCount , TextView textViewFavDummy, CheckBox checkBoxRemoveFav) {
            this.rootView = rootView;
            this.tv_fav_title = textViewFav;
            this.textViewFavCount=textViewFavCount;
            this.tv_fav_dummy = textViewFavDummy;
            this.cb_remove_fav = checkBoxRemoveFav;
        }

        public static ViewHolder create(LinearLayout rootView) {
            TextView textView_fav = (TextView) rootView.findViewById(R.id.textView_fav);
            TextView textViewFavCount=(TextView) rootView.findViewById(R.id.textViewFavCount123);
            TextView textView_fav_dummy = (TextView) rootView.findViewById(R.id.textView_fav_dummy);
            CheckBox checkBox_Remove_Fav = (CheckBox) rootView.findViewById(R.id.checkBox_Remove_Fav);
            return new ViewHolder(rootView, textView_fav,textViewFavCount, textView_fav_dummy, checkBox_Remove_Fav);
        }
    }
    /**
     * Rebinds all rows so checkboxes and dummy text appear at once.
     */
    public void setOnDeleteMode(){
		deleteMode = true;
		notifyDataSetChanged();
	}
    /**
     * Rebinding in this mode clears each shown item's checked flag.
     */
    public void setOffDeleteMode(){
		deleteMode = false;
		notifyDataSetChanged();
	}
    public boolean isDeleteMode(){
    	return deleteMode;
    }

	/**
	 * Callers can scan this list for items whose checked flag is set.
	 */
	public List<Company> getCompanies() {
		return mList;
	}
}
