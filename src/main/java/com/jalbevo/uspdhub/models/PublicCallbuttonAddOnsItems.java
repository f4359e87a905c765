/*
 * Holds one call-button add-on item received from the server as XML, with every field a string
 * except the integer order number. Both static collection overloads run the same pull-parse loop:
 * a PublicCallbuttonAddOnsItems start tag creates the result list, each Items start tag begins a
 * fresh object that later child tags fill through the setters, and the Items end tag appends that
 * object. The four-argument overload also writes the root's ServerSyncDateTime attribute and a
 * first-sync flag to Preferences for the given profile and tab ids, while the one-argument
 * overload only parses. Both catch every exception and return whatever list exists at that moment.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PublicCallbuttonAddOnsItems {
	/**
	 * Each of these is filled from the child tag of the same name and stays null when that tag is
	 * absent from an Items element.
	 */
	private String AppUserAnonymousType,IsAnonymous,IsUploadImage,IsCustomPredefinedMessage,IsIntiatesPhoneCall;
	public String getAppUserAnonymousType() {
		return AppUserAnonymousType;
	}
	public void setAppUserAnonymousType(String appUserAnonymousType) {
		AppUserAnonymousType = appUserAnonymousType;
	}
	public String getIsAnonymous() {
		return IsAnonymous;
	}
	public void setIsAnonymous(String isAnonymous) {
		IsAnonymous = isAnonymous;
	}
	public String getIsUploadImage() {
		return IsUploadImage;
	}
	public void setIsUploadImage(String isUploadImage) {
		IsUploadImage = isUploadImage;
	}
	public String getIsCustomPredefinedMessage() {
		return IsCustomPredefinedMessage;
	}
	public void setIsCustomPredefinedMessage(String isCustomPredefinedMessage) {
		IsCustomPredefinedMessage = isCustomPredefinedMessage;
	}
	public String getIsIntiatesPhoneCall() {
		return IsIntiatesPhoneCall;
	}
	public void setIsIntiatesPhoneCall(String isIntiatesPhoneCall) {
		IsIntiatesPhoneCall = isIntiatesPhoneCall;
	}
	/**
	 * Stays 0 unless an ItemOrderNumber tag holds a parsable integer; the parsers also set 0 for
	 * empty or non-numeric text.
	 */
	private int itemOrderNumber; 

	/**
	 * Starts as an empty string rather than null, so getItemStatus returns "" for an item without
	 * an ItemStatus tag.
	 */
	private String itemStatus="";	
	public int getItemOrderNumber() {
		return itemOrderNumber;
	}
	public void setItemOrderNumber(int itemOrderNumber) {
		this.itemOrderNumber = itemOrderNumber;
	}
	public String getItemStatus() {
		return itemStatus;
	}
	public void setItemStatus(String itemStatus) {
		this.itemStatus = itemStatus;
	}
	private String customId;
	private String profileId;
	private String userId;
	private String title;
	private String mobileNumber;
	private String thumbUrl;
	private String emailDescription;
	private String isGpsInformation;
	private String isAllPhoneInformation;	
	private String userModuleId;
	private String ItemPublishedMessage;
	private String modifyDate;
	
	public String getCustomId() {
		return customId;
	}
	public void setCustomId(String customId) {
		this.customId = customId;
	}
	public String getProfileId() {
		// Trims on read, so " 42 " is returned as "42"; if no ProfileID tag was parsed the field
		// is null and this call throws NullPointerException.
		return profileId.trim();
	}
	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMobileNumber() {
		return mobileNumber;
	}
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumburl) {
		thumbUrl = thumburl;
	}
	public String getEmailDescription() {
		return emailDescription;
	}
	public void setEmailDescription(String emailDescription) {
		this.emailDescription = emailDescription;
	}
	public String getIsGpsInformation() {
		return isGpsInformation;
	}
	public void setIsGpsInformation(String isGpsInformation) {
		this.isGpsInformation = isGpsInformation;
	}
	public String getIsAllPhoneInformation() {
		return isAllPhoneInformation;
	}
	public void setIsAllPhoneInformation(String isAllPhoneInformation) {
		this.isAllPhoneInformation = isAllPhoneInformation;
	}	
	public String getUserModuleId() {
		return userModuleId;
	}
	public void setUserModuleId(String userModuleId) {
		this.userModuleId = userModuleId;
	}
	public String getItemPublishedMessage() {
		return ItemPublishedMessage;
	}
	public void setItemPublishedMessage(String itemPublishedMessage) {
		ItemPublishedMessage = itemPublishedMessage;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		// Every slash becomes a dash, so "a/b/c" is stored as "a-b-c"; a null argument throws
		// NullPointerException.
		this.modifyDate = modifyDate.replaceAll("/", "-");
	}


	/**
	 * Parses the XML into a list of items and stores the server sync time
	 * for the given profile and tab.
	 * 
	 * @param result XML string
	 * @param pId profile id
	 * @param iId tab id
	 * @param mContext context used for the preferences
	 * @return parsed items, or null if no root element was found
	 */
	public static List<PublicCallbuttonAddOnsItems> collection(Object result,String pId,String iId,Context mContext) {
			// Stays null until a root start tag is seen, which is how callers tell "no root
			// element" apart from an empty result.
			List<PublicCallbuttonAddOnsItems> list = null;
			String ServerSyncDateTime = null;
			PublicCallbuttonAddOnsItems details = null;
			try {
				// A non-String argument throws ClassCastException here, which the outer catch
				// turns into a null return.
				String xmlString = (String) result;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xmlString));
				int event = parser.getEventType();
	
				while (event != XmlPullParser.END_DOCUMENT) {
	
					switch (event) {
	
					case XmlPullParser.START_DOCUMENT:
						break;
	
					case XmlPullParser.START_TAG:
	
						String name = parser.getName();
						
						// Start tags are matched case-sensitively, while the end-tag checks below
						// use equalsIgnoreCase, so only the exact spelling opens the root or an
						// item.
						if (name.equals("PublicCallbuttonAddOnsItems")) {
							ServerSyncDateTime =  parser.getAttributeValue(null, "ServerSyncDateTime");
							
							// The sync time is read here but stored only after the whole input
							// has been parsed.
							
							list = new ArrayList<PublicCallbuttonAddOnsItems>();
						} 
						else if (name.equals("Items")){
							// An item is started even outside the root element; if no root has
							// been seen, the item is dropped at its end tag because list is still
							// null.
							details = new PublicCallbuttonAddOnsItems();
							
						}
						else{
							// Child tags outside an Items element are skipped. nextText returns
							// the element's text and leaves the parser on that element's end tag,
							// so the parser.next() at the bottom of the loop steps past it and the
							// child's END_TAG never reaches the switch.
							if (details != null) {
							 if (name.equals("CustomID")) {
									details.setCustomId(parser.nextText());
								}
								else if (name.equals("ProfileID")) {
									details.setProfileId(parser.nextText());
								}
								else if (name.equals("UserID")) {
									details.setUserId(parser.nextText());
								} 
								else if (name.equals("Title")) {
									details.setTitle(parser.nextText());
								}
								else if (name.equals("MobileNumber")) {
									details.setMobileNumber(parser.nextText());
								}
								else if (name.equals("ThumbUrl")) {
									details.setThumbUrl(parser.nextText());
								}
								else if (name.equals("EmailDescription")) {
									details.setEmailDescription(parser.nextText());
								}
								else if (name.equals("IsGPSInformation")) {
									details.setIsGpsInformation(parser.nextText());
								}
								else if (name.equals("IsAllPhoneInformation")) {
									details.setIsAllPhoneInformation(parser.nextText());
								}	
								else if (name.equals("UserModuleID")) {
									details.setUserModuleId(parser.nextText());
								}	
								else if (name.equals("ItemPublishedMessage")) {
									details.setItemPublishedMessage(parser.nextText());
								}
								else if (name.equals("ModifyDate")) {
									details.setModifyDate(parser.nextText());
								}	
								else if (name.equals("ItemStatus")) {
									details.setItemStatus(parser.nextText());
								}	
								else if (name.equals("ItemOrderNumber")) {
									// For example, "" gives 0, "12" gives 12, and "12a" throws
									// NumberFormatException, which is caught here so the item gets
									// 0 and parsing carries on.
									try{
										String itemOrderNumberVal =parser.nextText();
										if("".equals(itemOrderNumberVal)){
											details.setItemOrderNumber(0);
										}
										else{
											details.setItemOrderNumber(Integer.parseInt(itemOrderNumberVal));	
										}	
									}catch(Exception e){
										e.printStackTrace();
										details.setItemOrderNumber(0);
									}
									
								}	
								else if (name.equals("IsIntiatesPhoneCall")) {
									details.setIsIntiatesPhoneCall(parser.nextText());
								}
								else if (name.equals("IsCustomPredefinedMessage")) {
									details.setIsCustomPredefinedMessage(parser.nextText());
								}
								else if (name.equals("IsAnonymous")) {
									details.setIsAnonymous(parser.nextText());
								}
								else if (name.equals("IsUploadImage")) {
									details.setIsUploadImage(parser.nextText());
								}
								else if (name.equals("AppUserAnonymousType")) {
									details.setAppUserAnonymousType(parser.nextText());
								}																						
							}
						}
						break;
	
					case XmlPullParser.END_TAG:
						String nameTag = parser.getName();
						// Closing the root ends nothing; the loop keeps reading until
						// END_DOCUMENT, so Items tags after the root can still be appended to the
						// same list.
						if (nameTag.equalsIgnoreCase("PublicCallbuttonAddOnsItems")) {

						} 
						else if (nameTag.equalsIgnoreCase("Items")&& details != null) {
							// Guards the case of an Items element seen before any root tag, when
							// list is still null.
							if (list != null)
								list.add(details);
							// Cleared so that child tags between items are ignored instead of
							// overwriting the item already added to the list.
							details = null;
						}
						
						break;
	
					}

					event = parser.next();

				}

				// Both writes happen only when a root was found and the loop reached the end
				// without an exception; an exception anywhere skips them but still returns the
				// partly filled list. ServerSyncDateTime is null when the root lacks that
				// attribute and is stored as it is.
				if (list != null) {
					Preferences.add(pId, iId, ServerSyncDateTime, mContext);
					Preferences.addIsFirstSyncProfile(pId, iId, "false", mContext);
				}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return list;

	}
	
	/**
	 * Parses the XML into a list of items; items outside the root element are ignored.
	 * 
	 * @param result XML string
	 * @return parsed items, or null if no root element was found
	 */
	public static List<PublicCallbuttonAddOnsItems> collection(Object result) {
			List<PublicCallbuttonAddOnsItems> list = null;
			// True only between the opening and closing root tags, so Items elements outside the
			// root create nothing here, unlike the four-argument overload.
			boolean isList = false;
			PublicCallbuttonAddOnsItems details = null;
			try {
				String xmlString = (String) result;
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xmlString));
				int event = parser.getEventType();
	
				while (event != XmlPullParser.END_DOCUMENT) {
	
					switch (event) {
	
					case XmlPullParser.START_DOCUMENT:
						break;
	
					case XmlPullParser.START_TAG:
	
						String name = parser.getName();
						
						if (name.equals("PublicCallbuttonAddOnsItems")) {
							isList = true;
							// Each root start tag assigns a new list, so items collected under an
							// earlier root element are not returned.
							list = new ArrayList<PublicCallbuttonAddOnsItems>();
						} 
						else if (name.equals("Items")){
							// Without this check a stray Items element outside the root would
							// build an object whose end tag then adds to a list that may be null.
							if(isList){
								details = new PublicCallbuttonAddOnsItems();
							}
						}
						else{
							if (details != null) {
							 if (name.equals("CustomID")) {
									details.setCustomId(parser.nextText());
								}
								else if (name.equals("ProfileID")) {
									details.setProfileId(parser.nextText());
								}
								else if (name.equals("UserID")) {
									details.setUserId(parser.nextText());
								} 
								else if (name.equals("Title")) {
									details.setTitle(parser.nextText());
								}
								else if (name.equals("MobileNumber")) {
									details.setMobileNumber(parser.nextText());
								}
								else if (name.equals("ThumbUrl")) {
									details.setThumbUrl(parser.nextText());
								}
								else if (name.equals("EmailDescription")) {
									details.setEmailDescription(parser.nextText());
								}
								else if (name.equals("IsGPSInformation")) {
									details.setIsGpsInformation(parser.nextText());
								}
								else if (name.equals("IsAllPhoneInformation")) {
									details.setIsAllPhoneInformation(parser.nextText());
								}	
								else if (name.equals("UserModuleID")) {
									details.setUserModuleId(parser.nextText());
								}	
								else if (name.equals("ItemPublishedMessage")) {
									details.setItemPublishedMessage(parser.nextText());
								}
								else if (name.equals("ModifyDate")) {
									details.setModifyDate(parser.nextText());
								}	
								else if (name.equals("ItemStatus")) {
									details.setItemStatus(parser.nextText());
								}	
								else if (name.equals("ItemOrderNumber")) {
									try{
										String itemOrderNumberVal =parser.nextText();
										if("".equals(itemOrderNumberVal)){
											details.setItemOrderNumber(0);
										}
										else{
											details.setItemOrderNumber(Integer.parseInt(itemOrderNumberVal));	
										}	
									}catch(Exception e){
										e.printStackTrace();
										details.setItemOrderNumber(0);
									}
									
								}
								else if (name.equals("IsIntiatesPhoneCall")) {
									details.setIsIntiatesPhoneCall(parser.nextText());
								}
								else if (name.equals("IsCustomPredefinedMessage")) {
									details.setIsCustomPredefinedMessage(parser.nextText());
								}
								else if (name.equals("IsAnonymous")) {
									details.setIsAnonymous(parser.nextText());
								}
								else if (name.equals("IsUploadImage")) {
									details.setIsUploadImage(parser.nextText());
								}
								else if (name.equals("AppUserAnonymousType")) {
									details.setAppUserAnonymousType(parser.nextText());
								}																								
							}
						}
						break;
	
					case XmlPullParser.END_TAG:
						String nameTag = parser.getName();
						if (nameTag.equalsIgnoreCase("PublicCallbuttonAddOnsItems")) {
							isList = false;
						} 
						else if (nameTag.equalsIgnoreCase("Items")&& details != null) {
							// No null check is needed: details is only non-null after it was
							// created while isList was true, and isList is set in the same step
							// that assigns list.
							list.add(details);
							details = null;
						}
						break;
					}
					event = parser.next();
				}
			} catch (Exception ex) {
				// After a failure the method returns the items appended so far, or null if the
				// failure came before the root tag.
				ex.printStackTrace();
			}	
		return list;

	}	
}
