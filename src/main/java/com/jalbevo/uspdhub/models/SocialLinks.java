/*
 * Holds one profile's Facebook and Twitter links with an item status and profile id, and builds
 * lists of them from an XML string response. Both collection overloads walk the XML with a pull
 * parser. They create an object from the attributes on each Links start tag and add it to the list
 * on the matching end tag. The four-argument form also stamps the caller's pid on every item and,
 * when SMedia closes, records the ServerSyncDateTime attribute and a first-sync flag of "false" in
 * Preferences under that pid and tab id. Parse errors are only printed, and whatever list exists
 * at that point is returned.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SocialLinks {

	

	public String facebook_link;
	public String twiiter_link;
	public String itemStatus;
	public String profileId;

	public String getFacebook_link() {
		return facebook_link;
	}

	public void setFacebook_link(String facebook_link) {
		this.facebook_link = facebook_link;
	}

	public String getTwiiter_link() {
		return twiiter_link;
	}

	public void setTwiiter_link(String twiiter_link) {
		this.twiiter_link = twiiter_link;
	}


	
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public String getItemStatus() {
		return itemStatus;
	}
	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	/**
	 * responseData must be a String holding SMedia/Links XML. pid and tabId key the Preferences
	 * entries written when SMedia closes, and context is handed on to Preferences.
	 */
	public static List<SocialLinks> collection(Object responseData,String pid,String tabId,Context context) {
		
		SocialLinks objSocialLinks = null;
		List<SocialLinks> objlist = null;
		// Stays null when no SMedia start tag is seen or it has no ServerSyncDateTime attribute,
		// and that null is what Preferences.add receives.
		String serverSyncDateString = null;

		try {
			String result = (String) responseData;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(result));

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					// The list is made at the first parser event, so any string the parser accepts
					// yields a list, empty when there are no Links elements; a non-String
					// responseData fails before this and returns null.
					objlist = new ArrayList<SocialLinks>();
					break;
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if (tagname.equals("SMedia")) {
						serverSyncDateString=parser.getAttributeValue(null, "ServerSyncDateTime");
						// Storing the sync time and clearing the first-sync flag happen only when
						// SMedia closes, so they are not written if parsing fails first.
					} else if (tagname.equals("Links")) {
						objSocialLinks = new SocialLinks();
						objSocialLinks
								.setFacebook_link(parser
										.getAttributeValue(
												null,
												"FBProfileURL"));
						objSocialLinks
								.setTwiiter_link(parser
										.getAttributeValue(
												null,
												"TwitterURL"));
						
						objSocialLinks
								.setItemStatus(parser
										.getAttributeValue(
												null,
												"ItemStatus"));
						objSocialLinks.setProfileId(parser
								.getAttributeValue(null, "ProfileID"));
						// Replaces the ProfileID attribute value set just above, so every item
						// carries the caller's pid whatever the XML says.
						objSocialLinks.setProfileId(pid);
					}
					break;
				case XmlPullParser.END_TAG:
					String tagEndName = parser.getName();
					// End tags are matched case-insensitively, while the start tags above must
					// match exactly.
					if (tagEndName.equalsIgnoreCase("SMedia")) {
						Preferences.add(pid,tabId,serverSyncDateString,context);
						Preferences.addIsFirstSyncProfile(pid,tabId,"false",context);
					} else if (tagEndName.equalsIgnoreCase("Links")) {
						
						if(objSocialLinks!=null){
							objlist.add(objSocialLinks);
						}
						
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objlist;
	}
	
	/**
	 * Same parsing without the Preferences writes; each item keeps the ProfileID attribute of its
	 * own Links element.
	 */
	public static List<SocialLinks> collection(Object responseData) {
		
		SocialLinks objSocialLinks = null;
		List<SocialLinks> objlist = null;

		try {
			String result = (String) responseData;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(result));

			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					objlist = new ArrayList<SocialLinks>();
					break;
				case XmlPullParser.START_TAG:
					String tagname = parser.getName();
					if (tagname.equals("SMedia")) {

					} else if (tagname.equals("Links")) {
						objSocialLinks = new SocialLinks();
						objSocialLinks
								.setFacebook_link(parser
										.getAttributeValue(
												null,
												"FBProfileURL"));
						objSocialLinks
								.setTwiiter_link(parser
										.getAttributeValue(
												null,
												"TwitterURL"));
						objSocialLinks
								.setItemStatus(parser
										.getAttributeValue(
												null,
												"ItemStatus"));
						objSocialLinks.setProfileId(parser
								.getAttributeValue(null, "ProfileID"));
						
					}
					break;
				case XmlPullParser.END_TAG:
					String tagEndName = parser.getName();
					if (tagEndName.equalsIgnoreCase("SMedia")) {

					} else if (tagEndName.equalsIgnoreCase("Links")) {
						if(objSocialLinks!=null){
							objlist.add(objSocialLinks);
							// Clearing the reference means a stray Links end tag with no new start
							// tag adds nothing.
							objSocialLinks=null;
						}
						
					}
					break;
				}
				event = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return objlist;
	}



}
