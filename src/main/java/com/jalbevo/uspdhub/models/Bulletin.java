/*
 * Holds one bulletin item and parses Bulletins XML strings into lists of them with two pull
 * parsers. In both parsers a Bulletin start tag creates a new object, known child elements are
 * read with nextText into the matching field, and the Bulletin end tag adds the object to the
 * list. The four-argument parser also saves the server sync time and a first-sync flag through
 * Preferences, keyed by id and tabId, and rewrites one category name. The one-argument parser does
 * neither and builds the list in reverse document order. Both catch and print any exception,
 * returning null if it came before START_DOCUMENT and the partial list otherwise.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.Preferences;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Bulletin {

    public String id;
    public String title;
    public String publishDate;
    public String isAlternatePhone;
    public String isContactUs;
    public String url;
    public String catName;
    public String profileID;
    /**
     * Set to 0 when ItemOrderNumber is not a valid integer, so 0 cannot be told apart from a real
     * order number of zero.
     */
    public int bulletinOrderNumber;
    public String itemStatus;
    public String isVisible;
    public String createDate;
    public String modifyDate;
    public String bulletinHTML;
    public String ItemPublishedMessage;
    /**
     * Starts as an empty string instead of null, so a bulletin without a ThumbUrl element still
     * returns "" from getThumbUrl.
     */
    public String thumbUrl = "";

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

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

    public String getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(String isVisible) {
        this.isVisible = isVisible;
    }

    public String getBulletinHTML() {
        return bulletinHTML;
    }

    public void setBulletinHTML(String bulletinHTML) {
        this.bulletinHTML = bulletinHTML;
    }

    public String getProfileID() {
        return profileID;
    }

    public void setProfileID(String profileID) {
        this.profileID = profileID;
    }

    public int getBulletinOrderNumber() {
        return bulletinOrderNumber;
    }

    public void setBulletinOrderNumber(int bulletinOrderNumber) {
        this.bulletinOrderNumber = bulletinOrderNumber;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(String itemStatus) {
        this.itemStatus = itemStatus;
    }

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

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getIsAlternatePhone() {
        return isAlternatePhone;
    }

    public void setIsAlternatePhone(String isAlternatePhone) {
        this.isAlternatePhone = isAlternatePhone;
    }

    public String getIsContactUs() {
        return isContactUs;
    }

    public void setIsContactUs(String isContactUs) {
        this.isContactUs = isContactUs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catData) {
        this.catName = catData;
    }

    /**
     * The pattern uses hh with the a marker, so it reads 12-hour times: "03:04:05 PM" means hour
     * 15.
     */
    static DateFormat readFormat = new SimpleDateFormat( "MM/dd/yyyy hh:mm:ss a");
    /**
     * The pattern uses HH, so the same time is written in 24-hour form as 15:04:05 with no AM/PM
     * marker.
     */
    static DateFormat writeFormat = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss");

    /**
     * Parses the XML in the object, which must be a String, and keeps bulletins in document order.
     * The id and tabId only key the Preferences entries written when the closing Bulletins tag is
     * reached; mContext is passed through to those calls.
     */
    public static List<Bulletin> collection(Object object, String id, String tabId, Context mContext){
        List<Bulletin> bulletins = null;
        Bulletin bulletin = null;
        String categoryData = null;
        String serverDateTime = null;
        try{
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader ((String)object ));

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){
                String name=null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        bulletins = new ArrayList<Bulletin>();
                        break;

                    case XmlPullParser.START_TAG:
                        // Every field branch below reads with nextText, which leaves the parser on
                        // that element's END_TAG, and the next() at the end of the loop moves past
                        // it. The END_TAG case therefore only sees Bulletin, Bulletins and tags
                        // the parser skipped over.
                        name=xpp.getName();
                        if(name.equals("Bulletins")){
                            serverDateTime = xpp.getAttributeValue(null, "ServerSyncDateTime");
                            // The sync time is read here but saved only when the Bulletins end
                            // tag is reached, so a parse failure leaves the old sync time stored.
                        } else if (name.equals("Bulletin")){
                            bulletin = new Bulletin();
                        } else if(bulletin!=null){
                            if(name.equals("BulletinID")){
                                bulletin.setId(xpp.nextText());
                            } else if (name.equals("Title")){
                                bulletin.setTitle(xpp.nextText());
                            } else if (name.equals("PublishDate")){
                                bulletin.setPublishDate(xpp.nextText());
                            } else if (name.equals("IsAlternatePhone")){
                                bulletin.setIsAlternatePhone(xpp.nextText());
                            } else if (name.equals("IsContactUs")) {
                                bulletin.setIsContactUs(xpp.nextText());
                            } else if (name.equals("BulletinURL")){
                                bulletin.setUrl(xpp.nextText());
                            } else if (name.equals("CateName")){
                                categoryData=xpp.nextText();
                                // A category that trims and lowercases to "chief s message" is
                                // replaced by a name holding the literal entity text &apos;, which
                                // is not decoded here.
                                if((categoryData.trim().toLowerCase()).equalsIgnoreCase("chief s message")){
                                    categoryData = "Chief&apos;s Message";
                                }
                                bulletin.setCatName(categoryData);
                            } else if (name.equals("ProfileID")){
                                bulletin.setProfileID(xpp.nextText());
                            } else if (name.equals("ItemOrderNumber")){
                                try{
                                    // nextText throws if the element holds child elements; that
                                    // exception is not a NumberFormatException, so it skips this
                                    // handler and ends the whole parse.
                                    bulletin.setBulletinOrderNumber(Integer.parseInt(xpp.nextText()));
                                } catch(NumberFormatException ne){
                                    ne.printStackTrace();
                                    // Non-numeric text, such as an empty element, gives "" to
                                    // parseInt, which throws; the order number then becomes 0.
                                    bulletin.setBulletinOrderNumber(0);
                                }
                            } else if (name.equals("ItemStatus")){
                                bulletin.setItemStatus(xpp.nextText());
                            } else if (name.equals("BulletinHTML")){
                                bulletin.setBulletinHTML(xpp.nextText());
                            } else if (name.equals("IsVisible")){
                                bulletin.setIsVisible(xpp.nextText());
                            } else if (name.equals("CreatedDate")){
                                bulletin.setCreateDate(xpp.nextText());
                            } else if (name.equals("ModifyDate")){
                                String modifyDate = xpp.nextText();
                                bulletin.setModifyDate(modifyDate);
                            } else if (name.equals("ItemPublishedMessage")){
                                bulletin.setItemPublishedMessage(xpp.nextText());
                            } else if(name.equalsIgnoreCase("ThumbUrl"))
                                bulletin.setThumbUrl(xpp.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name=xpp.getName();
                        if(name.equalsIgnoreCase("Bulletins")){
                            // serverDateTime is null if the Bulletins element had no
                            // ServerSyncDateTime attribute; that null is passed through to
                            // Preferences as it is.
                            Preferences.add(id, tabId,serverDateTime,mContext);
                            // The flag is stored as the string "false", not a boolean, and only
                            // after a successful pass through the whole Bulletins element.
                            Preferences.addIsFirstSyncProfile(id,tabId,"false",mContext);
                        } else if (name.equalsIgnoreCase("Bulletin") && bulletin!=null){
                            // Appended at the end, so the list follows document order; bulletin is
                            // cleared so field tags after this end tag are not applied to it.
                            bulletins.add(bulletin);
                            bulletin = null;
                        }
                        break;

                }
                eventType = xpp.next();

            }

        }catch(Exception e ){
            e.printStackTrace();

        }
        return bulletins;
    }
    /**
     * Same field mapping as the four-argument parser, but it writes nothing to Preferences and
     * stores CateName exactly as received.
     */
    public static List<Bulletin> collection(Object object){
        List<Bulletin> bulletins = null;
        Bulletin bulletin = null;
        String categoryData = null;
        try{
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new StringReader ((String)object ));

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){
                String name=null;
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        bulletins = new ArrayList<Bulletin>();
                        break;

                    case XmlPullParser.START_TAG:
                        name=xpp.getName();
                        if(name.equals("Bulletins")){
                        } else if (name.equals("Bulletin")){
                            bulletin = new Bulletin();
                        } else if(bulletin!=null){
                            if(name.equals("BulletinID")){
                                bulletin.setId(xpp.nextText());
                            } else if (name.equals("Title")){
                                bulletin.setTitle(xpp.nextText());
                            } else if (name.equals("PublishDate")){
                                bulletin.setPublishDate(xpp.nextText());
                            } else if (name.equals("IsAlternatePhone")){
                                bulletin.setIsAlternatePhone(xpp.nextText());
                            } else if (name.equals("IsContactUs")) {
                                bulletin.setIsContactUs(xpp.nextText());
                            } else if (name.equals("BulletinURL")){
                                bulletin.setUrl(xpp.nextText());
                            } else if (name.equals("CateName")){
                                categoryData=xpp.nextText();
                                // The category name is not rewritten here, so "chief s message" is
                                // kept as the server sent it.
                                bulletin.setCatName(categoryData);
                            } else if (name.equals("ProfileID")){
                                bulletin.setProfileID(xpp.nextText());
                            } else if (name.equals("ItemOrderNumber")){
                                try{
                                    // The text is read before parsing so that
                                    // NumberFormatException from a non-numeric value sets the
                                    // order number to 0 below.
                                    String abc = xpp.nextText();
                                    bulletin.setBulletinOrderNumber(Integer.parseInt(abc));
                                } catch(NumberFormatException ne){
                                    ne.printStackTrace();
                                    bulletin.setBulletinOrderNumber(0);
                                }
                            } else if (name.equals("ItemStatus")){
                                bulletin.setItemStatus(xpp.nextText());
                            } else if (name.equals("BulletinHTML")){
                                bulletin.setBulletinHTML(xpp.nextText());
                            } else if (name.equals("IsVisible")){
                                bulletin.setIsVisible(xpp.nextText());
                            } else if (name.equals("CreatedDate")){
                                bulletin.setCreateDate(xpp.nextText());
                            } else if (name.equals("ModifyDate")){
                                String modifyDate = xpp.nextText();
                                bulletin.setModifyDate(modifyDate);
                            } else if (name.equals("ItemPublishedMessage")){
                                bulletin.setItemPublishedMessage(xpp.nextText());
                            } else if(name.equalsIgnoreCase("ThumbUrl"))
                                bulletin.setThumbUrl(xpp.nextText());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name=xpp.getName();
                        if(name.equalsIgnoreCase("Bulletins")){
                        } else if (name.equalsIgnoreCase("Bulletin") && bulletin!=null){
                            // Inserting at the front reverses document order: bulletins A, B, C in
                            // the XML come out as C, B, A.
                            bulletins.add(0,bulletin); //adding to zero position
                            bulletin = null;
                        }
                        break;

                }
                eventType = xpp.next();

            }

        }catch(Exception e ){
            e.printStackTrace();

        }
        return bulletins;
    }

}
