/*
 * Turns an XML string into a list of item objects, each holding the text of its child elements as
 * plain strings. Both static collection methods read the XML with an Android pull parser in one
 * pass. They create an object at each Items start tag, fill it from the text of the recognised
 * child elements, and append it to the list at the matching Items end tag. The four-argument
 * overload also reads the ServerSyncDateTime attribute of the PSCAddonsItems root and writes it,
 * with a first-sync flag, to Preferences when the root closes. The one-argument overload has no
 * side effects and keeps only Items that lie inside the root.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PrivateSmartConnect {

    /**
     * All of these hold the element text exactly as read, including the flag-like values, which
     * are never turned into booleans. Only itemStatus starts as an empty string; every other field
     * here starts as null until its setter runs.
     */
    private String customId, profileId, userId, title, mobileNumber, thumbUrl, emailDescription, isGpsInformation, isAllPhoneInformation, userModuleId,
            itemPublishedMessage, modifyDate, IsAnonymous, IsUploadImage, IsCustomPredefinedMessage, IsIntiatesPhoneCall, itemStatus = "", lastScannedDate,
            proximityRadius, isLocationProximityOn, isMessageMandatory, radiusType, qRCodeGPSDetails;
    private String isVisible, isClickable;
    /**
     * Stays 0 unless an ItemOrderNumber element holds a valid integer, because both parsers store
     * 0 for empty or unparsable text.
     */
    private int itemOrderNumber;
    private String AppUserAnonymousType;

    public String getIsClickable() {
        return isClickable;
    }

    public void setIsClickable(String isClickable) {
        this.isClickable = isClickable;
    }

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * Neither parser sets this field, so on parsed items the null fallback applies and callers get
     * an empty string instead of null.
     */
    public String getLastScannedDate() {
        return lastScannedDate != null ? lastScannedDate : "";
    }

    public void setLastScannedDate(String lastScannedDate) {
        this.lastScannedDate = lastScannedDate;
    }

    public String getProximityRadius() {
        return proximityRadius;
    }

    public void setProximityRadius(String proximityRadius) {
        this.proximityRadius = proximityRadius;
    }

    public String getIsLocationProximityOn() {
        return isLocationProximityOn;
    }

    public void setIsLocationProximityOn(String isLocationProximityOn) {
        this.isLocationProximityOn = isLocationProximityOn;
    }

    public String getIsMessageMandatory() {
        return isMessageMandatory;
    }

    public void setIsMessageMandatory(String isMessageMandatory) {
        this.isMessageMandatory = isMessageMandatory;
    }

    public String getRadiusType() {
        return radiusType;
    }

    public void setRadiusType(String radiusType) {
        this.radiusType = radiusType;
    }

    public String getqRCodeGPSDetails() {
        return qRCodeGPSDetails;
    }

    public void setqRCodeGPSDetails(String qRCodeGPSDetails) {
        this.qRCodeGPSDetails = qRCodeGPSDetails;
    }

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

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    /**
     * Trims surrounding whitespace on every read while storing the raw value, so " 42 " is kept as
     * set but returned as "42". setProfileId must have received a non-null value first, or trim()
     * throws NullPointerException.
     */
    public String getProfileId() {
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
        this.thumbUrl = thumburl;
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
        return itemPublishedMessage;
    }

    public void setItemPublishedMessage(String itemPublishedMessage) {
        this.itemPublishedMessage = itemPublishedMessage;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    /**
     * Normalises slashes to dashes when the value is stored, so "a/b/c" is kept as "a-b-c". A null
     * argument throws NullPointerException from replaceAll; inside the parsers that exception ends
     * parsing early.
     */
    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate.replaceAll("/", "-");
    }

    /**
     * Parses the response and, as a side effect, saves the sync time and a first-sync flag for the
     * given profile and tab. The context is used only for those Preferences writes. Returns the
     * collected list, or null if no PSCAddonsItems start tag was reached.
     */
    public static List<PrivateSmartConnect> collection(Object response, String profileId, String TabId, Context context) {
        XmlPullParser parser;
        List<PrivateSmartConnect> items = null;
        PrivateSmartConnect item = null;
        String lastSyncDateTime = null;
        try {
            // A response that is not a String fails this cast; the outer catch handles it and the
            // method returns null without touching Preferences.
            String xml = (String) response;
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Start tags are matched case-sensitively here, while the END_TAG case
                        // below compares names ignoring case.
                        if (name.equals("PSCAddonsItems")) {
                            // Remember the server sync time; it is saved when the root closes
                            lastSyncDateTime = parser.getAttributeValue(null, "ServerSyncDateTime");
                            // Each root start tag makes a new list, so items gathered under an
                            // earlier root in the same document would be dropped from the result.
                            items = new ArrayList<>();
                        } else if (name.equals("Items")) {
                            // A new Items start replaces any open item that has not yet reached
                            // its end tag; that earlier item is never added.
                            item = new PrivateSmartConnect();
                        } else if (item != null) {
                            if (name.equals("CustomID")) {
                                // nextText returns the element's text and leaves the parser on
                                // that element's end tag. The following parser.next() moves past
                                // it, so the END_TAG case never sees child closings. An element
                                // with nested child tags makes nextText throw, and the outer catch
                                // stops the whole parse.
                                item.setCustomId(parser.nextText());
                            } else if (name.equals("ProfileID")) {
                                item.setProfileId(parser.nextText());
                            } else if (name.equals("UserID")) {
                                item.setUserId(parser.nextText());
                            } else if (name.equals("Title")) {
                                item.setTitle(parser.nextText());
                            } else if (name.equals("MobileNumber")) {
                                item.setMobileNumber(parser.nextText());
                            } else if (name.equals("ThumbUrl")) {
                                item.setThumbUrl(parser.nextText());
                            } else if (name.equals("EmailDescription")) {
                                item.setEmailDescription(parser.nextText());
                            } else if (name.equals("IsGPSInformation")) {
                                item.setIsGpsInformation(parser.nextText());
                            } else if (name.equals("IsAllPhoneInformation")) {
                                item.setIsAllPhoneInformation(parser.nextText());
                            } else if (name.equals("UserModuleID")) {
                                item.setUserModuleId(parser.nextText());
                            } else if (name.equals("ItemPublishedMessage")) {
                                item.setItemPublishedMessage(parser.nextText());
                            } else if (name.equals("ModifyDate")) {
                                item.setModifyDate(parser.nextText());
                            } else if (name.equals("ItemStatus")) {
                                item.setItemStatus(parser.nextText());
                            } else if (name.equals("ItemOrderNumber")) {
                                // The inner catch keeps one bad value from ending the parse. "12"
                                // stores 12, while "" or "abc" store 0, and reading continues with
                                // the next tag.
                                try {
                                    String order = parser.nextText();
                                    // Only an exactly empty string takes this branch. Text with
                                    // spaces such as " 7" reaches parseInt, fails, and also ends
                                    // up as 0 through the catch.
                                    if ("".equals(order)) {
                                        item.setItemOrderNumber(0);
                                    } else {
                                        item.setItemOrderNumber(Integer.parseInt(order));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    item.setItemOrderNumber(0);
                                }
                            } else if (name.equals("IsIntiatesPhoneCall")) {
                                item.setIsIntiatesPhoneCall(parser.nextText());
                            } else if (name.equals("IsCustomPredefinedMessage")) {
                                item.setIsCustomPredefinedMessage(parser.nextText());
                            } else if (name.equals("IsAnonymous")) {
                                item.setIsAnonymous(parser.nextText());
                            } else if (name.equals("IsUploadImage")) {
                                item.setIsUploadImage(parser.nextText());
                            } else if (name.equals("AppUserAnonymousType")) {
                                item.setAppUserAnonymousType(parser.nextText());
                            } else if (name.equals("ProximityRadius")) {
                                item.setProximityRadius(parser.nextText());
                            } else if (name.equals("RadiusType")) {
                                item.setRadiusType(parser.nextText());
                            } else if (name.equals("QRCodeGPSDetails")) {
                                item.setqRCodeGPSDetails(parser.nextText());
                            } else if (name.equals("IsMessageMandatory")) {
                                item.setIsMessageMandatory(parser.nextText());
                            } else if (name.equals("IsLocationProximityOn")) {
                                item.setIsLocationProximityOn(parser.nextText());
                            } else if (name.equals("IsVisible")) {
                                item.setIsVisible(parser.nextText());
                            } else if (name.equals("IsClickable")) {
                                item.setIsClickable(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Closing the root saves the sync time and marks this profile tab as
                        // synced; the list was already built while the items closed.
                        if (name.equalsIgnoreCase("PSCAddonsItems")) {
                            // lastSyncDateTime is whatever the root's ServerSyncDateTime attribute
                            // held; getAttributeValue returns null when the attribute is absent,
                            // and that null is passed through. Both writes happen only when the
                            // root's end tag is reached, so a parse that throws earlier leaves
                            // these preferences unchanged.
                            Preferences.add(profileId, TabId, lastSyncDateTime, context);
                            Preferences.addIsFirstSyncProfile(profileId, TabId, "false", context);
                            // This break only leaves the switch; the loop still calls
                            // parser.next() and runs on until END_DOCUMENT.
                            break;
                        } else if (name.equalsIgnoreCase("Items") && item != null) {
                            // items is still null when an Items element appears before any root
                            // start tag. Such an item is dropped here, where the second overload
                            // never creates it at all.
                            if (items != null) {
                                items.add(item);
                            }
                            // Clearing the current item makes child tags that appear between Items
                            // elements be ignored instead of overwriting the last added item.
                            item = null;
                        }
                        break;
                }
                // Any exception from advancing the parser, such as malformed XML, goes to the
                // outer catch.
                event = parser.next();
            }
        } catch (Exception e) {
            // An exception stops parsing, but items already appended stay in the returned list. A
            // failure partway through yields a partial list rather than an error.
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Applies the same field mapping as the four-argument overload but writes nothing to
     * Preferences. It accepts Items elements only between the root's start and end tags, tracked
     * by isPSCRootAvailable. Returns null when no root start tag is found or when the parse fails
     * before one.
     */
    public static List<PrivateSmartConnect> collection(Object response) {
        boolean isPSCRootAvailable = false;
        XmlPullParser parser;
        List<PrivateSmartConnect> items = null;
        PrivateSmartConnect item = null;
        try {
            String xml = (String) response;
            parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equals("PSCAddonsItems")) {
                            // The flag and the new list are set together, so whenever an item can
                            // be created below, items is already non-null.
                            isPSCRootAvailable = true;
                            items = new ArrayList<PrivateSmartConnect>();
                        } else if (name.equals("Items")) {
                            // An Items element outside the root leaves item null, so its child
                            // elements are skipped and nothing is added when it closes.
                            if (isPSCRootAvailable) {
                                item = new PrivateSmartConnect();
                            }
                        } else if (item != null) {
                            if (name.equals("CustomID")) {
                                item.setCustomId(parser.nextText());
                            } else if (name.equals("ProfileID")) {
                                item.setProfileId(parser.nextText());
                            } else if (name.equals("UserID")) {
                                item.setUserId(parser.nextText());
                            } else if (name.equals("Title")) {
                                item.setTitle(parser.nextText());
                            } else if (name.equals("MobileNumber")) {
                                item.setMobileNumber(parser.nextText());
                            } else if (name.equals("ThumbUrl")) {
                                item.setThumbUrl(parser.nextText());
                            } else if (name.equals("EmailDescription")) {
                                item.setEmailDescription(parser.nextText());
                            } else if (name.equals("IsGPSInformation")) {
                                item.setIsGpsInformation(parser.nextText());
                            } else if (name.equals("IsAllPhoneInformation")) {
                                item.setIsAllPhoneInformation(parser.nextText());
                            } else if (name.equals("UserModuleID")) {
                                item.setUserModuleId(parser.nextText());
                            } else if (name.equals("ItemPublishedMessage")) {
                                item.setItemPublishedMessage(parser.nextText());
                            } else if (name.equals("ModifyDate")) {
                                item.setModifyDate(parser.nextText());
                            } else if (name.equals("ItemStatus")) {
                                item.setItemStatus(parser.nextText());
                            } else if (name.equals("ItemOrderNumber")) {
                                try {
                                    String order = parser.nextText();
                                    if ("".equals(order)) {
                                        item.setItemOrderNumber(0);
                                    } else {
                                        item.setItemOrderNumber(Integer.parseInt(order));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    item.setItemOrderNumber(0);
                                }
                            } else if (name.equals("IsIntiatesPhoneCall")) {
                                item.setIsIntiatesPhoneCall(parser.nextText());
                            } else if (name.equals("IsCustomPredefinedMessage")) {
                                item.setIsCustomPredefinedMessage(parser.nextText());
                            } else if (name.equals("IsAnonymous")) {
                                item.setIsAnonymous(parser.nextText());
                            } else if (name.equals("IsUploadImage")) {
                                item.setIsUploadImage(parser.nextText());
                            } else if (name.equals("AppUserAnonymousType")) {
                                item.setAppUserAnonymousType(parser.nextText());
                            } else if (name.equals("ProximityRadius")) {
                                item.setProximityRadius(parser.nextText());
                            } else if (name.equals("RadiusType")) {
                                item.setRadiusType(parser.nextText());
                            } else if (name.equals("QRCodeGPSDetails")) {
                                item.setqRCodeGPSDetails(parser.nextText());
                            } else if (name.equals("IsMessageMandatory")) {
                                item.setIsMessageMandatory(parser.nextText());
                            } else if (name.equals("IsLocationProximityOn")) {
                                item.setIsLocationProximityOn(parser.nextText());
                            } else if (name.equals("IsVisible")) {
                                item.setIsVisible(parser.nextText());
                            } else if (name.equals("IsClickable")) {
                                item.setIsClickable(parser.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("PSCAddonsItems")) {
                            // Clearing the flag makes any later Items elements be ignored, while
                            // items collected under this root stay in the list.
                            isPSCRootAvailable = false;
                        } else if (name.equalsIgnoreCase("Items") && item != null) {
                            // No null check is needed here, because item is non-null only if it
                            // was created while the flag was set, which is after the list was
                            // made.
                            items.add(item);
                            item = null;
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // As in the other overload, a failure after some items closed returns them as a
            // partial list.
            e.printStackTrace();
        }

        // The list is null if the document never opened PSCAddonsItems. It is empty if the root
        // held no complete Items elements.
        return items;
    }
}
