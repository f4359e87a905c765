/*
 * Turns an XML response into a list of CustomModule records using Android's pull parser. Both
 * static collection methods walk the parse events in the same way: a CustomBulletin start tag
 * opens a new record, child tags inside it fill its fields through nextText, and the matching end
 * tag appends the record to the list. The four-argument variant also reads ServerSyncDateTime from
 * the CustomModuleBulletinData tag and hands it to Preferences when that tag closes. Any exception
 * stops the parse and is printed, and the method returns whatever list it has built so far, or
 * null.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Plain value holder filled by the parsers below. Every field is a String except ItemOrderNumber,
 * so the flag fields keep the raw tag text and are not converted to booleans.
 */
public class CustomModule {
    private String CustomBulletinID;
    private String Title;
    private String IsAlternatePhone;
    private String BulletinURL;
    private String CateName;
    private String VerticalLogo;
    private String BulletinHTML;
    private String IsContactUs;
    private String ProfileID;
    private String ItemStatus;
    /**
     * Set from the "IsVisible" tag; the field and accessor names are kept as they stand.
     */
    private String IsVisibe;
    /**
     * Stays 0 when the tag is absent, and the parsers also write 0 when the tag text is not a
     * whole number.
     */
    private int ItemOrderNumber;
    private String UserModuleID;
    private String CreatedDate;
    private String ModifyDate;
    private String ItemPublishedMessage;
    /**
     * Unlike the other String fields, this one starts as "" rather than null, so getThumbUrl
     * returns "" for a bulletin that had no ThumbUrl tag.
     */
    public String thumbUrl = "";


    public String getCustomBulletinID() {
        return CustomBulletinID;
    }

    public void setCustomBulletinID(String customBulletinID) {
        CustomBulletinID = customBulletinID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getIsAlternatePhone() {
        return IsAlternatePhone;
    }

    public void setIsAlternatePhone(String isAlternatePhone) {
        IsAlternatePhone = isAlternatePhone;
    }

    public String getIsContactUs() {
        return IsContactUs;
    }

    public void setIsContactUs(String isContactUs) {
        IsContactUs = isContactUs;
    }

    public String getBulletinURL() {
        return BulletinURL;
    }

    public void setBulletinURL(String bulletinURL) {
        BulletinURL = bulletinURL;
    }

    public String getCateName() {
        return CateName;
    }

    public void setCateName(String cateName) {
        CateName = cateName;
    }

    public String getVerticalLogo() {
        return VerticalLogo;
    }

    public void setVerticalLogo(String verticalLogo) {
        VerticalLogo = verticalLogo;
    }

    public String getBulletinHTML() {
        return BulletinHTML;
    }

    public void setBulletinHTML(String bulletinHTML) {
        BulletinHTML = bulletinHTML;
    }

    public String getProfileID() {
        return ProfileID;
    }

    public void setProfileID(String profileID) {
        ProfileID = profileID;
    }

    /**
     * Holds the parsed order value; nothing in this class sorts by it.
     */
    public int getItemOrderNumber() {
        return ItemOrderNumber;
    }

    public void setItemOrderNumber(int itemOrderNumber) {
        ItemOrderNumber = itemOrderNumber;
    }

    public String getItemStatus() {
        return ItemStatus;
    }

    public void setItemStatus(String itemStatus) {
        ItemStatus = itemStatus;
    }

    public String getUserModuleID() {
        return UserModuleID;
    }

    public void setUserModuleID(String userModuleID) {
        UserModuleID = userModuleID;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getModifyDate() {
        return ModifyDate;
    }

    public void setModifyDate(String modifyDate) {
        ModifyDate = modifyDate;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }


    public String getIsVisibe() {
        return IsVisibe;
    }

    public void setIsVisibe(String isVisibe) {
        IsVisibe = isVisibe;
    }


    public String getItemPublishedMessage() {
        return ItemPublishedMessage;
    }

    public void setItemPublishedMessage(String itemPublishedMessage) {
        ItemPublishedMessage = itemPublishedMessage;
    }

    /**
     * o must be the XML as a String. Otherwise the cast throws, the exception is caught, and the
     * method returns null. pId and moduleId are only used as the keys for the Preferences writes
     * made when the root tag closes.
     */
    public static List<CustomModule> collection(Object o, String pId, String moduleId, Context context) {
        // Stays null until the START_DOCUMENT event, so a failure before the first event returns
        // null rather than an empty list.
        List<CustomModule> list = null;
        String serverSync = null;
        try {
            String xml = (String) o;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            CustomModule customModule = null;
            int eventType = parser.getEventType();
            // Each pass handles the current event and then moves on with parser.next() at the
            // bottom of the loop.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<CustomModule>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if (name.equals("CustomModuleBulletinData")) {
                            // get value into preference
                            serverSync = parser.getAttributeValue(null, "ServerSyncDateTime");
                            // The sync time and the first-sync flag are stored only when the root
                            // tag closes, so a parse failure leaves the old values. If the
                            // attribute is absent, serverSync is null and is passed on as-is.
                        } else if (name.equals("CustomBulletin")) {
                            // If a second CustomBulletin opens before the first one closes, the
                            // unfinished record is replaced and never added to the list.
                            customModule = new CustomModule();
                        } else if (customModule != null) {
                            // This branch is reached only while a record is open, so field tags
                            // before the first CustomBulletin or between records are ignored. Tag
                            // names match case-sensitively here, except ThumbUrl. nextText leaves
                            // the parser on the field's END_TAG, so the switch never sees that end
                            // tag. nextText also throws if the element has child elements, and
                            // that exception ends the whole parse.
                            if (name.equals("CustomBulletinID")) {
                                customModule.setCustomBulletinID(parser.nextText());
                            } else if (name.equals("Title")) {
                                customModule.setTitle(parser.nextText());
                            } else if (name.equals("IsAlternatePhone")) {
                                customModule.setIsAlternatePhone(parser.nextText());
                            } else if (name.equals("IsContactUs")) {
                                customModule.setIsContactUs(parser.nextText());
                            } else if (name.equals("BulletinURL")) {
                                customModule.setBulletinURL(parser.nextText());
                            } else if (name.equals("CateName")) {
                                customModule.setCateName(parser.nextText());
                            } else if (name.equals("VerticalLogo")) {
                                customModule.setVerticalLogo(parser.nextText());
                            } else if (name.equals("BulletinHTML")) {
                                customModule.setBulletinHTML(parser.nextText());
                            } else if (name.equals("ProfileID")) {
                                customModule.setProfileID(parser.nextText());
                            } else if (name.equals("ItemStatus")) {
                                customModule.setItemStatus(parser.nextText());
                            } else if (name.equals("ItemOrderNumber")) {
                                try {
                                    // For example, "3" gives 3, while "", " 3" or "3.0" make
                                    // parseInt throw NumberFormatException, which falls through to
                                    // 0. Only that exception is caught here; a parser error still
                                    // reaches the outer catch.
                                    customModule.setItemOrderNumber(Integer.parseInt(parser.nextText()));
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                    customModule.setItemOrderNumber(0);
                                }
                            } else if (name.equals("IsVisible")) {
                                customModule.setIsVisibe(parser.nextText());
                            } else if (name.equals("UserModuleID")) {
                                customModule.setUserModuleID(parser.nextText());
                            } else if (name.equals("CreatedDate")) {
                                customModule.setCreatedDate(parser.nextText());
                            } else if (name.equals("ModifyDate")) {
                                customModule.setModifyDate(parser.nextText());
                            } else if (name.equals("ItemPublishedMessage")) {
                                customModule.setItemPublishedMessage(parser.nextText());
                            } else if (name.equalsIgnoreCase("ThumbUrl")) {
                                // equalsIgnoreCase lets "thumburl" or "THUMBURL" match as well.
                                customModule.setThumbUrl(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name1 = parser.getName();
                        // Here the root tag is matched regardless of case, while the start-tag
                        // check uses equals.
                        if (name1.equalsIgnoreCase("CustomModuleBulletinData")) {
                            Preferences.add(pId, moduleId, serverSync, context);
                            // The literal "false" is written right after the sync time, so both
                            // Preferences calls happen together or not at all.
                            Preferences.addIsFirstSyncProfile(pId, moduleId, "false", context);
                        } else if (name1.equalsIgnoreCase("CustomBulletin")) {
                            // The null check covers a CustomBulletin end tag with no open record.
                            // list is already non-null here because START_DOCUMENT is the parser's
                            // first event.
                            if (customModule != null) {
                                list.add(customModule);
                                // Clearing the reference stops later stray field tags from
                                // changing a record that is already in the list.
                                customModule = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A failure partway through keeps the records already appended and drops the one in
            // progress. If the root tag had not closed yet, nothing is written to Preferences.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same parsing as the four-argument method, but it reads no sync attribute and writes nothing
     * to Preferences. It also logs each title. It returns null if o is not a String or the parse
     * fails before the first event.
     */
    public static List<CustomModule> collection(Object o) {
        List<CustomModule> list = null;
        try {
            String xml = (String) o;
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            CustomModule customModule = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<CustomModule>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The root tag needs no handling here. This branch only keeps it out of
                        // the field matching below.
                        if (name.equals("CustomModuleBulletinData")) {

                        } else if (name.equals("CustomBulletin")) {
                            // Starts a fresh record. An earlier record that never got its end tag
                            // is dropped, as in the method above.
                            customModule = new CustomModule();
                        } else if (customModule != null) {
                            if (name.equals("CustomBulletinID")) {
                                customModule.setCustomBulletinID(parser.nextText());
                            } else if (name.equals("Title")) {
                                customModule.setTitle(parser.nextText());
                                // Logs each title at verbose level under the tag "ItemStatus". The
                                // empty-string concatenation makes a null title print as "null".
                                Log.v("ItemStatus", "" + customModule.getTitle());
                            } else if (name.equals("IsAlternatePhone")) {
                                customModule.setIsAlternatePhone(parser.nextText());
                            } else if (name.equals("IsContactUs")) {
                                customModule.setIsContactUs(parser.nextText());
                            } else if (name.equals("BulletinURL")) {
                                customModule.setBulletinURL(parser.nextText());
                            } else if (name.equals("CateName")) {
                                customModule.setCateName(parser.nextText());
                            } else if (name.equals("VerticalLogo")) {
                                customModule.setVerticalLogo(parser.nextText());
                            } else if (name.equals("BulletinHTML")) {
                                customModule.setBulletinHTML(parser.nextText());
                            } else if (name.equals("ProfileID")) {
                                customModule.setProfileID(parser.nextText());
                            } else if (name.equals("ItemStatus")) {
                                customModule.setItemStatus(parser.nextText());
                            } else if (name.equals("ItemOrderNumber")) {
                                try {
                                    // The same fallback applies: text that is not a whole number
                                    // stores 0 and parsing continues.
                                    customModule.setItemOrderNumber(Integer.parseInt(parser.nextText()));
                                } catch (NumberFormatException nfe) {
                                    nfe.printStackTrace();
                                    customModule.setItemOrderNumber(0);
                                }
                            } else if (name.equals("IsVisible")) {
                                customModule.setIsVisibe(parser.nextText());
                            } else if (name.equals("UserModuleID")) {
                                customModule.setUserModuleID(parser.nextText());
                            } else if (name.equals("CreatedDate")) {
                                customModule.setCreatedDate(parser.nextText());
                            } else if (name.equals("ModifyDate")) {
                                customModule.setModifyDate(parser.nextText());
                            } else if (name.equals("ItemPublishedMessage")) {
                                customModule.setItemPublishedMessage(parser.nextText());
                            } else if (name.equalsIgnoreCase("ThumbUrl")) {
                                // Matched regardless of case, as in the method above.
                                customModule.setThumbUrl(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String name1 = parser.getName();
                        // With no Preferences to update, the root end tag does nothing in this
                        // variant.
                        if (name1.equalsIgnoreCase("CustomModuleBulletinData")) {

                        } else if (name1.equalsIgnoreCase("CustomBulletin")) {
                            if (customModule != null) {
                                // A record is added only when its CustomBulletin end tag arrives,
                                // so a bulletin cut off by a parse error is never returned.
                                list.add(customModule);
                                customModule = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Errors are printed, not rethrown. A caller has to tell failure apart by a null or
            // short list.
            e.printStackTrace();
        }
        return list;
    }
}
