/*
 * Parses an XML string of List elements, each with Name, Type and Value attributes, into
 * DefaultImages entries and writes app preferences from them as it reads. collection runs a
 * pull-parser loop; when each List element opens, it prefetches image URLs, stores three named
 * colors as parsed color ints, and passes the other entries to addPreference. addPreference maps
 * known names onto PrefType keys and stores any unknown name under its own string. Two
 * sync-related names also work out a sync period in milliseconds, guarded by a stored first-time
 * flag. Entries join the returned list only when their closing tag is read.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.graphics.Color;
import android.util.Xml;

import com.jalbevo.uspdhub.schedule.DataSynceAlarmReceiver;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;

public class DefaultImages {
	
	/**
	 * Name, Type and Value hold the attributes of one List element as read. A missing attribute
	 * leaves its field null.
	 */
	public String Name;
    public String Type;
    public String Value;
    

    /**
     * One loader instance, fetched when the class loads, is shared by every call to collection for
     * prefetching image entries.
     */
    static ImageLoader imageLoader = ImageLoader.getInstance();
    
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	} 

    


	/**
	 * Returns the parsed entries, or null if parsing fails before START_DOCUMENT is handled. For
	 * example, a non-String object makes the cast below throw, and the catch returns the
	 * still-null list. Any later exception ends the loop early, so the result holds only the
	 * entries whose closing tag was already reached. Preferences written by earlier entries stay
	 * written.
	 */
	public static List<DefaultImages> collection(Object object, Context applicationcontext)
    {

        List<DefaultImages> list = null;
        try {
        	// The profile details are saved before any parsing, so this step happens even when the
        	// string later fails to parse.
        	Utils.saveProfileDetails(object, applicationcontext);
            String xmlStr = (String) object ;
            DefaultImages defaultImg = null;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlStr));
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The list exists only from this event on. Without it, the add at the
                        // END_TAG branch would have no list to append to.
                        list = new ArrayList<DefaultImages>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tagName.equals("AppImages"))                          
                        {} else
                        if (tagName.equals("List")) {
                        	// The entry is built and its side effects applied at the opening tag.
                        	// It is appended to the list only when the matching END_TAG arrives.
                        	defaultImg = new DefaultImages();
                        	defaultImg.setName(parser.getAttributeValue(null, "Name"));
                        	defaultImg.setType(parser.getAttributeValue(null, "Type"));
                        	defaultImg.setValue(parser.getAttributeValue(null, "Value"));
                        	
                        	// The Type comparison ignores case, so "Image" and "IMAGE" also take
                        	// this branch. If the Type attribute is missing, this call throws, and
                        	// the outer catch ends the whole parse.
                        	if(defaultImg.getType().toLowerCase().equalsIgnoreCase("image"))
                        	{
                        		// Only non-empty values are prefetched. The listener does nothing
                        		// on completion, so the download just warms the loader's cache.
                        		// The entry is still stored by addPreference.
                        		if(!defaultImg.getValue().equalsIgnoreCase(""))
                        			imageLoader.loadImage(defaultImg.getValue(), Utils.configureOptions(),new SimpleImageLoadingListener());
                        		
                        		addPreference(defaultImg, applicationcontext);	
                        	}
                        	else if(defaultImg.getType().toLowerCase().equalsIgnoreCase("color") && defaultImg.getName().equalsIgnoreCase("appheadercolor"))
                        	{
                        		
                        		// Color.parseColor throws IllegalArgumentException for text it
                        		// cannot read, such as "red-ish". The catch then leaves
                        		// TITLE_BAR_COLOR as it was and parsing goes on with the next
                        		// element.
                        		try {
                        			Preferences.add(PrefType.TITLE_BAR_COLOR, Color.parseColor(defaultImg.getValue()), applicationcontext);
                        			LogUtils.LOGE("TITLE_BAR_COLOR", defaultImg.getValue());
                        		} catch (Exception e) {
                        			e.printStackTrace();
                        		}
                        	}	
                        	else if(defaultImg.getType().toLowerCase().equalsIgnoreCase("color") && defaultImg.getName().equalsIgnoreCase("appbannercolor"))
                        	{
                            	try {
                            		Preferences.add(PrefType.FOOTER_COLOR, Color.parseColor(defaultImg.getValue()), applicationcontext);
                            		LogUtils.LOGE("FOOTER_COLOR", defaultImg.getValue());
								} catch (Exception e) {
									e.printStackTrace();
								}
                        	}else if(defaultImg.getType().toLowerCase().equalsIgnoreCase("color") && defaultImg.getName().equalsIgnoreCase("appbgcolor"))
                        	{
                            	try {
                            		LogUtils.LOGE("APP_BG_COLOR", defaultImg.getValue());
                            		Preferences.add(PrefType.APP_BG_COLOR, Color.parseColor(defaultImg.getValue()), applicationcontext);
								} catch (Exception e) {
                            		e.printStackTrace();
								}
                        	}
                        	else
                        	{
                        		// Every entry that is neither an image nor one of the three named
                        		// colors is stored through the name-based mapping.
                        		addPreference(defaultImg, applicationcontext);
                        	}
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = parser.getName();
                        if (tagName.equalsIgnoreCase("AppImages"));
                        else
                        if (tagName.equalsIgnoreCase("List") && defaultImg != null)
                        {
                        	LogUtils.LOGV("devuser", defaultImg.getName() + "::" + defaultImg.getValue());
                        	list.add(defaultImg);
                        	defaultImg = null ;
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
	
	/**
	 * Matches the entry's Name against a fixed chain of names, ignoring case. The first match
	 * picks the PrefType key, and most branches store the raw Value string. Branches are tested in
	 * order, so a name matching none of them reaches the final else and is stored under its own
	 * text as the key.
	 */
	private static void addPreference(DefaultImages defaultImages, Context applicationcontext)
	{
		LogUtils.LOGV("DefaultImages", defaultImages.getName() + ":" + defaultImages.getValue());
		if(defaultImages.getName().equalsIgnoreCase("BulletLineImg"))
    	{
			Preferences.add(PrefType.BulletLineImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("BulletPointImg"))
    	{
    		Preferences.add(PrefType.BulletPointImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("Calendar"))
    	{
    		Preferences.add(PrefType.Calendar, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("CallButtonImg"))
    	{
    		Preferences.add(PrefType.CallButtonImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("Checkbox"))
    	{
    		Preferences.add(PrefType.Checkbox, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("ContactButtonImg"))
    	{
    		Preferences.add(PrefType.ContactButtonImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("ContinueButton"))
    	{
    		Preferences.add(PrefType.ContinueButton, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("DataSyncTime"))
    	{
    		Preferences.add(PrefType.DataSyncTime, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("DataSyncTimeInterval"))
    	{
    		Preferences.add(PrefType.DataSyncTimeInterval, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("GoButtonImg"))
    	{
        	Preferences.add(PrefType.GOBUTTONIMG, defaultImages.getValue(), applicationcontext);
        	// Besides storing the URL, this entry alone is prefetched through Picasso, whatever
        	// its Type, unless its value is empty.
        	if(!defaultImages.getValue().equalsIgnoreCase(""))
        		Picasso.with(applicationcontext).load(defaultImages.getValue()).fetch();
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("IntroContent"))
    	{
    		Preferences.add(PrefType.IntroContent, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("IntroTitle"))
    	{
    		Preferences.add(PrefType.IntroTitle, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("LeftButton"))
    	{
    		Preferences.add(PrefType.LeftButton, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("ListViewImg"))
    	{
    		Preferences.add(PrefType.ListViewImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("RightButton"))
    	{
    		Preferences.add(PrefType.RightButton, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("RightButton\t"))
    	{
    		Preferences.add(PrefType.RightButton, defaultImages.getValue(), applicationcontext);
    		LogUtils.LOGV("Right button", defaultImages.getValue());
    	}    	
    	else if(defaultImages.getName().equalsIgnoreCase("RightArroImg"))
    	{
    		Preferences.add(PrefType.RightArroImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("RadioButtonImg"))
    	{
        	Preferences.add(PrefType.RadioButtonImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("OffImg"))
    	{
        	Preferences.add(PrefType.OffImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("OnImg"))
    	{
        	Preferences.add(PrefType.OnImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("SearchTitle"))
    	{
    		Preferences.add(PrefType.SEARCHTITLE, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("ShareButtonImg"))
    	{
    		Preferences.add(PrefType.ShareButtonImg, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("Slider"))
    	{
    		Preferences.add(PrefType.Slider, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("SurveyCompleted"))
    	{
    		Preferences.add(PrefType.SurveyCompleted, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("SurveyNew"))
    	{
    		Preferences.add(PrefType.SurveyNew, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("SurveyProgress"))
    	{
    		Preferences.add(PrefType.SurveyProgress, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("Triangle"))
    	{
    		Preferences.add(PrefType.Triangle, defaultImages.getValue(), applicationcontext);
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("SearchBarImg"))
    	{
    		Preferences.add(PrefType.Search_BG, defaultImages.getValue(), applicationcontext);    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("Middel"))
    	{
    		Preferences.add(PrefType.Middle, defaultImages.getValue(), applicationcontext);
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("subappAdd"))
    	{
    		Preferences.add(PrefType.SUBAPP_ADD, defaultImages.getValue(), applicationcontext);
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("subappdelete"))
    	{
    		Preferences.add(PrefType.SUBAPP_DELETE, defaultImages.getValue(), applicationcontext);
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("OnlineMessage"))
    	{
    		Preferences.add(PrefType.OnlineMessage, defaultImages.getValue(), applicationcontext);
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("dummy"))
    	{
    		// default sync date and time from the api
    		String tempDefultTime= defaultImages.getValue().trim().replaceAll("#", " ");;
    		Preferences.add(PrefType.DefaultSyncTime, tempDefultTime, applicationcontext);
    		
    		// check index at sync first time identify
    		try {
        		// All of the period calculation runs only while the stored first-time flag is
        		// false. This branch reads that flag but never sets it.
        		boolean isSyncFirstTimeIdentification = Preferences.getBoolean(PrefType.IS_SYNC_FIRST_TIME_IDENTIFICATION_2, applicationcontext);
        		if(!isSyncFirstTimeIdentification){
        			
        			// check this data sync time is same as data sync time list
        			// if same then get the position of index at list that data sync time POSITION
        			
        			String getDefaultDataSyncTime= Preferences.getString(PrefType.DataSyncTime, applicationcontext).trim().replaceAll("#", " ");;
        			String arrSynceTime[] =  getDefaultDataSyncTime.split(",");
        			int pos=0;
        			for (int i = 0; i < arrSynceTime.length; i++) {
        				if (arrSynceTime[i].equalsIgnoreCase(defaultImages.getValue().trim().replaceAll("#", " ") )) {
        					pos=i;
        					break;
        				}
					}
        			long syncTimeAtMillis = 0;

        			// "mins" is tested first, so a value containing both "mins" and "hour" is read
        			// as minutes. Here the first token is the count: "30 mins" gives 30 × 60,000 =
        			// 1,800,000 ms.
        			if (tempDefultTime.contains("mins")) {
        				
						String spliteTime[] = tempDefultTime.split(" ");
						
						syncTimeAtMillis =TimeUnit.MINUTES.toMillis(Integer.parseInt(spliteTime[0]));
						LogUtils.LOGV("syncTimeAtMillis", "mins");
					}else  if (tempDefultTime.contains("hour")|| tempDefultTime.contains("hours")) {
						String spliteTime[] = tempDefultTime.split(" ");
						
						syncTimeAtMillis =TimeUnit.HOURS.toMillis(Integer.parseInt(spliteTime[1]));
						LogUtils.LOGV("syncAtMillis hours", ""+Integer.parseInt(spliteTime[1]) + " " +syncTimeAtMillis);
					}else if (tempDefultTime.contains("day") || tempDefultTime.contains("days") ) {
						String spliteTime[] = tempDefultTime.split(" ");
						syncTimeAtMillis =TimeUnit.DAYS.toMillis(Integer.parseInt(spliteTime[1]));
						LogUtils.LOGV("syncTimeAtMillis", "day");

					}
        			
        			LogUtils.LOGV("syncTimeAtMillis", "" +syncTimeAtMillis);
        			// If no unit word matched, 0 is stored as the period.
        			Preferences.add(PrefType.DATA_SYNCE_TIME_AT_MILLIS, syncTimeAtMillis, applicationcontext);
        			
        			DataSynceAlarmReceiver dataAlarmReceiver = new DataSynceAlarmReceiver();
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("DefaultSyncTimeInterval"))
    	{
    		
    		// default sync date and time from the api
    		String tempDefultTime= defaultImages.getValue().trim();
    		// The raw interval is stored first, whether or not the matching step below succeeds.
    		Preferences.add(PrefType.DefaultSyncTimeInterval, tempDefultTime, applicationcontext);
    		// check index at sync first time identify
    		try {
        		boolean isSyncFirstTimeIdentification = Preferences.getBoolean(PrefType.IS_SYNC_FIRST_TIME_IDENTIFICATION_2, applicationcontext);
        		if(!isSyncFirstTimeIdentification){
        			// The flag is set true before the search, so later runs skip this block once a
        			// match is found. If no match is found, the else below sets it back to false
        			// so the next parse tries again.
        			Preferences.add(PrefType.IS_SYNC_FIRST_TIME_IDENTIFICATION_2, true, applicationcontext);
        			// check this data sync time is same as data sync time list
        			// if same then get the position of index at list that data sync time POSITION
        			
        			String getDefaultDataSyncTime= Preferences.getString(PrefType.DataSyncTimeInterval, applicationcontext).trim();
        			String arrSynceTime[] =  getDefaultDataSyncTime.split(",");
        			int pos=-1;
        			for (int i = 0; i < arrSynceTime.length; i++) {
        				// The match is exact apart from case. For example, with a stored list
        				// "15#mins,60#mins" and the value "60#mins", the second entry matches, and
        				// its position, 1, is stored as the selected item.
        				if (arrSynceTime[i].equalsIgnoreCase(tempDefultTime) ) {
        					pos=i;
        					Preferences.add(PrefType.DATA_SYNE_SELECTED_ITEM_POS, i, applicationcontext);
        					break;
        				}
					}
        			if(pos != -1){
            			// The part before the first '#' is read as minutes whatever unit follows
            			// it. For example, "60#mins" gives 60 × 60,000 = 3,600,000 ms.
            			long syncTimeAtMillis = TimeUnit.MINUTES.toMillis(Integer.parseInt(arrSynceTime[pos].split("#")[0]));           
            			
            			Preferences.add(PrefType.DATA_SYNCE_TIME_AT_MILLIS, syncTimeAtMillis, applicationcontext);
            			
            			DataSynceAlarmReceiver dataAlarmReceiver = new DataSynceAlarmReceiver();         			
        			}else
        				Preferences.add(PrefType.IS_SYNC_FIRST_TIME_IDENTIFICATION_2, false, applicationcontext);
        		
        		}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("CloseMessageDisplayMaxTime"))
    	{
    		// Starts at 0 so that a value that is not a number, caught below, stores a zero
    		// display time instead of leaving the key unset.
    		long closeMillis=0;
    		try {
        		closeMillis = Long.parseLong(defaultImages.getValue());
        		Preferences.add(PrefType.CloseMessageDisplayMaxTime, closeMillis, applicationcontext);
			} catch (NumberFormatException e) {
				Preferences.add(PrefType.CloseMessageDisplayMaxTime, closeMillis, applicationcontext);
			}
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("NewContentNotificationMsg"))
    	{
    		Preferences.add(PrefType.NewContentNotificationMsg, defaultImages.getValue(), applicationcontext);    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("NewContentToastMsg"))
    	{
    		Preferences.add(PrefType.NewContentToastMsg, defaultImages.getValue(), applicationcontext);    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("IsContentModifyShow"))
        {
            	try {
                        // Boolean.parseBoolean does not throw. It returns true only for "true" in
                        // any case, and false for anything else, including null.
                        Preferences.add(PrefType.IsContentModifyShow, (Boolean.parseBoolean(defaultImages.getValue())), applicationcontext);
        			} catch (Exception e) {
        				e.printStackTrace();
         			Preferences.add(PrefType.IsContentModifyShow,false, applicationcontext);

        			}

        }
    	
    	else if(defaultImages.getName().equalsIgnoreCase("IntroVideo"))
    	{
    		Preferences.add(PrefType.IntroVideo, defaultImages.getValue(), applicationcontext);    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("IsBannerShow"))
    	{
    		String values = defaultImages.getValue();
    		// Only the exact string "1" turns the banner on. "true" or " 1" store false. If the
    		// value is null, the call throws, and the exception reaches the catch in collection,
    		// which ends the parse.
    		Preferences.add(PrefType.IS_BANNER_SHOW,  (values.equals("1")), applicationcontext);    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("IsShowPrivateModuleShareIcon"))
    	{
    		String values = defaultImages.getValue();
    		Preferences.add(PrefType.IsShowPrivateModuleShareIcon,  (values.equals("1")), applicationcontext);    		
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("MobileScreenHeader"))
    	{
    		Preferences.add(PrefType.MobileScreenHeader, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("MobileScreenTerm_Cond"))
    	{
    		Preferences.add(PrefType.MobileScreenTerm_Cond, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("isToshowPhoneNumberScreen"))
    	{
    		String value = defaultImages.getValue();
    		// Unlike the banner flags, this flag is stored as true for "true" in any case and
    		// false for "1".
    		Preferences.add(PrefType.IS_SHOW_PHONENUMBER_SCREEN, (value.equalsIgnoreCase("True")), applicationcontext);
    		LogUtils.LOGV("IS_SHOW_PHONENUMBER_SCREEN", ""+value);
    		
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("MSVPage_Header"))
    	{
    		Preferences.add(PrefType.MSVPAGE_HEADER, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("MSVPage_Description"))
    	{
    		Preferences.add(PrefType.MSVPAGE_DESCRIPTION, defaultImages.getValue(), applicationcontext);
    	}
    	else if(defaultImages.getName().equalsIgnoreCase("IsShowSubAppsSearchBar")){
    	    Preferences.add(PrefType.IsShowSubAppsSearchBar, (defaultImages.getValue().equalsIgnoreCase("true")), applicationcontext);
        }
    	else 
    	{
    		// An unknown name becomes the preference key itself, so the stored key depends on the
    		// exact Name text sent by the server.
    		Preferences.add(defaultImages.getName(), defaultImages.getValue(), applicationcontext);
    		LogUtils.LOGV(defaultImages.getName(), defaultImages.getValue());
    	}
      		
		
		
	}
	
}
