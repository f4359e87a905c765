package com.jalbevo.uspdhub.models;

import android.util.Xml;

import com.jalbevo.uspdhub.utils.LogUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class AboutUs {
	public String htmlContent;
	public String profileId;
	
	public String getHtmlContent() {
		return htmlContent;
	}
	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	
	/**
	 * Parses the response XML into a list; an AboutUs is created at each GetAboutUsDetailsResult
	 * start tag, takes the element's text as its HTML content and is added at its end tag. The
	 * profile id is not in the response and stays null.
	 */
	public static List<AboutUs> collection(Object object){
		List<AboutUs> aboutUslist = null;
		AboutUs aboutUs = null;

		try{
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(new StringReader ((String)object ));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:
					String currentTag="";
					currentTag=xpp.getName();
					if(currentTag.equals("GetAboutUsDetailsResult")){
						aboutUs = new AboutUs();
					}
					break;

				case XmlPullParser.START_DOCUMENT:
					// The list exists only once START_DOCUMENT is seen, so a parse failure before
					// that returns null rather than an empty list.
					aboutUslist = new ArrayList<AboutUs>();
					break;

				case XmlPullParser.END_TAG:
					String endTag="";
					endTag=xpp.getName();
					if (endTag.equalsIgnoreCase("GetAboutUsDetailsResult") && aboutUs!=null) {
						aboutUslist.add(aboutUs);
						LogUtils.LOGV("Parser ", aboutUs.getHtmlContent());
						aboutUs = null;}
					break;
				case XmlPullParser.TEXT:
					if (aboutUs != null)
						aboutUs.setHtmlContent(xpp.getText());
					break;
				}

				eventType = xpp.next();
			}


		}catch(Exception e ){
			e.printStackTrace();

		}
		return aboutUslist;
	}
}
