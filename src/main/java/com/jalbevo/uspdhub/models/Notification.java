/*
 * Models a push notification and keeps copies of it as Java-serialized ".srl" files in a cache
 * folder. The static collection methods turn a SOAP GetPushNotificationsResult into Notification
 * objects and parse each SentDate into sentDateObj; one variant also stores the server sync time
 * in Preferences for a profile id. The saveObject methods trim a folder and then write one
 * instance per file, and the getObject methods read every file in a folder back into a list. The
 * pid overloads share one layout, PushNotifications/<pid> under the external cache when storage is
 * mounted and the internal cache otherwise, so items saved under a pid are found by the same pid.
 */
package com.jalbevo.uspdhub.models;

import android.content.Context;
import android.os.Environment;

import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Notification implements Serializable {

    /**
     * A fixed version id lets files written earlier still deserialize after compatible field
     * changes; changing it makes readObject fail on existing files, so getObject returns null for
     * their folder.
     */
    private static final long serialVersionUID = 1L;
    String pushNotifyID;
    String pushTypeID;
    String message;
    String sentDate;
    /**
     * Filled only by collection, from SentDate; it stays null when the date does not parse, and it
     * is serialized along with the other fields.
     */
    Date sentDateObj;

    public Date getSentDateObj() {
        return sentDateObj;
    }

    public void setSentDateObj(Date sentDateObj) {
        this.sentDateObj = sentDateObj;
    }

    public String getPushTypeID() {
        return pushTypeID;
    }

    public void setPushTypeID(String pushTypeID) {
        this.pushTypeID = pushTypeID;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    String pushType;
    /**
     * Starts as an empty string for instances that never get a TabName set.
     */
    String tabName = "";

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }


    public String getPushNotifyID() {
        return pushNotifyID;
    }

    public void setPushNotifyID(String pushNotifyID) {
        this.pushNotifyID = pushNotifyID;
    }

    public String getMessage() {
        // Callers get an empty string instead of null, so message can be concatenated or displayed
        // without a null check.
        return message != null ? message : "";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    /**
     * Writes obj into the given folder, which must already exist, after deleteOldFiles has trimmed
     * that folder. Returns false when opening or writing the stream fails, and in that case delete
     * is called on the folder argument itself.
     */
    public boolean saveObject(Notification obj, File suspend_f, Context context) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean succes = true;

        deleteOldFiles(suspend_f);

        try {

            try {
                // file name is derived from the object's hash code
                fos = new FileOutputStream(suspend_f + File.separator + obj.hashCode() + ".srl");

                oos = new ObjectOutputStream(fos);

                oos.writeObject(obj);
            } catch (Exception ex) {
                succes = false;
                ex.printStackTrace();
            }


        } finally {
            try {

                if (oos != null) oos.close();
                if (fos != null) fos.close();
                if (!succes) suspend_f.delete();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return succes;
    }

    /**
     * Performs the same write as the folder overload, but into PushNotifications/<pid> under the
     * cache dir chosen by the storage state. Each level is created with mkdir when missing, so the
     * parent is made before the pid folder.
     */
    public boolean saveObject(Notification obj, String pid, Context context) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean succes = true;
        String sub_Cachedir = "";
        File noti_File = null;
        File obj_file = null;
        // getObject(Context, String, Context) applies the same mounted-storage test, so the saving
        // and reading sides resolve the same path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sub_Cachedir = context.getExternalCacheDir().getAbsolutePath() + "/" + "PushNotifications/";
        } else {
            sub_Cachedir = context.getCacheDir().getAbsolutePath() + "/" + "PushNotifications/";
        }

        noti_File = new File(sub_Cachedir);
        if (!noti_File.exists()) {
            noti_File.mkdir();
        }

        sub_Cachedir = noti_File.getAbsolutePath();

        // Example: pid "42" gives <cache>/PushNotifications/42, so each pid has its own folder.
        obj_file = new File(sub_Cachedir + "/" + pid + "/");
        if (!obj_file.exists()) {
            obj_file.mkdir();
        }


        deleteOldFiles(obj_file);

        try {

            try {
                // file name is derived from the object's hash code
                fos = new FileOutputStream(obj_file + File.separator + obj.hashCode() + ".srl");

                oos = new ObjectOutputStream(fos);

                oos.writeObject(obj);
            } catch (Exception ex) {
                succes = false;
                ex.printStackTrace();
            }


        } finally {
            try {

                if (oos != null) oos.close();
                if (fos != null) fos.close();
                // On failure, delete is called on the pid folder rather than on the file being
                // written.
                if (!succes) obj_file.delete();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return succes;
    }

    // Removes the first listed file once the folder holds more than 50 files
    private void deleteOldFiles(File suspend_f) {
        try {
            if (suspend_f.exists()) {
                File[] listOfFiles = suspend_f.listFiles();
                // Only one file is removed per call. A folder holding 51 files drops to 50 and
                // returns to 51 after the save that follows. A missing folder is skipped, and a
                // null listing throws an exception that is only logged.
                if (listOfFiles.length > 50)
                    listOfFiles[0].delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deserializes every file in suspend_f into a new list, walking the listing from last to
     * first. Returns null when the folder is missing, when listing it throws, or when any single
     * file cannot be read or cast, so one unreadable file hides all the others. An existing empty
     * folder yields an empty list.
     */
    public ArrayList<Notification> getObject(Context c, File suspend_f) {

        FileInputStream fis = null;
        ObjectInputStream is = null;
        ArrayList<Notification> list = null;
        if (suspend_f.exists()) {
            list = new ArrayList<>();

            try {
                File[] list_Files = suspend_f.listFiles();

                for (int i = list_Files.length - 1; i >= 0; i--) {
                    try {
                        fis = new FileInputStream(list_Files[i]);
                        is = new ObjectInputStream(fis);
                        list.add((Notification) is.readObject());
                        // Closing the ObjectInputStream also closes its FileInputStream. The
                        // finally block repeats the close for the last pair opened, which covers a
                        // file whose read threw before this line.
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        list = null;
                        break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (list != null) list.clear();
                list = null;
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (is != null) is.close();
                } catch (Exception ex) {
                }
            }
        }

        return list;
    }

    /**
     * Reads back what saveObject(Notification, String, Context) wrote for pid, resolving the
     * folder the same way. It creates PushNotifications when missing but not the pid folder, and
     * with no pid folder the result is null. Loading and failure rules match the folder overload.
     */
    public ArrayList<Notification> getObject(Context c, String pid, Context context) {
        FileInputStream fis = null;
        ObjectInputStream is = null;
        ArrayList<Notification> list = null;
        String sub_Cachedir = "";
        File noti_File = null;
        File obj_file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sub_Cachedir = context.getExternalCacheDir().getAbsolutePath() + "/" + "PushNotifications/";
        } else {
            sub_Cachedir = context.getCacheDir().getAbsolutePath() + "/" + "PushNotifications/";
        }

        noti_File = new File(sub_Cachedir);
        if (!noti_File.exists()) {
            noti_File.mkdir();
        }

        sub_Cachedir = noti_File.getAbsolutePath();

        obj_file = new File(sub_Cachedir + "/" + pid + "/");
        if (obj_file.exists()) {
            list = new ArrayList<>();

            try {
                File[] list_Files = obj_file.listFiles();

                for (int i = list_Files.length - 1; i >= 0; i--) {
                    try {
                        fis = new FileInputStream(list_Files[i]);
                        is = new ObjectInputStream(fis);
                        list.add((Notification) is.readObject());
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        list = null;
                        break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                if (list != null) list.clear();
                list = null;
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (is != null) is.close();
                } catch (Exception ex) {
                }
            }
        }

        return list;
    }

    /**
     * Builds one notification per child of GetPushNotificationsResult/Notifications, copying six
     * attributes. Returns null when the result property is absent or has no children. If a cast or
     * attribute lookup throws midway, the items built so far are returned.
     */
    public static List<Notification> collection(SoapObject soapObject, Context context) {

        List<Notification> list = null;

        try {
            Notification notif = null;
            if (soapObject.hasProperty("GetPushNotificationsResult")) {
                SoapObject soapObjectChild1 = (SoapObject) soapObject.getProperty("GetPushNotificationsResult");
                SoapObject notificationSoapObject = (SoapObject) soapObjectChild1.getProperty("Notifications");
                if (notificationSoapObject.getPropertyCount() > 0)
                    list = new ArrayList<Notification>();
                for (int i = 0; i < notificationSoapObject.getPropertyCount(); i++) {
                    notif = new Notification();
                    SoapObject soapObjChild = (SoapObject) notificationSoapObject.getProperty(i);
                    notif.setPushNotifyID((String) soapObjChild.getAttribute("PushNotifyID"));
                    notif.setPushTypeID((String) soapObjChild.getAttribute("PushTypeID"));
                    notif.setMessage((String) soapObjChild.getAttribute("Message"));
                    notif.setSentDate((String) soapObjChild.getAttribute("SentDate"));
                    notif.setPushType((String) soapObjChild.getAttribute("PushType"));
                    notif.setTabName((String) soapObjChild.getAttribute("TabName"));
                    try {
                        // A SentDate that Utils.eventDateFormat cannot parse is only logged, and
                        // the notification is still added with sentDateObj left null.
                        Date sDate = Utils.eventDateFormat.parse(notif.getSentDate());
                        notif.setSentDateObj(sDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    list.add(notif);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Parses the same way as collection(SoapObject, Context), and also reads ServerSyncDateTime
     * from the Notifications element and stores it under pid with the key "NotificationsTab". If
     * reading that attribute throws, no items are parsed and null is returned.
     */
    public static List<Notification> collection(SoapObject soapObject, String pid, Context context) {

        List<Notification> list = null;

        try {
            Notification notif = null;
            if (soapObject.hasProperty("GetPushNotificationsResult")) {
                SoapObject soapObjectChild1 = (SoapObject) soapObject.getProperty("GetPushNotificationsResult");
                SoapObject notificationSoapObject = (SoapObject) soapObjectChild1.getProperty("Notifications");
                String serverSyncDateTime = (String) notificationSoapObject.getAttribute("ServerSyncDateTime");
                if (notificationSoapObject.getPropertyCount() > 0)
                    list = new ArrayList<Notification>();
                for (int i = 0; i < notificationSoapObject.getPropertyCount(); i++) {
                    notif = new Notification();
                    SoapObject soapObjChild = (SoapObject) notificationSoapObject.getProperty(i);
                    notif.setPushNotifyID((String) soapObjChild.getAttribute("PushNotifyID"));
                    notif.setPushTypeID((String) soapObjChild.getAttribute("PushTypeID"));
                    notif.setMessage((String) soapObjChild.getAttribute("Message"));
                    notif.setSentDate((String) soapObjChild.getAttribute("SentDate"));
                    notif.setPushType((String) soapObjChild.getAttribute("PushType"));
                    notif.setTabName((String) soapObjChild.getAttribute("TabName"));
                    try {
                        Date sDate = Utils.eventDateFormat.parse(notif.getSentDate());
                        notif.setSentDateObj(sDate);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    list.add(notif);
                }
                // The sync time is saved only after every item is read, so a failure skips it; it
                // is still recorded when the response holds no notifications.
                Preferences.add(pid, "NotificationsTab", serverSyncDateTime, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }

}
