/*
 * Holds one update item read from an XML feed, and two static parsers that turn a feed string into
 * a list of such items. Each parser walks the pull-parser events. An Update start tag creates a
 * new object, known child tags fill its fields through the setters, and the Update end tag appends
 * it to the list. The four-argument form also reads the server sync time from the BUpdates root
 * tag and passes it, with a false first-sync flag, to Preferences for the given profile and tab.
 * Errors are caught, and the caller gets the items finished before the failure, or null if parsing
 * never began.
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

/**
 * Fields are public and also have getters and setters. Each string stays null when its tag is
 * absent from the feed.
 */
public class Update {

    public String createDate;
    public String modifyDate;
    public String UpdateHTML;
    public String IsCall;
    public String ProfileID;
    public String IsContactUs;
    public String ItemPublishedMessage;

    public String getItemPublishedMessage() {
        return ItemPublishedMessage;
    }

    public void setItemPublishedMessage(String itemPublishedMessage) {
        ItemPublishedMessage = itemPublishedMessage;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getUpdateHTML() {
        return UpdateHTML;
    }

    public void setUpdateHTML(String updateHTML) {
        UpdateHTML = updateHTML;
    }

    public String getIsCall() {
        return IsCall;
    }

    public void setIsCall(String isCall) {
        IsCall = isCall;
    }

    public String getIsContactUs() {
        return IsContactUs;
    }

    public void setIsContactUs(String isContactUs) {
        IsContactUs = isContactUs;
    }

    public String getProfileID() {
        return ProfileID;
    }

    public void setProfileID(String profileID) {
        ProfileID = profileID;
    }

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

    public String getIsVisible() {
        return IsVisible;
    }

    public void setIsVisible(String isVisible) {
        IsVisible = isVisible;
    }

    /**
     * Stays 0 when the feed has no ItemOrderNumber tag or its text is not an integer.
     */
    public int ItemOrderNumber;
    public String ItemStatus;
    public String IsVisible;

    public String id;
    public String title;
    public String description;
    public String date;
    public String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * data must be a String holding the XML. Any other type fails the cast before the list exists,
     * so the catch below makes the method return null. A null string fails the same way when the
     * StringReader is built.
     */
    public static List<Update> collection(Object data,String profileId,String tabId,Context context) {

        XmlPullParser xpp = null;
        List<Update> updates = null;
        Update update = null;
        String serverTimeStamp = null;
        try {
            String resultString = (String) data;

            //Parsing the string as xml
            xpp = Xml.newPullParser();
            // Feeding the parser a StringReader parses the whole document from memory, with no
            // stream to close.
            xpp.setInput(new StringReader(resultString));

            //Starting parsing by getting the first event value
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // START_DOCUMENT is the parser's first event, so any input that gets this
                        // far returns at least an empty list.
                        updates = new ArrayList<Update>();
                        break;
                    case XmlPullParser.START_TAG:

                        String name = xpp.getName();
                        if (name.equals("BUpdates")) {
                            // The sync time is read here but saved, with the first-sync flag, only
                            // when the root tag closes, so a parse failure leaves the old values.
                            serverTimeStamp = xpp.getAttributeValue(null, "ServerSyncDateTime");
                            LogUtils.LOGI("sync Time", serverTimeStamp);
                        }
                        else if (name.equals("Update")) {
                            // A fresh object per Update element keeps one item's fields from
                            // carrying into the next.
                            update = new Update();
                        } else if (update != null) {
                            // Child tags are used only once an Update has started; before that
                            // they are skipped. nextText reads the element's text and leaves the
                            // parser on that child's end tag, so the END_TAG branch never sees
                            // child names.
                            if (name.equals("ID"))
                                update.setId(xpp.nextText());
                            else if (name.equals("Title"))
                                update.setTitle(xpp.nextText());
                            else if (name.equals("Description"))
                                update.setDescription(xpp.nextText());
                            else if (name.equals("Date")) {
                                String updateDate = xpp.nextText();

                                update.setDate(updateDate);

                            } else if (name.equals("UpdateURL")) {

                                update.setUrl(xpp.nextText());

                            } else if (name.equals("UpdateHTML")) {
                                update.setUpdateHTML(xpp.nextText());

                            } else if (name.equals("IsCall")) {

                                update.setIsCall(xpp.nextText());

                            } else if (name.equals("ProfileID")) {

                                update.setProfileID(xpp.nextText());

                            } else if (name.equals("IsContactUs")) {

                                update.setIsContactUs(xpp.nextText());

                            } else if (name.equals("ItemStatus")) {

                                update.setItemStatus(xpp.nextText());

                            } else if (name.equals("ItemOrderNumber")) {
                                try {
                                    // For example, "12" gives 12, while "" or "12a" throws
                                    // NumberFormatException and stores 0. Parsing then carries on
                                    // with the next tag.
                                    update.setItemOrderNumber(Integer.parseInt(xpp.nextText()));
                                }catch(NumberFormatException e){
                                    e.printStackTrace();
                                    update.setItemOrderNumber(0);
                                }


                            } else if (name.equals("IsVisible")) {

                                update.setIsVisible(xpp.nextText());

                            } else if (name.equals("CreatedDate")) {

                                update.setCreateDate(xpp.nextText());

                            } else if (name.equals("ModifyDate")) {

                                update.setModifyDate(xpp.nextText());

                            }
                            else if (name.equals("ItemPublishedMessage")) {

                                update.setItemPublishedMessage(xpp.nextText());

                            }
                        }


                        break;
                    // Text between tags, such as whitespace, is ignored; the text of known
                    // children has already been consumed by nextText.
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        name = xpp.getName();
                        if (name.equalsIgnoreCase("BUpdates")) {
                            Preferences.add(profileId, tabId, serverTimeStamp,context);
                            Preferences.addIsFirstSyncProfile(profileId, tabId,"false", context);
                        } else if (name.equalsIgnoreCase("Update") && update != null) {
                            // The item enters the list only at its own end tag, so an Update cut
                            // off by a parse error is not returned.
                            updates.add(update);
                            LogUtils.LOGV("update", "" + update.getId());
                        }
                        break;
                }
                // The loop ends when the parser reports END_DOCUMENT.
                eventType = xpp.next();
            }
        } catch (Exception e) {
            // Malformed XML or a failed cast ends the loop here. The list keeps the items
            // completed before the error.
            e.printStackTrace();
        }

        return updates;


    }


    /**
     * Same tag handling as the four-argument form, but it reads no sync time and touches no
     * Preferences. It needs no profile, tab or context.
     */
    public static List<Update> collection(Object data) {

        XmlPullParser xpp = null;
        List<Update> updates = null;
        Update update = null;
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
                        updates = new ArrayList<Update>();
                        break;
                    case XmlPullParser.START_TAG:

                        String name = xpp.getName();
                        // The root tag carries nothing this form uses.
                        if (name.equals("BUpdates")) {
                        }
                        else if (name.equals("Update")) {
                            update = new Update();
                        } else if (update != null) {
                            if (name.equals("ID"))
                                update.setId(xpp.nextText());
                            else if (name.equals("Title"))
                                update.setTitle(xpp.nextText());
                            else if (name.equals("Description"))
                                update.setDescription(xpp.nextText());
                            else if (name.equals("Date")) {
                                String updateDate = xpp.nextText();
                                update.setDate(updateDate);
                            } else if (name.equals("UpdateURL")) {
                                update.setUrl(xpp.nextText());
                            } else if (name.equals("UpdateHTML")) {
                                update.setUpdateHTML(xpp.nextText());
                            } else if (name.equals("IsCall")) {
                                update.setIsCall(xpp.nextText());
                            } else if (name.equals("ProfileID")) {
                                update.setProfileID(xpp.nextText());
                            } else if (name.equals("IsContactUs")) {
                                update.setIsContactUs(xpp.nextText());
                            } else if (name.equals("ItemStatus")) {
                                update.setItemStatus(xpp.nextText());
                            } else if (name.equals("ItemOrderNumber")) {
                                try {
                                    update.setItemOrderNumber(Integer.parseInt(xpp.nextText()));
                                }catch(NumberFormatException e){
                                    e.printStackTrace();
                                    update.setItemOrderNumber(0);
                                }
                            } else if (name.equals("IsVisible")) {
                                update.setIsVisible(xpp.nextText());
                            } else if (name.equals("CreatedDate")) {
                                update.setCreateDate(xpp.nextText());
                            } else if (name.equals("ModifyDate")) {
                                update.setModifyDate(xpp.nextText());
                            }
                            else if (name.equals("ItemPublishedMessage")) {
                                update.setItemPublishedMessage(xpp.nextText());
                            }
                        }

                        break;
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        name = xpp.getName();
                        if (name.equalsIgnoreCase("BUpdates")) {

                        } else if (name.equalsIgnoreCase("Update") && update != null) {
                            updates.add(update);
                            LogUtils.LOGV("Update", "Item status "+update.getItemStatus());
                            // Clearing the current item means child tags found outside an Update
                            // element are skipped until the next Update start tag.
                            update=null;
                        }

                        break;

                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null only when parsing failed before the start-document event was handled.
        return updates;


    }
}
