/*
 * Holds one web link and parses a web-links feed in which each Link and Category element carries
 * its data as attributes, not child text. Both static parsers return the list of links and, as a
 * side effect, refill the static categories_list with the Category elements they meet. Callers
 * therefore read categories from that field after the call. The four-argument form also reads the
 * sync time from the WeblinksCats root tag and passes it, with a false first-sync flag, to
 * Preferences when that tag closes. It also stamps every link and category with the given profile
 * id.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WebLinks {

	/**
	 * Fields start as empty strings, but the parsers overwrite them with getAttributeValue
	 * results, which are null when an attribute is missing.
	 */
	public String mName = "" ;
	public String mUrl = "";
	public String mCategoryID = "";
	public String mProfileId = "";
	public String itemStatus = "";

	public String getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}

	public int getItemOrderNumber() {
		return itemOrderNumber;
	}

	public void setItemOrderNumber(int itemOrderNumber) {
		this.itemOrderNumber = itemOrderNumber;
	}

	public String modifyDate = "";

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String linkId = "";
	public int itemOrderNumber = 0;

	public String getItemStatus() {
		return itemStatus;
	}

	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}

	public String getmName() {
		return mName;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public String getmUrl() {
		return mUrl;
	}
	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	public String getmCategoryID() {
		return mCategoryID;
	}
	public void setmCategoryID(String mCategoryID) {
		this.mCategoryID = mCategoryID;
	}
	public String getmProfileId() {
		return mProfileId;
	}
	public void setmProfileId(String mProfileId) {
		this.mProfileId = mProfileId;
	}

	/**
	 * data must be the XML as a String. A wrong type or null ends in the catch below and returns
	 * null, before any list exists.
	 */
	public static List<WebLinks> collection(Object data, String profileId, String tabId, Context context) {

		XmlPullParser xpp=null;
		String serverTimeStamp = null;
		List<WebLinks> links=null;
		WebLinks link=null;
		WebLinksCategory categories = null;
		try {
			String resultString = (String) data;

			//Parsing the string as xml
			xpp = Xml.newPullParser();
			xpp.setInput(new StringReader(resultString));

			//Starting parsing by getting the first event value
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						links = new ArrayList<WebLinks>();
						// categories_list is replaced on every parse, so it holds only the
						// categories of the latest call.
						categories_list = new ArrayList<WebLinksCategory>();
						break;
					case XmlPullParser.START_TAG:

						String name = xpp.getName();
						if (name.equals("WeblinksCats")) {
							// The sync time is read when the root tag opens and saved, with the
							// first-sync flag, only when the root tag closes.
							serverTimeStamp = xpp.getAttributeValue(null, "ServerSyncDateTime");

						} else if (name.equals("Link")) {
							link = new WebLinks();
							link.setmName(xpp.getAttributeValue(null, "Name"));
							link.setmUrl(xpp.getAttributeValue(null, "URL"));
							link.setmCategoryID(xpp.getAttributeValue(null, "CategoryID"));
							link.setItemStatus(xpp.getAttributeValue(null, "ItemStatus"));
							link.setmProfileId(xpp.getAttributeValue(null, "ProfileID"));
							link.setLinkId(xpp.getAttributeValue(null, "LinkID"));
							try {
								link.setModifyDate(xpp.getAttributeValue(null, "ModifyDate"));
								// An empty attribute gives 0 with no parsing, "5" gives 5, and "x"
								// throws NumberFormatException and stores 0. A missing attribute
								// is null, so equalsIgnoreCase throws NullPointerException, caught
								// below, leaving the default 0. ModifyDate, set before that, is
								// kept.
								String itemOrderNumber = xpp.getAttributeValue(null, "ItemOrderNumber");
								link.setItemOrderNumber(itemOrderNumber.equalsIgnoreCase("")?0:Integer.parseInt(itemOrderNumber));
							}catch(NumberFormatException e){
								e.printStackTrace();
								link.setItemOrderNumber(0);
							}
							catch (Exception e){
								e.printStackTrace();
							}
							LogUtils.LOGV("WebLinks","name : " +link.getmName() + "  <<>>  Id : "+link.getLinkId());


							// Replaces the ProfileID read from the attribute above with the
							// caller's profileId.
							link.setmProfileId(profileId);
						} else if (name.equals("Category")) {
							categories = new WebLinksCategory();
							categories.setmWeblinksCatID(xpp.getAttributeValue(null,
									"WeblinksCatID"));
							categories.setmWeblinksCatName(xpp.getAttributeValue(null,
									"WeblinksCatName"));
							// Categories also take the caller's profile id, not an attribute.
							categories.setmProfileID(profileId);
						}
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						name = xpp.getName();
						if (name.equalsIgnoreCase("WeblinksCats")) {
							Preferences.add(profileId, tabId, serverTimeStamp,context);
							Preferences.addIsFirstSyncProfile(profileId, tabId,"false", context);
						} else if (name.equalsIgnoreCase("Link") && link != null) {
							// A link is added at its end tag, so one left open by a parse error is
							// dropped.
							links.add(link);
						} else if (name.equalsIgnoreCase("Category") && categories != null) {
							categories_list.add(categories);
						}
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// After a failure the links found so far are returned, and categories_list keeps the
			// categories added before the error.
			e.printStackTrace();
		}

		return links;


	}


	/**
	 * Unlike the four-argument form, it skips Preferences and keeps the ProfileID attributes of
	 * both links and categories.
	 */
	public static List<WebLinks> collection(Object data) {

		XmlPullParser xpp=null;
		List<WebLinks> links=null;
		WebLinks link=null;
		WebLinksCategory categories = null;
		try {
			String resultString = (String) data;

			//Parsing the string as xml
			xpp = Xml.newPullParser();
			xpp.setInput(new StringReader(resultString));

			//Starting parsing by getting the first event value
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						links = new ArrayList<WebLinks>();
						categories_list = new ArrayList<WebLinksCategory>();
						break;
					case XmlPullParser.START_TAG:

						String name = xpp.getName();
						if (name.equals("WeblinksCats")) {

						}
						else if (name.equals("Link")) {
							link = new WebLinks();
							link.setmName(xpp.getAttributeValue(null, "Name"));
							link.setmUrl(xpp.getAttributeValue(null, "URL"));
							link.setmCategoryID(xpp.getAttributeValue(null, "CategoryID"));
							link.setItemStatus(xpp.getAttributeValue(null, "ItemStatus"));
							link.setmProfileId(xpp.getAttributeValue(null, "ProfileID"));
							link.setLinkId(xpp.getAttributeValue(null, "LinkID"));

							try {
								link.setModifyDate(xpp.getAttributeValue(null, "ModifyDate"));
								String itemOrderNumber = xpp.getAttributeValue(null, "ItemOrderNumber");
								link.setItemOrderNumber(itemOrderNumber.equalsIgnoreCase("")?0:Integer.parseInt(itemOrderNumber));
							}catch(NumberFormatException e){
								e.printStackTrace();
								link.setItemOrderNumber(0);
							}
							catch (Exception e){
								e.printStackTrace();
							}
							LogUtils.LOGV("WebLinks","name : " +link.getmName() + "  <<>>  Id : "+link.getLinkId());
						} else if (name.equals("Category")) {
							categories = new WebLinksCategory();
							categories.setmWeblinksCatID(xpp.getAttributeValue(null, "WeblinksCatID"));
							categories.setmWeblinksCatName(xpp.getAttributeValue(null, "WeblinksCatName"));
							categories.setmProfileID(xpp.getAttributeValue(null, "ProfileID"));
						}
						break;
					case XmlPullParser.TEXT:
						break;
					case XmlPullParser.END_TAG:
						name = xpp.getName();
						if (name.equalsIgnoreCase("WeblinksCats")) {

						} else if (name.equalsIgnoreCase("Link") && link != null) {
							links.add(link);
							// Clearing the current link stops a stray Link end tag from adding the
							// same object twice.
							link=null;
						} else if (name.equalsIgnoreCase("Category") && categories != null) {
							categories_list.add(categories);
						}
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return links;


	}

	/**
	 * Shared by both parsers and null until the first parse. Each parse replaces it.
	 */
	public static List<WebLinksCategory> categories_list = null;
}
