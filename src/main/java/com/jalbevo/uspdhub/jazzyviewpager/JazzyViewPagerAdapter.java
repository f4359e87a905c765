/*
 * Lays out a list of tools as ViewPager pages of four cells in one row, each cell showing an icon,
 * a name and a badge count read from Preferences. The constructor fixes the page count from the
 * list size, and instantiateItem builds each page fresh through loadGridLayout, which fills cells
 * from the shared list and the selectedIndex field. A tap on an icon reports that tool's list
 * index to the registered onItemClickListener. Because nothing is cached, a change made through
 * setSelectedIndex shows only on pages built after it.
 */
package com.jalbevo.uspdhub.jazzyviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Tool;
import com.jalbevo.uspdhub.ui.ProgressWheel;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JazzyViewPagerAdapter extends PagerAdapter {
    /**
     * Cells per page; with NUM_ROW it sets how list indices map onto pages.
     */
    public static final int NUM_COLUMN = 4;
    static final int    NUM_ROW            = 1;
    /**
     * List index whose cell shows getIconSelected instead of getIconDefault; -1 matches no cell,
     * so every icon starts in its default state.
     */
    int                 selectedIndex      = -1;
    /**
     * Both are set by getViewPagerCount in the constructor and not recomputed, so getCount
     * reflects the list as it was at construction.
     */
    int                 num_pages          = 0, list_size = 0;
    private Context     mContext;
    private final String TAG               = JazzyViewPagerAdapter.class.getSimpleName();
    private List<Tool>                 mtoolsList;
    Picasso picasso;
    /**
     * Scratch field overwritten for every cell in loadGridLayout; the click listener reads
     * imageview.getId() instead, because this holds only the last index computed.
     */
    int     position;
    DisplayImageOptions options;
    private onItemClickListener itemClickListener = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Picks the loader for each cell: true loads through Picasso, false through the universal
     * ImageLoader with the shared options.
     */
    private boolean isNetWorkAvailable = false;

    /**
     * toolsList must be non-null, since its size is read at once; the list reference is kept, so
     * later edits to it are seen when cells are built.
     */
    public JazzyViewPagerAdapter(Context context, List<Tool> toolsList) {
        mContext = context;
        mtoolsList = toolsList;
        num_pages = getViewPagerCount();
        picasso = Picasso.with(mContext);
        options = Utils.configureOptions();
    }

    public void setOnItemClick(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return num_pages;
    }

    /**
     * When a page view is an OutlineContainer, the object returned by instantiateItem is compared
     * with its first child; otherwise with the view itself.
     */
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        boolean result;

        if (view instanceof OutlineContainer) {
            result = ((OutlineContainer) view).getChildAt(0) == obj;
        } else {
            result = view == obj;
        }
        return result;
    }

    /**
     * Rounds the division up: 9 tools give 9 / 4 = 2 full pages plus remainder 1, so 3 pages; 8
     * tools give exactly 2; an empty list gives 0.
     */
    private int getViewPagerCount() {
        int view_count;
        list_size = mtoolsList.size();
        view_count = (list_size / NUM_COLUMN);
        int remainder = list_size % NUM_COLUMN;
        if (remainder > 0) {
            view_count++;
        }
        return view_count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout mLinearLayout = loadGridLayout(position);
        container.addView(mLinearLayout);
        return mLinearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    /**
     * Builds one page: each cell's index is page_position * NUM_COLUMN + column, so page 2, column
     * 1 shows tool 9. Indices past the end of the list still get an inflated cell, made invisible,
     * so the last page keeps four equal-width slots.
     */
    private LinearLayout loadGridLayout(int page_position) {
        LinearLayout mLinearLayout;
        try {
            mLinearLayout = new LinearLayout(mContext);
            mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLinearLayout.setLayoutParams(layoutParams);
            mLinearLayout.removeAllViews();

            // NUM_ROW is 1, so the outer loop runs once and every cell goes into the single
            // horizontal row.
            for (int row = 0; row < NUM_ROW; row++) {
                for (int column = 0; column < NUM_COLUMN; column++) {
                    // Inflated with no parent; layout params are supplied when the cell is added
                    // below.
                    final View view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, null);
                    final ImageView imageview;
                    TextView textView, textView_NewlyAddedItemCount;

                    imageview = (ImageView) view.findViewById(R.id.btn_hlistitem);
                    textView = (TextView) view.findViewById(R.id.tv_hlistitem);
                    textView_NewlyAddedItemCount = (TextView) view.findViewById(R.id.textView_count);

                    position = (page_position * NUM_COLUMN) + column;
                    // Set on every cell, empty ones included, to the index as text.
                    imageview.setContentDescription(String.valueOf(position));
                    if (position < list_size) {
                        // The divider is hidden after the fourth column and after the last tool;
                        // with 6 tools, the cell for index 5 on page 1 has none.
                        if (((NUM_COLUMN - 1) == column) || (list_size - 1) == position) {
                            view.findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);
                        }
                        // The view id doubles as the list index, which the click listener reports
                        // back.
                        imageview.setId(position);
                        int newlyAddedCount =0;
                        // Badge counts are keyed by profile id plus a key built from the tool,
                        // matching ids case-insensitively: the two add-on tab ids use the user
                        // module id alone, the three call and smart-connect ids prefix it with a
                        // fixed string, and any other tool uses its own id.
                        if (mtoolsList.get(position).getID().equalsIgnoreCase("AddOnTab") || mtoolsList.get(position).getID().equalsIgnoreCase("PrivateAddOnTab")) {
                            newlyAddedCount = Preferences.getNewlyAddedCount(mContext, mtoolsList.get(position).getProfileId(), mtoolsList.get(position).getUserModuleID());
                        } else if(mtoolsList.get(position).getID().equalsIgnoreCase("PrivateCallAddOnsTab")){
                            newlyAddedCount = Preferences.getNewlyAddedCount(mContext, mtoolsList.get(position).getProfileId(), "Callbutton"+mtoolsList.get(position).getUserModuleID());
                        } else if(mtoolsList.get(position).getID().equalsIgnoreCase("PublicCallAddOnsTab")){
                            newlyAddedCount = Preferences.getNewlyAddedCount(mContext, mtoolsList.get(position).getProfileId(), "PublicCallAddOnsTab"+mtoolsList.get(position).getUserModuleID());
                        }else if(mtoolsList.get(position).getID().equalsIgnoreCase("PrivateSmartConnectAddOnsTab")){
                            newlyAddedCount = Preferences.getNewlyAddedCount(mContext, mtoolsList.get(position).getProfileId(), "PrivateSmartConnectAddOnsTab"+mtoolsList.get(position).getUserModuleID());
                        } else {
                            newlyAddedCount = Preferences.getNewlyAddedCount(mContext, mtoolsList.get(position).getProfileId(), mtoolsList.get(position).getID());
                        }
                        LogUtils.LOGV(TAG, " " + mtoolsList.get(position).getID() + "   " + newlyAddedCount);
                        // A count of zero hides the badge; INVISIBLE rather than GONE keeps its
                        // space in the cell.
                        if (newlyAddedCount != 0) {
                            textView_NewlyAddedItemCount.setVisibility(View.VISIBLE);
                            textView_NewlyAddedItemCount.setText("" + newlyAddedCount);
                        } else {
                            textView_NewlyAddedItemCount.setVisibility(View.INVISIBLE);
                        }

                        // An empty icon URL skips loading altogether and leaves the progress view
                        // as it is.
                        if (position == selectedIndex) {
                            if (!mtoolsList.get(position).getIconSelected().equalsIgnoreCase("")) {
                                if (isNetWorkAvailable) {
                                    // Both Picasso callbacks hide the cell's progress view, so it
                                    // goes away whether the load succeeds or fails.
                                    picasso.load(mtoolsList.get(position).getIconSelected()).into(imageview, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            view.findViewById(R.id.pb_hlistview).setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            view.findViewById(R.id.pb_hlistview).setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    // Hidden before loading, because this call passes no listener
                                    // that could report completion.
                                    view.findViewById(R.id.pb_hlistview).setVisibility(View.GONE);
                                    imageLoader.displayImage(mtoolsList.get(position).getIconSelected(), imageview, options);
                                }
                            }
                        } else {
                            if (!mtoolsList.get(position).getIconDefault().equalsIgnoreCase("")) {
                                if (isNetWorkAvailable) {
                                    picasso.load(mtoolsList.get(position).getIconDefault()).into(imageview, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            view.findViewById(R.id.pb_hlistview).setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            view.findViewById(R.id.pb_hlistview).setVisibility(View.GONE);
                                        }

                                    });

                                } else {
                                    final View progress = view.findViewById(R.id.pb_hlistview);
                                    // On this path the progress view is tinted and stays visible
                                    // until the listener reports failure or completion; start and
                                    // cancel leave it unchanged.
                                    Utils.setProgressViewColor((ProgressWheel) progress, mContext);
                                    imageLoader.displayImage(mtoolsList.get(position).getIconDefault(), imageview, options,new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            progress.setVisibility(View.GONE);

                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            progress.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {

                                        }
                                    });

                                }
                            }
                        }

                        // fetch() loads the selected icon into Picasso's cache with no target
                        // view, for every cell whose selected URL is non-empty.
                        if (!mtoolsList.get(position).getIconSelected().equalsIgnoreCase("")) {
                            picasso.load(mtoolsList.get(position)
                                    .getIconSelected()).fetch();
                        }

                        textView.setText(Utils.getHtmlText(mtoolsList.get(position).getName()));
                        // Width 0 with weight 1 splits the row evenly among the four cells.
                        mLinearLayout.addView(view,
                                new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                        // Reads the id at click time, which was set to this cell's list index.
                        imageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (itemClickListener != null)
                                    itemClickListener.onItemCilcked(imageview.getId());
                            }
                        });
                    } else {
                        // Filler cell for indices past the list: hidden, but still added with
                        // weight 1 so real cells keep a quarter of the width each.
                        view.findViewById(R.id.view_divider).setVisibility(View.GONE);
                        view.setVisibility(View.INVISIBLE);
                        mLinearLayout.addView(view,
                                new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the partly built page is replaced by an empty LinearLayout, so the
            // pager still has a view to add.
            mLinearLayout = new LinearLayout(mContext);
        }
        return mLinearLayout;
    }

    /**
     * Takes effect only on pages built after the call; pages already instantiated keep their icons
     * until recreated.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Receives the list index of the tapped tool.
     */
    public interface onItemClickListener {
        void onItemCilcked(int position);
    }
}
