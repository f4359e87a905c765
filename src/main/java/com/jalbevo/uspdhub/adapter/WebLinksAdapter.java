/*
 * Lists web links with their name, an optional category label, bullet images and a right arrow,
 * using rows from weblinks_list_item. The constructor snapshots the items, keeps the category
 * list, and reads the title color, bullet URLs and item count once; getView reuses rows through a
 * tagged ViewHolder and fills them inline. filter matches names by substring and filterByCategory
 * matches category IDs whole; both rebuild the adapter's backing list from the snapshot and then
 * redraw.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.WebLinks;
import com.jalbevo.uspdhub.models.WebLinksCategory;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class WebLinksAdapter extends ArrayAdapter<WebLinks> {

    private LayoutInflater mInflater;
    /**
     * Same List as passed to super, so both filters change getItem and getCount by editing it.
     */
    private List<WebLinks> list = null;
    /**
     * Snapshot taken at construction; both filters draw only from it.
     */
    private List<WebLinks> webLinksList;
    /**
     * Table used to turn a link's category ID into the label shown; may be null or empty.
     */
    private List<WebLinksCategory> mCategorieList;
    private final int headerColor;
    private Picasso picasso;
    private String bult_line, bult_point;
    /**
     * Fixed at construction; neither filter changes it.
     */
    private int list_size = 0;

    public WebLinksAdapter(final Context context, final List<WebLinks> objects, final List<WebLinksCategory> categoryList) {
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
        list = objects;
        webLinksList = new ArrayList<WebLinks>();
        webLinksList.addAll(objects);
        picasso = Picasso.with(context);
        bult_line = Preferences.getString(Preferences.PrefType.BulletLineImg, context);
        bult_point = Preferences.getString(Preferences.PrefType.BulletPointImg, context);
        mCategorieList = categoryList;
        headerColor = Preferences.getColor(Preferences.PrefType.TITLE_BAR_COLOR, context);
        list_size = objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.weblinks_list_item, parent, false);
            vh = ViewHolder.create((LinearLayout) convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        WebLinks item = getItem(position);
        vh.textViewBulletinTitle.setText(Utils.getHtmlText(item.getmName()));
        vh.textViewBulletinTitle.setTextColor(headerColor);
        // Set visible on every bind because the row may be a recycled one.
        vh.imageViewWebLinksRightArrow.setVisibility(View.VISIBLE);

        if (!bult_line.equalsIgnoreCase(""))
            picasso.load(bult_line).into(vh.imageViewBulltLineBottom);

        if (!bult_point.equalsIgnoreCase(""))
            picasso.load(bult_point).into(vh.imageViewBulltPoint);

        // The arrow is loaded only when the arrow URL itself is set.
        String right_arrow = Preferences.getString(Preferences.PrefType.RightArroImg, getContext());
        // Unlike the bullet URLs, this URL is read from preferences on each getView call, so a
        // change shows on the next bind.
        if (!right_arrow.equalsIgnoreCase(""))
            picasso.load(right_arrow)
                    .into(vh.imageViewWebLinksRightArrow);

        // Scans the table in order for a category whose ID equals the link's mCategoryID ignoring
        // case; the first match sets the label and makes it visible, and each miss before it
        // blanks the text. For ID "7" and categories "3","7", the first pass leaves "" and the
        // second shows the name of "7". With no match the label stays empty and keeps its earlier
        // visibility; a null or empty table hides it.
        if (mCategorieList != null && !mCategorieList.isEmpty()) {
            for (int i = 0, len = mCategorieList.size(); i < len; i++) {
                if (item.mCategoryID.equalsIgnoreCase(mCategorieList.get(i).getmWeblinksCatID())) {
                    vh.textViewWebLinksCategory.setText(Utils.getHtmlText(mCategorieList.get(i).getmWeblinksCatName()));
                    vh.textViewWebLinksCategory.setVisibility(View.VISIBLE);
                    break;
                } else {
                    vh.textViewWebLinksCategory.setText("");
                }
            }
        }else {
            vh.textViewWebLinksCategory.setVisibility(View.GONE);
        }

        // The divider is hidden, keeping its space, only when construction saw exactly one link.
        if(list_size==1){
            vh.view_divider.setVisibility(View.INVISIBLE);
        }else{
            vh.view_divider.setVisibility(View.VISIBLE);
        }
        return vh.rootView;
    }

    private static class ViewHolder {

        public final LinearLayout rootView;
        public final ImageView imageViewBulltPoint;
        public final ImageView imageViewBulltLineBottom;
        public final TextView textViewBulletinTitle;
        public final ImageView imageViewWebLinksRightArrow;
        public final TextView textViewWebLinksCategory;
        public final View view_divider;

        private ViewHolder(LinearLayout rootView, ImageView imageViewBulltPoint,
                           ImageView imageViewBulltLineBottom, TextView textViewBulletinTitle,
                           ImageView imageViewWebLinksRightArrow, TextView textViewWebLinksCategory, View view_divide) {
            this.rootView = rootView;
            this.imageViewBulltPoint = imageViewBulltPoint;
            this.imageViewBulltLineBottom = imageViewBulltLineBottom;
            this.textViewBulletinTitle = textViewBulletinTitle;
            this.imageViewWebLinksRightArrow = imageViewWebLinksRightArrow;
            this.textViewWebLinksCategory = textViewWebLinksCategory;
            this.view_divider = view_divide;
        }

        public static ViewHolder create(LinearLayout rootView) {
            ImageView imageViewBulltPoint = (ImageView) rootView.findViewById(R.id.imageView_bullt_point);
            ImageView imageViewBulltLineBottom = (ImageView) rootView.findViewById(R.id.imageView_bullt_line_bottom);
            TextView textViewBulletinTitle = (TextView) rootView.findViewById(R.id.textView_bulletin_title);
            ImageView imageViewWebLinksRightArrow = (ImageView) rootView.findViewById(R.id.imageView__WebLinks_right_arrow);
            TextView textViewWebLinkcategory = (TextView) rootView.findViewById(R.id.textView_weblinkCat);
            View view_divide = (View) rootView.findViewById(R.id.list_divider);
            return new ViewHolder(rootView, imageViewBulltPoint, imageViewBulltLineBottom,
                    textViewBulletinTitle, imageViewWebLinksRightArrow, textViewWebLinkcategory, view_divide);
        }
    }


    /**
     * charText must not be null. An empty query restores every link; otherwise links whose name,
     * lowercased in the default locale, contains the lowercased query are kept in snapshot order.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(webLinksList);
        } else {
            for (WebLinks b : webLinksList) {
                if (b.getmName()
                        .toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    list.add(b);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Treats charText as a category ID and compares whole IDs ignoring case, not substrings: "12"
     * keeps links in category "12" but not "123". An empty value restores every link.
     */
    public void filterByCategory(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list.clear();
        if (charText.length() == 0) {
            list.addAll(webLinksList);
        } else {
            for (WebLinks b : webLinksList) {
                if (b.getmCategoryID().equalsIgnoreCase(charText)) {
                    list.add(b);
                }
            }
        }
        notifyDataSetChanged();
    }

}
