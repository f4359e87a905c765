/*
 * Shows web-link category names, one per row from category_list_item, built from either a List or
 * an array of categories. getView reuses recycled rows through a ViewHolder stored in the row's
 * tag and sets only the category name; there is no filtering and no image loading.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.WebLinksCategory;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.List;

@SuppressWarnings("unused")
public class WebLinksCategoryAdapter extends ArrayAdapter<WebLinksCategory> {

    private LayoutInflater mInflater;

    public WebLinksCategoryAdapter(final Context context, final List<WebLinksCategory> objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The array form; items appear in array order.
     */
    public WebLinksCategoryAdapter(final Context context, final WebLinksCategory[] objects) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // Inflated with no parent, so the row's root gets no layout params from the XML and
            // the list assigns its own.
            convertView = mInflater.inflate(R.layout.category_list_item, null);
            vh = ViewHolder.create((LinearLayout) convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        WebLinksCategory item = getItem(position);
        vh.textViewCatName.setText(Utils.getHtmlText(item.getmWeblinksCatName()));
        return vh.rootView;
    }

    private static class ViewHolder {

        public final LinearLayout rootView;
        public final TextView textViewCatName;

        private ViewHolder(LinearLayout rootView, TextView textViewCatName) {
            this.rootView = rootView;
            this.textViewCatName = textViewCatName;
        }

        /**
         * Finds the single name view once per inflated row so recycled rows skip the lookup.
         */
        public static ViewHolder create(LinearLayout rootView) {
            TextView textViewCatName = (TextView) rootView.findViewById(R.id.textView_cat_name);
            return new ViewHolder(rootView, textViewCatName);
        }
    }

}
