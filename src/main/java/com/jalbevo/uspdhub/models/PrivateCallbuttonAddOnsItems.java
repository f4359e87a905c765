/*
 * Holds one private call-button add-on item as text fields, and turns an XML response string into
 * a list of these items with an Android pull parser. Both static parsers follow the same path: an
 * Items start tag opens a fresh record, the text of each known child element is copied in through
 * the setters, and the Items end tag appends the record to the list. The overload that takes a
 * Context also reads ServerSyncDateTime from the root element and, when the root closes, saves it
 * and a first-sync flag to Preferences. The one-argument overload writes nothing and reads to the
 * end of the document. If an exception occurs, both return whatever they have gathered so far, or
 * null if parsing never began.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Every value is kept as the text found in the XML except the order number, and nothing here
 * interprets the flag strings.
 */
public class PrivateCallbuttonAddOnsItems
{
    private String customId;
    private String profileId;
    private String userId;
    private String title;
    private String mobileNumber;
    private String thumbUrl;
    private String emailDescription;
    /**
     * Flag fields such as this one hold the element text exactly as received; no boolean
     * conversion happens in this class.
     */
    private String isGpsInformation;
    private String isAllPhoneInformation;
    private String userModuleId;
    private String itemPublishedMessage;
    private String modifyDate;
    /**
     * Starts as an empty string, so an item without an ItemStatus element reports "" rather than
     * null.
     */
    private String itemStatus="";
    /**
     * Stays 0 when the ItemOrderNumber element is absent, and the parsers also set 0 for empty or
     * unparsable text.
     */
    private int itemOrderNumber;
    private String IsIntiatesPhoneCall;
    private String IsCustomPredefinedMessage;
    private String IsUploadImage;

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

    public String getCustomId()
    {
        return customId;
    }

    public void setCustomId(String customId)
    {
        this.customId = customId;
    }

    public String getProfileId()
    {
        // Trims on every read. The raw text is stored unchanged, so " 12 " is kept as is and
        // returned as "12". A record that never received a ProfileID has a null field, and this
        // call then throws NullPointerException.
        return profileId.trim();
    }

    public void setProfileId(String profileId)
    {
        this.profileId = profileId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMobileNumber()
    {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber)
    {
        this.mobileNumber = mobileNumber;
    }

    public String getThumbUrl()
    {
        return thumbUrl;
    }

    public void setThumbUrl(String thumburl)
    {
        this.thumbUrl = thumburl;
    }

    public String getEmailDescription()
    {
        return emailDescription;
    }

    public void setEmailDescription(String emailDescription)
    {
        this.emailDescription = emailDescription;
    }

    public String getIsGpsInformation()
    {
        return isGpsInformation;
    }

    public void setIsGpsInformation(String isGpsInformation)
    {
        this.isGpsInformation = isGpsInformation;
    }

    public String getIsAllPhoneInformation()
    {
        return isAllPhoneInformation;
    }

    public void setIsAllPhoneInformation(String isAllPhoneInformation)
    {
        this.isAllPhoneInformation = isAllPhoneInformation;
    }

    public String getUserModuleId()
    {
        return userModuleId;
    }

    public void setUserModuleId(String userModuleId)
    {
        this.userModuleId = userModuleId;
    }

    public String getItemPublishedMessage()
    {
        return itemPublishedMessage;
    }

    public void setItemPublishedMessage(String itemPublishedMessage)
    {
        this.itemPublishedMessage = itemPublishedMessage;
    }

    public String getModifyDate()
    {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate)
    {
        // replaceAll treats "/" as a regex that matches only a literal slash, so "a/b/c" is stored
        // as "a-b-c". A null argument throws NullPointerException; the parsers pass the result of
        // nextText.
        this.modifyDate = modifyDate.replaceAll("/", "-");
    }

    /**
     * Parses the XML for one custom id and user. When the root element closes it stores the server
     * sync time in Preferences and marks the first sync as done for that pair. It returns the items as
     * soon as the root element closes, so anything after the root is never read.
     */
    public static List<PrivateCallbuttonAddOnsItems> collection(Object response, String customId, String userId,Context getContext)
    {
        // Created on the START_DOCUMENT event. It stays null only when the cast or setInput fails
        // before the first loop pass.
        List<PrivateCallbuttonAddOnsItems> privateAddOnsList = null;
        // getAttributeValue returns null when the root element has no ServerSyncDateTime
        // attribute, and that null is what gets passed to Preferences.add.
        String serverSyncDateTime = null;
        // Set only by a root start tag in exact case. The matching end tag is compared ignoring
        // case, so the two checks can disagree.
        boolean rootStarted = false;
        // The record being filled. It is null outside an Items element, and the field branches
        // check for that.
        PrivateCallbuttonAddOnsItems privateCallButtonPrivateAddOnsItems = null;
        try
        {
            // If the response is not a String, this throws ClassCastException. The outer catch
            // handles it, and the method returns null because the list was never created.
            String xml = (String) response;
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(new StringReader(xml));
            // A fresh parser reports START_DOCUMENT here, so the first loop pass creates the list.
            int event = xmlParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT)
            {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        privateAddOnsList = new ArrayList<PrivateCallbuttonAddOnsItems>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlParser.getName();

                        // Start tags are matched case-sensitively, so a root named in different
                        // case falls through to the field branches and matches none of them.
                        if (name.equals("PrivateCallbuttonAddOnsItems"))
                        {
                                serverSyncDateTime = xmlParser.getAttributeValue(null, "ServerSyncDateTime");
                            // The preference writes wait for the root end tag, so a failed parse
                            // leaves the previous sync time in place.
                            rootStarted = true;

                        }
                        else
                            if (name.equals("Items"))
                            {
                                // This overload does not check that Items lies inside the root. If
                                // an Items element opens before the previous one closes, the
                                // unfinished record is dropped without being added.
                                privateCallButtonPrivateAddOnsItems = new PrivateCallbuttonAddOnsItems();
                            }
                            else
                            {
                                // Unrecognised tags fall through without skipping their content,
                                // so their children are still visited. For example, a Title nested
                                // in an unknown wrapper inside Items still sets the title.
                                if (privateCallButtonPrivateAddOnsItems != null)
                                {
                                    if (name.equals("CustomID"))
                                    {
                                        // nextText returns the element's text and leaves the
                                        // parser on that element's end tag, so the END_TAG case
                                        // never sees field end tags. If a field element contains
                                        // child elements, nextText throws, and the whole parse
                                        // stops in the outer catch.
                                        privateCallButtonPrivateAddOnsItems.setCustomId(xmlParser.nextText());
                                    }
                                    else
                                    if (name.equals("ProfileID"))
                                    {
                                        // Stored untrimmed; trimming happens only when
                                        // getProfileId is called.
                                        privateCallButtonPrivateAddOnsItems.setProfileId(xmlParser.nextText());
                                    }
                                    else if (name.equals("UserID"))
                                    {
                                        String x=xmlParser.nextText();
                                        privateCallButtonPrivateAddOnsItems.setUserId(x);
                                    }
                                    else if (name.equals("Title"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setTitle(xmlParser.nextText());
                                    }
                                    else if (name.equals("MobileNumber"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setMobileNumber(xmlParser.nextText());

                                    }
                                    else if (name.equals("ThumbUrl"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setThumbUrl(xmlParser.nextText());
                                    }
                                    else if (name.equals("EmailDescription"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setEmailDescription(xmlParser.nextText());

                                    }
                                    else if (name.equals("IsGPSInformation"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsGpsInformation((xmlParser.nextText()));

                                    }
                                    else if (name.equals("IsAllPhoneInformation"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsAllPhoneInformation(xmlParser.nextText());

                                    }
                                    else if (name.equals("UserModuleID"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setUserModuleId(xmlParser.nextText());
                                    }
                                    else if (name.equals("ItemPublishedMessage"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setItemPublishedMessage(xmlParser.nextText());
                                    }
                                    else if (name.equals("ModifyDate"))
                                    {
                                        // The setter converts slashes to dashes before storing the
                                        // value.
                                        privateCallButtonPrivateAddOnsItems.setModifyDate(xmlParser.nextText());
                                    }
                                    else if (name.equals("ItemStatus"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setItemStatus(xmlParser.nextText());
                                    }
                                    else if (name.equals("ItemOrderNumber"))
                                    {
                                        // The inner try limits a bad number to this one field:
                                        // "12" gives 12, "" gives 0, and "x" or " 12" make
                                        // parseInt throw, which also gives 0. Parsing then
                                        // continues with the next tag.
                                        try
                                        {
                                            String strItemOrderNumber = xmlParser.nextText();
                                            if ("".equals(strItemOrderNumber))
                                            {
                                                privateCallButtonPrivateAddOnsItems.setItemOrderNumber(0);
                                            }
                                            else
                                            {
                                                privateCallButtonPrivateAddOnsItems.setItemOrderNumber(Integer.parseInt(strItemOrderNumber));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            privateCallButtonPrivateAddOnsItems.setItemOrderNumber(0);
                                        }
                                    }
                                    else if (name.equals("IsIntiatesPhoneCall"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsIntiatesPhoneCall(xmlParser.nextText());
                                    }
                                    else if (name.equals("IsCustomPredefinedMessage"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsCustomPredefinedMessage(xmlParser.nextText());
                                    }
                                    else if (name.equals("IsUploadImage"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsUploadImage(xmlParser.nextText());
                                    }

                                }
                            }
                        break;

                    // Whitespace between elements arrives here and is ignored; the text inside
                    // field elements has already been consumed by nextText.
                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlParser.getName();

                        // End tags are compared ignoring case, unlike the start tags above.
                        if (name.equalsIgnoreCase("PrivateCallbuttonAddOnsItems"))
                        {
                            // Preferences are written only if the exact-case root start was seen.
                            // A document whose root is spelled in lowercase returns its list from
                            // the next line without touching Preferences.
                            if (rootStarted)
                            {
                                // The sync time is stored first, then the first-sync flag for the
                                // same customId and userId is set to "false". Both writes happen
                                // only on this successful close of the root.
                                Preferences.add(customId, userId, serverSyncDateTime, getContext);
                                Preferences.addIsFirstSyncProfile(customId, userId, "false", getContext);
                            }
                            // Returns immediately, so no content after the root end tag is parsed
                            // and END_DOCUMENT is never reached.
                            return privateAddOnsList;
                        }
                        else
                            if (name.equalsIgnoreCase("Items") && privateCallButtonPrivateAddOnsItems != null)
                            {
                                if (privateAddOnsList != null)
                                {
                                    privateAddOnsList.add(privateCallButtonPrivateAddOnsItems);
                                }
                                // fields outside an <Items> element are ignored
                                privateCallButtonPrivateAddOnsItems = null;
                            }
                            break;
                }
                // After a nextText call this moves past the field's end tag to the following
                // event.
                event = xmlParser.next();
            }
        }
        catch (Exception ex)
        {
            // The list keeps the records completed before the failure. The Preferences writes are
            // skipped because they happen only at the root end tag.
            ex.printStackTrace();
        }
        // Reached after an exception, or when the document ends without a root end tag matching
        // the name.
        return privateAddOnsList;
    }

    /**
     * The same field mapping as the Context overload, but it writes nothing to Preferences and
     * does not return at the root end. Items elements count only while the root flag is set.
     */
    public static List<PrivateCallbuttonAddOnsItems> collection(Object response)
    {
        // Named like the class but a boolean: it is true between the exact-case root start tag and
        // any-case root end tag.
        boolean PrivateCallbuttonAddOnsItems = false;
        List<PrivateCallbuttonAddOnsItems> privateAddOnsList = null;
        PrivateCallbuttonAddOnsItems privateCallButtonPrivateAddOnsItems = null;
        try
        {
            String xml = (String) response;
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(new StringReader(xml));
            int event = xmlParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT)
            {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // As in the other overload, the initial START_DOCUMENT event creates the
                        // list on the first pass.
                        privateAddOnsList = new ArrayList<PrivateCallbuttonAddOnsItems>();
                        break;
                    case XmlPullParser.START_TAG:
                        name = xmlParser.getName();

                        if (name.equals("PrivateCallbuttonAddOnsItems"))
                        {
                            PrivateCallbuttonAddOnsItems = true;
                        }
                        else
                        if (name.equals("Items"))
                        {
                            // An Items element outside the root opens no record, so its fields are
                            // skipped by the null check below and nothing is added at its end tag.
                            if (PrivateCallbuttonAddOnsItems)
                            {
                                privateCallButtonPrivateAddOnsItems = new PrivateCallbuttonAddOnsItems();
                            }
                        }
                        else
                        {
                            // Field tags apply only while a record is open, which here means
                            // inside an Items element that is itself inside the root.
                            if (privateCallButtonPrivateAddOnsItems != null)
                                {
                                    if (name.equals("CustomID"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setCustomId(xmlParser.nextText());
                                    }
                                    else
                                    if (name.equals("ProfileID"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setProfileId(xmlParser.nextText());
                                    }
                                    else if (name.equals("UserID"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setUserId(xmlParser.nextText());
                                    }
                                    else if (name.equals("Title"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setTitle(xmlParser.nextText());
                                    }
                                    else if (name.equals("MobileNumber"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setMobileNumber(xmlParser.nextText());

                                    }
                                    else if (name.equals("ThumbUrl"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setThumbUrl(xmlParser.nextText());
                                    }
                                    else if (name.equals("EmailDescription"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setEmailDescription(xmlParser.nextText());

                                    }
                                    else if (name.equals("IsGPSInformation"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsGpsInformation((xmlParser.nextText()));

                                    }
                                    else if (name.equals("IsAllPhoneInformation"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsAllPhoneInformation(xmlParser.nextText());

                                    }
                                    else if (name.equals("UserModuleID"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setUserModuleId(xmlParser.nextText());
                                    }
                                    else if (name.equals("ItemPublishedMessage"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setItemPublishedMessage(xmlParser.nextText());
                                    }
                                    else if (name.equals("ModifyDate"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setModifyDate(xmlParser.nextText());
                                    }
                                    else if (name.equals("ItemStatus"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setItemStatus(xmlParser.nextText());
                                    }
                                    else if (name.equals("ItemOrderNumber"))
                                    {
                                        try
                                        {
                                            // Same rule as the other overload: empty or unparsable
                                            // text gives 0, and the failure stays within this
                                            // field.
                                            String strItemOrderNumber = xmlParser.nextText();
                                            if ("".equals(strItemOrderNumber))
                                            {
                                                privateCallButtonPrivateAddOnsItems.setItemOrderNumber(0);
                                            }
                                            else
                                            {
                                                privateCallButtonPrivateAddOnsItems.setItemOrderNumber(Integer.parseInt(strItemOrderNumber));
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            privateCallButtonPrivateAddOnsItems.setItemOrderNumber(0);
                                        }
                                    }
                                    else if (name.equals("IsIntiatesPhoneCall"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsIntiatesPhoneCall(xmlParser.nextText());
                                    }
                                    else if (name.equals("IsCustomPredefinedMessage"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsCustomPredefinedMessage(xmlParser.nextText());
                                    }
                                    else if (name.equals("IsUploadImage"))
                                    {
                                        privateCallButtonPrivateAddOnsItems.setIsUploadImage(xmlParser.nextText());
                                    }

                                }
                            }
                    break;

                    case XmlPullParser.TEXT:
                        break;
                    case XmlPullParser.END_TAG:
                        name = xmlParser.getName();

                        if (name.equalsIgnoreCase("PrivateCallbuttonAddOnsItems"))
                        {
                            // Clearing the flag means any Items after the root end opens no
                            // record. Parsing still continues until END_DOCUMENT.
                            PrivateCallbuttonAddOnsItems = false;
                        }
                        else
                            if (name.equalsIgnoreCase("Items") && privateCallButtonPrivateAddOnsItems != null)
                            {
                                // The list is non-null here because START_DOCUMENT always comes
                                // first on a fresh parser.
                                if (privateAddOnsList != null)
                                {
                                    privateAddOnsList.add(privateCallButtonPrivateAddOnsItems);
                                }
                                // fields outside an <Items> element are ignored
                                privateCallButtonPrivateAddOnsItems = null;
                            }
                            break;
                }
                // Advances the parser; after nextText this steps past the field's end tag.
                event = xmlParser.next();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The list holds every record whose Items end tag was reached inside the root before the
        // document ended or an exception stopped parsing.
        return privateAddOnsList;
    }
}
