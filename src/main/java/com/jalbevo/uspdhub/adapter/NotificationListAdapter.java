/*
 * Shows notifications as rows with an HTML message, a split date and time, and a tab name tinted
 * with the saved footer colour. getView decodes a few HTML entities, renders the message with web
 * links clickable, and reformats the time to a two-digit hour. Taps on the title, header or type
 * label all go to one listener set through setOnItemSelectedListner. setLinks and InternalURLSpan
 * separately wrap URL, hashtag and mention matches in clickable spans that pass the matched text
 * to handleLinkClicked.
 */
package com.jalbevo.uspdhub.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.models.Notification;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationListAdapter extends ArrayAdapter<Notification>{
	
	private LayoutInflater mInflater;
	/**
	 * Stays 0 with the array constructor; the list constructor loads it from the footer colour
	 * preference.
	 */
	private int typeColor=0;
	public interface onNotificationItemSelectedListener{
		void onItemSelected(Notification item);
	}
	/**
	 * May be null; each click handler checks it, so taps before a listener is set do nothing.
	 */
	private onNotificationItemSelectedListener itemSelectedListener;
	 
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
        if (convertView == null) {
            View view = mInflater.inflate(R.layout.notification_list_item, parent, false);
            vh = ViewHolder.create((LinearLayout)view);
            view.setTag(vh);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
    
        final Notification item = getItem(position);
        
        // "&amp;" is decoded first, so "&amp;lt;" turns into "&lt;" and then into "<" on the next
        // line; Html.fromHtml then treats the result as markup.
        String msg=item.getMessage().replaceAll("&amp;", "&");
        msg=msg.replaceAll("&lt;", "<");
        msg=msg.replaceAll("&gt;", ">");
        
    	vh.textView_notication_title.setText(Html.fromHtml(msg));
    	vh.textView_notication_title.setAutoLinkMask(Linkify.WEB_URLS);
    	vh.textView_notication_title.setMovementMethod(LinkMovementMethod.getInstance());
        
        // The sent date must contain a space: the part before the first space becomes the date and
        // the rest becomes the raw time, which the try block below may replace.
        vh.textView_notication_date.setText(item.getSentDate().substring(0,item.getSentDate().indexOf(' ')));
        vh.textView_notication_time.setText(item.getSentDate().substring(item.getSentDate().indexOf(' ')+1));
        
        try{
        	// For a sent date ending in "9:05:00 AM", t is "9:05:00 AM", arr is ["9", "05", "00
        	// AM"], hours "09" keeps its last two characters, and the result is "09:05 AM".
        	String t=item.getSentDate().substring(item.getSentDate().indexOf(' ')+1);
        	String arr[] = t.split(":");
        	String hours="0"+arr[0];
            String finalTime = hours.substring(hours.length() - 2, hours.length()) + ":" + arr[1]+" "+t.substring(t.indexOf(' ')+1);
            vh.textView_notication_time.setText(finalTime);
        }catch (Exception e) {
        	e.printStackTrace();
		}
        
        // All three tap targets report the same item, so a tap anywhere on the row's text opens
        // it.
        vh.textView_notication_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemSelectedListener!=null)
					itemSelectedListener.onItemSelected(item);
			}
		});
       vh.ll_notification_header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemSelectedListener!=null)
					itemSelectedListener.onItemSelected(item);
			}
		});
       vh.textView_notication_type.setText(item.getTabName());
       vh.textView_notication_type.setTextColor(typeColor);
      
      vh.textView_notication_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemSelectedListener!=null)
					itemSelectedListener.onItemSelected(item);
			}
		});
      
        return vh.rootView;
    }
    
    public NotificationListAdapter(Context context, List<Notification> objects, String pid) {
        super(context,0, objects);
        mInflater = LayoutInflater.from(context);
      // The text colour of the notification type comes from the footer colour preference.
      typeColor=Preferences.getColor(Preferences.PrefType.FOOTER_COLOR, context);
    }
    
    public NotificationListAdapter(Context context, Notification[] objects) {
        super(context,0, objects);
        mInflater = LayoutInflater.from(context);
    }

    private static class ViewHolder {
        public final LinearLayout rootView;
        public final LinearLayout ll_notification_header;
        
        public final TextView textView_notication_date;
        public final TextView textView_notication_time;
        public final TextView textView_notication_title;
        public final TextView textView_notication_type;
        
        private ViewHolder(LinearLayout rootView,
        		LinearLayout ll_notification_header, 
        		TextView textView_notication_date,
        		TextView textView_notication_time,
        		TextView textView_notication_title,
        		TextView textView_notication_type)
        {
            this.rootView = rootView;
            this.ll_notification_header=ll_notification_header;
            this.textView_notication_date=textView_notication_date;
            this.textView_notication_time=textView_notication_time;
            this.textView_notication_title=textView_notication_title;
            this.textView_notication_type=textView_notication_type;
        }

        public static ViewHolder create(LinearLayout rootView) {
        	 LinearLayout ll_notification_header=(LinearLayout)rootView.findViewById(R.id.ll_notification_header);
             
             TextView textView_notication_date=(TextView)rootView.findViewById(R.id.textView_notication_date);
             TextView textView_notication_time=(TextView)rootView.findViewById(R.id.textView_notication_time);
             TextView textView_notication_title=(TextView)rootView.findViewById(R.id.textView_notication_title);
             TextView textView_notication_type=(TextView)rootView.findViewById(R.id.textView_notication_type);
             
            return new ViewHolder(rootView,
            		ll_notification_header,
            		textView_notication_date,
            		textView_notication_time,
            		textView_notication_title,
            		textView_notication_type
            		);
        }
    }

    /**
     * Carries the matched text so a click can be routed to handleLinkClicked.
     */
    class InternalURLSpan extends ClickableSpan {
        public String text;

        @Override
        public void onClick(View widget) {
            handleLinkClicked(text);
        }
    }

    /**
     * str must have the same characters as the view's current text, because span text is cut from
     * str at offsets found in the view's text.
     */
    public void setLinks(TextView tv,String str){
        String text=str;
    	LogUtils.LOGV(str, ""+text);
    	String[] linkPatterns = {
    	        "([Hh][tT][tT][pP][sS]?:\\/\\/[^ ,'\">\\]\\)]*[^\\. ,'\">\\]\\)])",
    	        "#[\\w]+",
    	        "@[\\w]+" 
    	    };

    	    for (String regex: linkPatterns) {
    	        Pattern p = Pattern.compile(regex);
    	        Matcher m = p.matcher(tv.getText());

    	        while (m.find()) {
    	            final int start = m.start();
    	            final int end = m.end();
    	            // Rebuilding from the view's current text keeps spans added by earlier
    	            // matches, because the new SpannableString copies them.
    	            SpannableString f = new SpannableString(tv.getText());
    	            InternalURLSpan span = new InternalURLSpan();
    	            span.text = text.substring(start, end);
    	            f.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	            tv.setText(f);
    	        }
    	    }

    	    tv.setLinkTextColor(Color.BLUE);
    	    tv.setLinksClickable(true);
    	    tv.setMovementMethod(LinkMovementMethod.getInstance());
    	    // Keeps the text view from taking focus away from the list row that holds it.
    	    tv.setFocusable(false);
    	}

    	public void handleLinkClicked(String value) {
    	    // Only an "http" prefix has an effect, which is a log line; "@" and "#" values and any
    	    // other text do nothing.
    	    if (value.startsWith("http")) {
    	    	LogUtils.LOGV("link", "link clicked");
    	    } else if(value.startsWith("@")) {
    	    } else if(value.startsWith("#")) {
    	    } 
    	}

		public void setOnItemSelectedListner(onNotificationItemSelectedListener itemSelectedListener) {
			this.itemSelectedListener = itemSelectedListener;
		}
   
}
