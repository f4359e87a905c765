/*
 * Models an album photo parsed from an Album XML string. It is passed between Android components
 * as a Parcelable and sorted as a Comparator by its numeric photoOrder. Both collection methods
 * walk the XML with a pull parser: the list is created at the Album start tag, a Photo is filled
 * from the attributes of each Photo start tag, and that Photo is added at its end tag. One variant
 * saves the server sync time and the first-sync flag through Preferences, and the other starts an
 * image load for each path through the shared ImageLoader. Parceling writes the fields as one
 * string list, which the Parcel constructor reads back by index.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Xml;

import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class Photo implements Parcelable, Comparator<Photo> {

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String modifyDate;
    public String photoID;
    public String photoNum;
    public String photoOrder;
    public String photoPath;
    public String Caption;
    public String profileId;
    public String itemStatus;

    /**
     * Obtained once when the class loads and shared by every call of collection(Object, Context).
     */
    static ImageLoader imageLoader = ImageLoader.getInstance();

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(String photoNum) {
        this.photoNum = photoNum;
    }

    public String getPhotoOrder() {
        return photoOrder;
    }

    public void setPhotoOrder(String photoOrder) {
        this.photoOrder = photoOrder;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getCaption() {
        return Caption;
    }

    public void setCaption(String caption) {
        Caption = caption;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(String itemStatus) {
        this.itemStatus = itemStatus;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Parses an Album XML string into photos. The list is created at the Album start tag and each
     * Photo is added at its end tag. Returns null if no Album tag appears or parsing fails before
     * it; a failure after it returns the photos read so far, without saving the sync time.
     */
    public static List<Photo> collection(Object object, String pid, String tabId, Context context) {

        List<Photo> list = null;
        String lastSyncTime = null;

        try {
            // The object must be a String; any other type throws ClassCastException here, which is
            // caught below and yields null.
            String xml = (String) object;
            XmlPullParser myXMLParser = Xml.newPullParser();
            myXMLParser.setInput(new StringReader(xml));
            int event = myXMLParser.getEventType();
            Photo photo = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = myXMLParser.getName();
                        if (name.equals("Album")) {
                            list = new ArrayList<Photo>();
                            // getAttributeValue returns null when the attribute is absent, and
                            // that null is what gets stored when Album closes.
                            lastSyncTime = myXMLParser.getAttributeValue(null, "ServerSyncDateTime");

                            // Storing the sync time and clearing the first-sync flag for pid and
                            // tabId happens only when Album closes, after every Photo is read.
                            LogUtils.LOGV("lastSyncTime", "" + lastSyncTime);


                        } else if (name.equals("Photo")) {
                            photo = new Photo();
                            photo.setPhotoID(myXMLParser.getAttributeValue(null, "ID"));
                            photo.setCaption(myXMLParser.getAttributeValue(null, "Caption"));
                            // This empty value is replaced a few lines later by the ItemStatus
                            // attribute, which is null when that attribute is absent.
                            photo.setItemStatus("");
                            photo.setPhotoNum(myXMLParser.getAttributeValue(null, "PNo"));
                            photo.setPhotoOrder(myXMLParser.getAttributeValue(null, "POrder"));
                            photo.setPhotoPath(myXMLParser.getAttributeValue(null, "Path"));
                            photo.setProfileId(myXMLParser.getAttributeValue(null, "ProfileID"));
                            photo.setItemStatus(myXMLParser.getAttributeValue(null, "ItemStatus"));
                            photo.setModifyDate(myXMLParser.getAttributeValue(null, "ModifyDate"));
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = myXMLParser.getName();
                        // Start tags match names case-sensitively while end tags ignore case. For
                        // example, a lowercase <album> start creates no list, yet its end tag
                        // still triggers both Preferences writes.
                        if (name.equalsIgnoreCase("Album")) {
                            Preferences.add(pid, tabId, lastSyncTime, context);
                            Preferences.addIsFirstSyncProfile(pid, tabId, "false", context);
                        } else if (name.equalsIgnoreCase("Photo") && photo != null) {
                            list.add(photo);
                            photo = null;
                        }
                        break;
                }
                event = myXMLParser.next();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }


    /**
     * Parses the same way as the pid variant but makes no Preferences writes. Each Photo's path is
     * handed to the ImageLoader with a listener that ignores the result, so images start loading
     * while the XML is still being read. Returns null when there is no Album start tag or parsing
     * fails early; otherwise it returns the photos added before parsing ended.
     */
    public static List<Photo> collection(Object object, Context context) {
        List<Photo> list = null;

        try {
            String xml = (String) object;
            XmlPullParser myXMLParser = Xml.newPullParser();
            myXMLParser.setInput(new StringReader(xml));
            int event = myXMLParser.getEventType();
            Photo photo = null;
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = myXMLParser.getName();
                        if (name.equals("Album")) {
                            list = new ArrayList<Photo>();

                        } else if (name.equals("Photo")) {
                            photo = new Photo();
                            photo.setPhotoID(myXMLParser.getAttributeValue(null, "ID"));
                            photo.setCaption(myXMLParser.getAttributeValue(null, "Caption"));
                            photo.setItemStatus("");
                            photo.setPhotoNum(myXMLParser.getAttributeValue(null, "PNo"));
                            photo.setPhotoOrder(myXMLParser.getAttributeValue(null, "POrder"));
                            photo.setPhotoPath(myXMLParser.getAttributeValue(null, "Path"));
                            photo.setProfileId(myXMLParser.getAttributeValue(null, "ProfileID"));
                            photo.setItemStatus(myXMLParser.getAttributeValue(null, "ItemStatus"));
                            photo.setModifyDate(myXMLParser.getAttributeValue(null, "ModifyDate"));
                            // Display options come from Utils.configureOptions, and the load
                            // starts at the Photo start tag, even for a photo whose end tag never
                            // arrives.
                            imageLoader.loadImage(photo.getPhotoPath(), Utils.configureOptions(), new SimpleImageLoadingListener());

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = myXMLParser.getName();
                        if (name.equalsIgnoreCase("Album")) {
                        } else if (name.equalsIgnoreCase("Photo") && photo != null) {
                            list.add(photo);
                            photo = null;
                        }
                        break;
                }
                event = myXMLParser.next();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    public static final Parcelable.Creator<Photo> CREATOR =
            new Parcelable.Creator<Photo>() {
                public Photo createFromParcel(Parcel in) {

                    return new Photo(in);
                }

                public Photo[] newArray(int size) {
                    return new Photo[size];
                }
            };

    /**
     * Reads the seven strings by position, in the order writeToParcel wrote them: id, number,
     * order, path, caption, profile id, item status.
     */
    public Photo(Parcel in) {
        List temp = new ArrayList();
        in.readStringList(temp);
        photoID = (String) temp.get(0);
        photoNum = (String) temp.get(1);
        photoOrder = (String) temp.get(2);
        photoPath = (String) temp.get(3);
        Caption = (String) temp.get(4);
        profileId = (String) temp.get(5);
        itemStatus = (String) temp.get(6);

    }

    public Photo() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List mList = new ArrayList();

        mList.add(photoID);
        mList.add(photoNum);
        mList.add(photoOrder);
        mList.add(photoPath);
        mList.add(Caption);
        mList.add(profileId);
        mList.add(itemStatus);

        // Adding or moving a field here needs the same index change in Photo(Parcel), since the
        // list is read back purely by position.
        dest.writeStringList(mList);
    }

    /**
     * Orders photos by photoOrder parsed as a Float, so "10" sorts after "9" instead of before it
     * as in string order; for example, "2.5" against "10" gives a negative result.
     */
    @Override
    public int compare(Photo lhs, Photo rhs) {
        String strlhs, strrhs;
        Float photoOrderlhs = null;

        try {
            strlhs = lhs.getPhotoOrder();
            strrhs = rhs.getPhotoOrder();


            // Prefixing "" turns a null order into the text "null", which Float.valueOf rejects
            // with NumberFormatException. A missing order therefore takes the same fallback as a
            // malformed one instead of throwing NullPointerException.
            photoOrderlhs = Float.valueOf("" + strlhs);
            Float photoOrderrhs = Float.valueOf("" + strrhs);

            return photoOrderlhs.compareTo(photoOrderrhs);
        } catch (NumberFormatException ex) {
            // Only the photo whose order did not parse is rewritten to order "0", and the two are
            // compared again, so the other photo keeps its own order.
            (photoOrderlhs == null ? lhs : rhs).setPhotoOrder("0");
            ex.printStackTrace();
            // The retry ends because "0" always parses. For example, lhs "3" and rhs "x" makes rhs
            // "0", and the second pass compares 3.0 with 0.0 and returns a positive value. When
            // both orders are bad, both become "0" over two retries and the result is 0. Sorting
            // can therefore change the photos being compared.
            return compare(lhs, rhs);
        }


    }


}
