/*
 * Holds one social media link read from the attributes of an SLinks tag. Both collection overloads
 * create the list at the document start, so they return an empty list rather than null when no
 * SLinks tag appears; each SLinks start tag builds an object and its end tag appends it. The
 * four-argument overload also hands the SocialMedia root's ServerSyncDateTime to Preferences when
 * that root closes.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SMediaLinks {
	
	/**
	 * All five come from SLinks attributes and are null when the attribute is missing, since
	 * getAttributeValue returns null for an absent attribute.
	 */
	private String id,profileId,LinkUrl,ImageUrl,ItemStatus;

	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProfileId() {
		return profileId;
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public String getLinkUrl() {
		return LinkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	public String getItemStatus() {
		return ItemStatus;
	}
	public void setItemStatus(String itemStatus) {
		ItemStatus = itemStatus;
	}
	/**
	 * Collects the links and, when the root closes, stores its ServerSyncDateTime for profid and
	 * itemId and marks the first sync as done.
	 */
	public static List<SMediaLinks> collection(Object result,String profid,String itemId,Context mContext) {

		List<SMediaLinks> list = null;
		SMediaLinks details = null;
		String ServerSyncDateTime = null;
		try {
			String xmlString = (String) result;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlString));
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {

				case XmlPullParser.START_DOCUMENT:
					// START_DOCUMENT is the parser's first event, so the list exists before any
					// tag is read.
					list = new ArrayList<SMediaLinks>();
					break;

				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equals("SocialMedia")) {
					
						// Null when the root lacks the attribute; that null is still passed to
						// Preferences when the root closes.
						ServerSyncDateTime =  parser.getAttributeValue(null, "ServerSyncDateTime");
					} 
					else if (name.equals("SLinks")){
						details =new SMediaLinks();
						// The link's data is read from attributes on the start tag, so child
						// elements inside SLinks are never read.
						details.setLinkUrl(parser.getAttributeValue(null, "LinkUrl"));
						details.setImageUrl(parser.getAttributeValue(null, "ImageUrl"));
						details.setItemStatus(parser.getAttributeValue(null, "ItemStatus"));
						details.setProfileId(parser.getAttributeValue(null, "ProfileID"));
						details.setId(parser.getAttributeValue(null, "ID"));

					}
					break;

				case XmlPullParser.END_TAG:
					String nameTag = parser.getName();
					if (nameTag.equalsIgnoreCase("SocialMedia")) {
						// The writes run at the root's close, so input that fails or ends before
						// the root closes stores nothing, though the links parsed so far are still
						// returned.
						Preferences.add(profid, itemId, ServerSyncDateTime, mContext);
						Preferences.addIsFirstSyncProfile(profid, itemId, "false", mContext);
					} else if (nameTag.equalsIgnoreCase("SLinks") && details != null) {
						if (list != null) {
							list.add(details);
						}
						details = null;
					}
					break;

				}
				event = parser.next();
			}
		} catch (Exception ex) {
			// An exception returns the links appended before the failure, or null if it happened
			// before the first parser event.
			ex.printStackTrace();
		}

		return list;
	}	
	
	/**
	 * Runs the same parse without touching Preferences; both SocialMedia branches below do
	 * nothing, so the root only marks where the links are.
	 */
	public static List<SMediaLinks> collection(Object result) {

		List<SMediaLinks> list = null;
		SMediaLinks details = null;
		try {
			String xmlString = (String) result;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlString));
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {

				switch (event) {

				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<SMediaLinks>();
					break;

				case XmlPullParser.START_TAG:

					String name = parser.getName();
					if (name.equals("SocialMedia")) {
					
					} 
					else if (name.equals("SLinks")){
						details =new SMediaLinks();
						details.setLinkUrl(parser.getAttributeValue(null, "LinkUrl"));
						details.setImageUrl(parser.getAttributeValue(null, "ImageUrl"));
						details.setItemStatus(parser.getAttributeValue(null, "ItemStatus"));
						details.setProfileId(parser.getAttributeValue(null, "ProfileID"));
						details.setId(parser.getAttributeValue(null, "ID"));

					}
					break;

				case XmlPullParser.END_TAG:
					String nameTag = parser.getName();
					if (nameTag.equalsIgnoreCase("SocialMedia")) {
						
					} else if (nameTag.equalsIgnoreCase("SLinks") && details != null) {
						if (list != null) {
							list.add(details);
						}
						details = null;
					}
					break;

				}
				event = parser.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return list;
	}	
}
