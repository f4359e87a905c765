/*
 * Pull-parses a banner-ads XML string into a list with one BannerAds for each Details element,
 * filled from that element's attributes. BannerAds and Ads tags are matched but do nothing, so
 * only Details carries data. When each Details element closes, its entry is appended and the
 * ImageLoader singleton is asked to load its image. The list is created at START_DOCUMENT, so
 * input that is not a String or is null fails before then and returns null; a later failure
 * returns the entries parsed so far.
 */
package com.jalbevo.uspdhub.models;

import android.util.Xml;

import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BannerAds {
	private String bannerAdsID;
	private String profileID;
	private String hyperlink_Url;
	private String modified_Date;
	private String bannerImagePath;
	/**
	 * Holds 0 when Order_No is missing or not an integer.
	 */
	private int order_No;

	public int getOrder_No() {
		return order_No;
	}

	public void setOrder_No(int order_No) {
		this.order_No = order_No;
	}

	public String getBannerAdsID() {
		return bannerAdsID;
	}

	public void setBannerAdsID(String bannerAdsID) {
		this.bannerAdsID = bannerAdsID;
	}

	public String getProfileID() {
		return profileID;
	}

	public void setProfileID(String profileID) {
		this.profileID = profileID;
	}

	public String getHyperlink_Url() {
		return hyperlink_Url;
	}

	public void setHyperlink_Url(String hyperlink_Url) {
		this.hyperlink_Url = hyperlink_Url;
	}

	public String getModified_Date() {
		return modified_Date;
	}

	public void setModified_Date(String modified_Date) {
		this.modified_Date = modified_Date;
	}

	public String getBannerImagePath() {
		return bannerImagePath;
	}

	public void setBannerImagePath(String bannerImagePath) {
		this.bannerImagePath = bannerImagePath;
	}

	public static List<BannerAds> collection(Object object){
		List<BannerAds> bannerAdsList = null;
		BannerAds bannerAds = null;

		try{
	    	XmlPullParser xpp = Xml.newPullParser();
	    	xpp.setInput(new StringReader ((String)object));
	    	int eventType = xpp.getEventType();
	    	while (eventType != XmlPullParser.END_DOCUMENT){
	    		String name=null;
        		// Reset to 0 on every event, so a bad Order_No never carries over the previous
        		// banner's number.
        		int order = 0;
	    		switch (eventType){

	    		case XmlPullParser.START_DOCUMENT:
	    			bannerAdsList = new ArrayList<BannerAds>();
	    			break;
	    			
    			case XmlPullParser.START_TAG:
	    			name=xpp.getName();
	    			if(name.equals("BannerAds")){
	    			} else if(name.equals("Ads")){
	    			} else if (name.equals("Details")){
	    				bannerAds = new BannerAds();	    				
	    				bannerAds.setBannerAdsID(xpp.getAttributeValue(null, "BannerAdsID"));
	    				bannerAds.setProfileID(xpp.getAttributeValue(null, "ProfileID"));
	    				bannerAds.setHyperlink_Url(xpp.getAttributeValue(null, "Hyperlink_Url"));
	    				bannerAds.setModified_Date(xpp.getAttributeValue(null, "Modified_Date"));
	    				bannerAds.setBannerImagePath(xpp.getAttributeValue(null, "BannerImagePath"));
	    				try{
	    				// A missing attribute passes null to Integer.parseInt, which throws
	    				// NumberFormatException; for example Order_No="abc" or no attribute both
	    				// end up as 0 through the finally block.
	    				order = Integer.parseInt(xpp.getAttributeValue(null, "Order_No"));
	    				} catch(Exception e){
		    				e.printStackTrace();
		    			}finally{
		    				// Runs whether or not parsing succeeded, so every Details entry gets
		    				// some order number before its end tag is reached.
		    				bannerAds.setOrder_No(order);
		    			}
	    			}
	    			break;
	    		
	    		case XmlPullParser.END_TAG:
	    			name=xpp.getName();
	    			if(name.equalsIgnoreCase("BannerAds")){
	    			} else if(name.equalsIgnoreCase("Ads")){
	    			} else  if (name.equalsIgnoreCase("Details") && bannerAds!=null){
	    				bannerAdsList.add(bannerAds);
						// Loads the image with the options from Utils.configureOptions(); the
						// SimpleImageLoadingListener is the library's empty listener, so the
						// result is not handled here.
						ImageLoader.getInstance().loadImage(bannerAds.getBannerImagePath(), Utils.configureOptions(), new SimpleImageLoadingListener());
	    			}
	    			break;
	    	}
	    	eventType = xpp.next();
	    	}
	    	
		}catch(Exception e ){
			e.printStackTrace();

		}
		return bannerAdsList;
	}
}
