/*
 * Shows a help image taken from the local database and records the user's "don't show" choice.
 * onCreate picks the help kind and asks DatabaseQueryManager for the matching content, with this
 * activity as the callback. onQueryCompleted loads the returned HelpContent into the ImageView and
 * hides the progress bar once the image arrives. The checkbox stores its state under one of two
 * preference keys, chosen by the same help kind, so the query and the saved choice always refer to
 * the same screen.
 */
package com.jalbevo.uspdhub.dialogfragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.database.DbQueryCallback;
import com.jalbevo.uspdhub.models.HelpContent;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class SearchHelpContentActivity extends Activity implements View.OnClickListener, DbQueryCallback<Object>,
        CompoundButton.OnCheckedChangeListener{
    private Button buttonClose;
    private CheckBox checkBoxHelpcontent;
    private ImageView imageView;
    /**
     * Defaults to "SearchHelp" and is changed only in onCreate, before the query starts;
     * onCheckedChanged reads it later to pick the preference key.
     */
    String helpHype = "SearchHelp";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_content);
        // Views are bound before the query is issued, because onQueryCompleted writes to
        // imageView.
        findViews();
        // Only the presence of the "HomeHelp" extra matters; its value is never read.
        if(getIntent().getExtras().containsKey("HomeHelp")){
            helpHype =  "HomeHelp";
        }
        DatabaseQueryManager databaseQueryManager=DatabaseQueryManager.getInstance(this);
        databaseQueryManager.fetchHelpContent(Constants.FETCH_HELP_CONTENT,this,helpHype);
    }

    private void findViews() {
        checkBoxHelpcontent=(CheckBox)findViewById(R.id.checkBox_helpcontent);
        buttonClose=(Button) findViewById(R.id.button_close);
        imageView=(ImageView) findViewById(R.id.imageView_HelpContent);
        buttonClose.setOnClickListener(this);
        checkBoxHelpcontent.setOnCheckedChangeListener(this);
        // Tapping the label calls performClick on the checkbox, so it toggles and fires
        // onCheckedChanged just as a direct tap would.
        findViewById(R.id.textView_checkbok_helpcontent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBoxHelpcontent.performClick();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v==buttonClose){
            this.finish();
        }
    }

    @Override
    public void onQueryCompleted(int requestCode, Object object) {

        // A null result, or any object that is not a HelpContent, leaves the screen unchanged.
        if (object != null) {
            if (object instanceof HelpContent) {
                HelpContent helpContent = (HelpContent) object;
                imageView.setVisibility(View.VISIBLE);
                // The value from getHtmlContent is passed to the image loader as the image URI,
                // not rendered as HTML.
                ImageLoader.getInstance().displayImage(helpContent.getHtmlContent(), imageView, Utils.configureOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The progress bar is hidden only in onLoadingComplete; no other listener
                        // method is overridden here.
                        findViewById(R.id.progressBar_help_content).setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onQueryResultsFailed(int requestCode, String errroMessage) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtils.LOGV("HELP_CONTENT_DONT_SHOW",isChecked+"");
        // The comparison ignores case, and any value other than "SearchHelp" writes the home key.
        // For example, "HomeHelp" stores isChecked under HELP_CONTENT_DONT_SHOW_HOME.
        if(helpHype.equalsIgnoreCase("SearchHelp")){
            Preferences.add(Preferences.PrefType.HELP_CONTENT_DONT_SHOW_SEARCH, isChecked, SearchHelpContentActivity.this);
        }else{
            Preferences.add(Preferences.PrefType.HELP_CONTENT_DONT_SHOW_HOME, isChecked, SearchHelpContentActivity.this);
        }
    }
}
