/*
 * A ListFragment version of the shared header, list and search-box helpers, with the same call
 * order: findViewInBaseFragment first, then setSearchView before the search box is expanded or
 * collapsed. Unlike the plain fragment base, it does not tint the root background, keep search
 * text across a pause, colour the title, or track title sessions. When collapsed, the search box
 * takes a fixed pixel width, and the window's soft-input mode is set to hidden.
 */
package com.jalbevo.uspdhub.fragments;

import android.content.Context;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseListFragment extends ListFragment {
  public View rootView;
  private View collapseView;
  public EditText edt_search;
  private View searchIcon;
  private View parent;
  public ListView listview;
  public static String str_title = "";
  public static String str_title_img_url = "";
  /**
   * Static, so every instance of this class shares one value.
   */
  public static Company mCompany;
  public com.jalbevo.uspdhub.database.DatabaseQueryManager database_query_manager;
  public SwipeRefreshLayout mSwipeRefreshLayout;
  /**
   * True while the search field is shown; the toggle listeners and isExpaned read it.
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
    this.rootView = rootView;
    // The refresh container is optional; without it mSwipeRefreshLayout stays null.
    if (rootView.findViewById(R.id.swiperefresh) != null) {
      mSwipeRefreshLayout =
          (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
      mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1,
          R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
    }


    listview = (ListView) rootView.findViewById(android.R.id.list);

  }

  public void setSearchView() {
    parent = rootView.findViewById(R.id.ll_common_search);
    searchIcon = rootView.findViewById(R.id.img_common_search);
    edt_search = (EditText) rootView.findViewById(R.id.edt_common_search);
    edt_search = (EditText) rootView.findViewById(R.id.edt_common_search);
    collapseView = rootView.findViewById(R.id.textView_common_title);
    // Both the container and the icon flip between the expanded and collapsed states.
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
    // Zero width with weight 1 makes the search box fill the space the hidden title leaves.
    parent.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    edt_search.setVisibility(View.VISIBLE);
    edt_search.requestFocus();
    InputMethodManager imm =
        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(edt_search, InputMethodManager.SHOW_IMPLICIT);

  }

  public void collapseSeracView() {
    isExpand = false;
    edt_search.setText("");
    edt_search.setVisibility(View.GONE);
    collapseView.setVisibility(View.VISIBLE);
    // 100 here is raw pixels with no density scaling, so the collapsed width looks different on
    // screens of different density.
    parent.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
    // This changes the soft-input mode of the whole activity window, not just this fragment, and
    // the setting stays after the collapse.
    getActivity().getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    hideKeyBoard();

  }

  private void hideKeyBoard() {
    if (getView() != null) {
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      // Uses the fragment root view's window token, so it works before setSearchView has set
      // edt_search.
      imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
  }

  public void hideSearchView() {

    rootView.findViewById(R.id.ll_common_search).setVisibility(View.GONE);

  }

  public void setHederTitle(String title, String title_img) {
    ImageView img_title = (ImageView) rootView.findViewById(R.id.imageView_common_title);
    TextView tv_title = (TextView) rootView.findViewById(R.id.textView_common_title);
    tv_title.setText(Utils.getHtmlText(title));
    if (img_title != null)
      ImageLoader.getInstance().displayImage(title_img, img_title, Utils.configureOptions());
  }



  public boolean isExpaned() {
    return isExpand;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the keyboard after the superclass pause; the search state is not saved here.
    hideKeyBoard();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Only the expanded flag is reset; any text in the search field is not kept.
    isExpand = false;
  }



}
