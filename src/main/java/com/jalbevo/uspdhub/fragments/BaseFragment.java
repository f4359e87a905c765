/*
 * Base for content fragments: it binds the shared header, list and pull-to-refresh views from a
 * layout, runs a search box that expands and collapses, and holds helpers for toasts, badge counts
 * and an app-rating prompt. findViewInBaseFragment must run first, because setSearchView,
 * setHederTitle and the show/hide methods all read rootView. setSearchView must run before
 * expandSearchView or collapseSeracView, since those use the parent, collapseView and edt_search
 * fields it fills. The expanded state and typed text are saved in onPause, restored by
 * expandSearchView and reset in onDestroy. The static title, image URL and company fields are
 * shared by every instance.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.dialogfragments.AppCustomDialogFragment;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.ui.Gradient;
import com.jalbevo.uspdhub.utils.DialogUtils;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class BaseFragment extends Fragment {
  public View rootView;
  private View collapseView;
  public EditText edt_search;
  private View searchIcon;
  private View parent;
  public ListView listview;
  public static String str_title = "";
  public static String str_title_img_url = "";
  /**
   * Static, so a value set by one fragment is seen by all the others.
   */
  public static Company mCompany;
  public String emptyMsg = "";
  public com.jalbevo.uspdhub.database.DatabaseQueryManager database_query_manager;
  public String toolId = "";
  public boolean isPrivateModule = false;
  public SwipeRefreshLayout mSwipeRefreshLayout;
  public String searchText = "";
  public boolean isSearchViewOpen = false;
  /**
   * -1 means no item has been clicked; onDestroy sets it back to this.
   */
  public int lastClcikedItemPos = -1;
  public boolean isFirstSync;
  public boolean isPullToReferesh;
  /**
   * True while the search field is shown; both click listeners read it to decide between expanding
   * and collapsing.
   */
  private boolean isExpand = false;

  {
    database_query_manager =
        com.jalbevo.uspdhub.database.DatabaseQueryManager.getInstance(getActivity());
  }

  public void showProgressBar(ProgressBar progressBar) {
    progressBar.setVisibility(View.VISIBLE);
  }

  public void hideProgressBar(ProgressBar progressBar) {
    progressBar.setVisibility(View.GONE);
  }

  public void findViewInBaseFragment(View rootView) {
    // The root takes the app background colour from preferences before any child lookups.
    rootView.setBackgroundColor(Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, getActivity()));
    this.rootView = rootView;
    // A swipe-refresh container is optional, so mSwipeRefreshLayout stays null for layouts without
    // one.
    if (rootView.findViewById(R.id.swiperefresh) != null) {
      mSwipeRefreshLayout =
          (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
      mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
          R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);

    }
    listview = (ListView) rootView.findViewById(android.R.id.list);

  }

  public void setSearchView() {
    parent = rootView.findViewById(R.id.ll_common_search);

    // Turns 40dp into pixels, rounded: at density 2.0, 40*2+0.5 = 80.5 rounds to 81.
    float scale = getResources().getDisplayMetrics().density;
    double radius = 40 * scale + 0.5;
    // The start, end and border colours are all the app background colour, so the search box
    // blends in and only its rounded corners show.
    GradientDrawable drawable =
        Gradient.getRectAngleGradient(Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, getActivity()),
            Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, getActivity()), Math.round(radius), 0,
            Preferences.getColor(Preferences.PrefType.APP_BG_COLOR, getActivity()));

    parent.setBackgroundDrawable(drawable);


    searchIcon = rootView.findViewById(R.id.img_common_search);
    edt_search = (EditText) rootView.findViewById(R.id.edt_common_search);
    edt_search = (EditText) rootView.findViewById(R.id.edt_common_search);
    collapseView = rootView.findViewById(R.id.textView_common_title);
    // The container and its icon share the same toggle, so tapping either one opens or closes the
    // search box.
    parent.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isExpaned()) {

          collapseSeracView();
        } else {
          expandSearchView();

        }
      }
    });
    searchIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isExpaned()) {

          collapseSeracView();
        } else {
          expandSearchView();
        }
      }
    });

  }

  public void expandSearchView() {
    isExpand = true;
    collapseView.setVisibility(View.GONE);
    // Width 0 with weight 1 lets the search box take all the row space left free by the hidden
    // title.
    parent.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    edt_search.setVisibility(View.VISIBLE);
    edt_search.requestFocus();
    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(edt_search, InputMethodManager.SHOW_IMPLICIT);
    // Puts back the text saved in onPause, so search text survives a pause and resume.
    if (!searchText.equalsIgnoreCase("")) {
      edt_search.setText(searchText);
    }
  }

  /**
   * Clears the typed text and shrinks the container back to a fixed width beside the title.
   */
  public void collapseSeracView() {
    isExpand = false;
    edt_search.setText("");
    edt_search.setVisibility(View.GONE);
    collapseView.setVisibility(View.VISIBLE);
    float scale = getResources().getDisplayMetrics().density;
    // At density 2.0, 50*2+0.5 = 100.5, and intValue truncates this to 100 px.
    double width = 50 * scale + 0.5;// this converts dp to pixels
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(((Double) width).intValue(),
            LinearLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(2, 2, 2, 2);
    parent.setLayoutParams(params);
    hideKeyBoard();

  }

  public void hideKeyBoard() {
    // Does nothing once the fragment has no view, so it can run from onPause after the view is
    // gone.
    if (getView() != null) {
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (edt_search != null) {
        imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
      }
    }
  }
  public void hideSearchView() {

    rootView.findViewById(R.id.ll_common_search).setVisibility(View.GONE);
    // collapseView is null until setSearchView has run, so the title is shown again only when
    // search was set up.
    if (collapseView != null)
      collapseView.setVisibility(View.VISIBLE);

  }

  public void showSearchView() {
    rootView.findViewById(R.id.ll_common_search).setVisibility(View.VISIBLE);
  }


  public void setHederTitle(String title, String title_img) {
    ImageView img_title = (ImageView) rootView.findViewById(R.id.imageView_common_title);
    TextView tv_title = (TextView) rootView.findViewById(R.id.textView_common_title);
    // Title colour comes from the TITLE_BAR_COLOR preference; the text is passed through
    // Utils.getHtmlText.
    tv_title.setTextColor(Preferences.getInt(Preferences.PrefType.TITLE_BAR_COLOR, getActivity()));
    tv_title.setText(Utils.getHtmlText(title));
    if (img_title != null)
      ImageLoader.getInstance().displayImage(title_img, img_title, Utils.configureOptions());
    
    // Starts an event session keyed by HomeFragment.TAB_NAME with this title; onStop ends it.
    FlurryUtils.startEventSession(HomeFragment.TAB_NAME, title);
    
  }
  



  @Override
  public void onStop() {
    super.onStop();
    FlurryUtils.stopEventSession(HomeFragment.TAB_NAME);
  }

  public boolean isExpaned() {
    return isExpand;
  }

  @Override
  public void onPause() {
    // Saves the search state before the view can be torn down, so expandSearchView can restore the
    // text later.
    isSearchViewOpen = isExpaned();
    if (edt_search != null)
      searchText = edt_search.getText().toString();
    hideKeyBoard();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the saved search state and click position so a new view starts collapsed and empty.
    isExpand = false;
    searchText = "";
    lastClcikedItemPos = -1;
    LogUtils.LOGE("onDestroy", "onDestroy");
  }


  public void clearBackStack123() {
    FragmentManager fm = getActivity().getSupportFragmentManager();
    // The count is read once, and each popBackStack call queues one pop, so the whole stack is
    // cleared without looping on a changing count.
    int backstackCount = fm.getBackStackEntryCount();
    for (int i = 0; i < backstackCount; i++) {
      fm.popBackStack();
    }
  }

  public void showProgreesBar() {
    Utils.showProgressDialogWithCanlable(getActivity(), "", getString(R.string.loading));
  }
  
  public void hideProgressBar() {
    Utils.hideProgressDialog();
  }

  public void clearCount(String profileId,String id) {
    Preferences.clearBadgeCount(getActivity(), profileId,id);

  }

  /**
   * Returns true and shows a toast only during a pull-to-refresh when the status is "new" and the
   * visibility flag is "true"; both strings must be non-null.
   */
  public boolean showNewContentMsg(String itemStaus, String isVisible) {
    boolean isNew = false;
    if (isPullToReferesh
        && itemStaus.toLowerCase().equalsIgnoreCase("new")
        && isVisible.toLowerCase().equalsIgnoreCase("true")) {
      Utils.showCustomToast(getActivity(), "New content found");
      isNew = true;
    }

    return isNew;
  }

  public boolean showNewContentMsg(String itemStaus) { 
    boolean isNew = false;
    if (isPullToReferesh && itemStaus.toLowerCase().equalsIgnoreCase("new")) {
      Utils.showCustomToast(getActivity(), "New content found");
      isNew = true;
    }

    return isNew;
  }

  public void showNewContentFoundToast(String pid, String tabId, Context context) {
    int newlyAddedItemCount = Preferences.getNewlyAddedCount(context, pid, tabId);
    // If there are new items, the badge count for this profile and tab is cleared and the new-item
    // flag is reset; otherwise a no-updates toast is shown.
    if (newlyAddedItemCount > 0) {
      Utils.showCustomToast(getActivity(), "New content found");
      clearCount(pid,tabId);
      Preferences.add(Preferences.PrefType.IS_NEW_ITEM_FOUND, false, context);
    } else {
      Utils.showCustomToast(getActivity(), getString(R.string.no_updates_found));
    }
  }

  /**
   * This method used to show app review dialog.
   */
  public void showRateUsDialog() {
    // Runs only when reviews are enabled by preference and the user has not rated yet.
    if (Preferences.getString(Preferences.PrefType.IsAppReview, getActivity()).
        equalsIgnoreCase("true")
        && !Preferences.getBoolean(Preferences.PrefType.IS_RATED, getActivity())) {
      String date = Preferences.getString(Preferences.PrefType.DATE_TO_SHOW, getActivity());
      String strDateFormat = "dd/MM/yyyy";
      final SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat);
      try {
        Date dateToShow = dateFormat.parse(date);
        // Formatting today and parsing it back drops the time of day, so the comparison is by date
        // alone.
        Date toDayDate = dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime()));
        // Shows the dialog once the stored date is today or earlier, for example stored 10/05
        // checked on 10/05 or later; an unparseable stored date throws ParseException, which is
        // caught, and no dialog is shown.
        if (dateToShow.compareTo(toDayDate) <= 0) {
          DialogUtils.showRatingDialog(getActivity(), new AppCustomDialogFragment.onPositiveButtonClickListener() {

            @Override
            public void onButtonClick() {
              Utils.launchMarket(getActivity());
              // Marking the app as rated makes the opening check fail, so the prompt never shows
              // again.
              Preferences.add(Preferences.PrefType.IS_RATED, true, getActivity());
            }
          }, new AppCustomDialogFragment.onNegativeButtonClickListener() {

            @Override
            public void onButtonClick() {
              // Puts the prompt off by 0 to 6 days; with 3 the next date is today plus 3 days, and
              // with 0 it can show again the same day.
              int randomNumber = new Random().nextInt(7);
              Calendar calendar = Calendar.getInstance();
              calendar.add(Calendar.DATE, randomNumber);
              String date;
              date = dateFormat.format(calendar.getTime());
              Preferences.add(Preferences.PrefType.DATE_TO_SHOW, date, getActivity());

              LogUtils.LOGI("BaseFragment", "Random no:" + randomNumber);
              LogUtils.LOGI("BaseFragment", "next date:" + date);
            }
          });
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
  }

}
