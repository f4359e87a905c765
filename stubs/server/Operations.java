// A small working replacement of the app's server (the real one can't be had here): its operations.
package server;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import server.Records.Match;
import server.Records.Row;

/**
 * Answers each SOAP operation from the records and the request's arguments, and stores what the
 * insert and update operations send. Arguments come by position, in the order the app passes them;
 * they are named here after the manager's parameter names.
 */
final class Operations {

    /** The date format of sync times, event dates and sent dates. */
    static final String DATE_TIME = "MM/dd/yyyy hh:mm:ss aa";

    /** Page size of GetPushNotifications (the app treats 2 or fewer as the last page). */
    private static final int NOTIFICATION_PAGE = 10;

    /** What an operation returns: text for the result element, or literal child elements. */
    static final class Reply {
        final String text;
        final boolean literal;

        Reply(String text, boolean literal) {
            this.text = text;
            this.literal = literal;
        }
    }

    private static final Map<String, String[]> PARAMS = new HashMap<String, String[]>();

    private static void p(String op, String... names) {
        PARAMS.put(op, names);
    }

    static {
        String[] sync = {"pProfileID", "pTabletName", "pDeviceWidth", "pIsFirstSync", "pLastSyncTime", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"};
        String[] module = {"pUserModuleID", "pProfileID", "pIsFirstSync", "pLastSyncTime", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"};
        String[] page = {"pProfileID", "pTabletName", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"};
        String[] content = {"pProfileID", "pLastSyncTime", "pIsFirstSync", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID"};
        String[] details = {"pCustomID", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID", "pLatLong", "pProfileID", "pPushNotifyID", "pStatus"};
        p("GetAppDefaultImages", "pVCode", "pAppID", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID");
        p("GetBrandedAppFavorites", "pAppName", "pIconSize");
        p("GetHelpContent", "pVCode", "pAppID", "pIconSize");
        p("GetApp_MyProfileDetails", "pUniqueID", "pDeviceType", "pAppID", "pDeviceID");
        p("InsertAppDeviceDetails", "pProfileID", "pDeviceID", "pDeviceType", "pBusinessName", "pAppID", "pUniqueID", "pAppVersion");
        p("DeleteAppDeviceDetails", "pDeviceID", "pProfileIDs", "pAppID", "pUniqueID");
        p("InsertAppOpenCount", "pProfileID", "pAppID", "pUniqueID", "pDeviceID", "pDeviceType");
        p("InsertBannerAdsClickCount", "pProfileID", "pAppID", "pUniqueID", "pDeviceID", "pDeviceType", "pBannerAdID");
        p("GetFavoritesProfileDetails", "pProfileID", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID");
        p("GetProfileDetailsByQRCodeUrls", "pQRCodeUrl", "pVCode", "pDeviceID", "pAppID", "pIconSize", "pDeviceType", "pUniqueID", "pAppVersion");
        p("GetSubApps", "pParentProfileID", "pVCode", "pIconSize");
        p("GetSubAppsBySearch", "pSearchText", "pParentProfileID", "pVCode", "pIconSize", "pDeviceType", "pDeviceID", "pUniqueID", "pAppID");
        p("GetSelectedTools", "pProfileID", "pIconSize", "pAppID", "pNewTabs", "pDeviceType", "pDeviceID", "pUniqueID");
        p("GetAboutUsDetails", page);
        p("GetHomeContent", page);
        p("Insert_Update_Invitation", "pStatus", "pDeviceID", "pUniqueID", "pDeviceType", "pInvitationID", "pAppID");
        p("GetInvitationDetailsProfileDetialsByID", "pInvitationID", "pUniqueID", "pDeviceID", "pAppID", "pIconSize", "pDeviceType", "pVCode");
        p("GetButtonTypeByInvitationID", "pInvitationID", "pUniqueID");
        p("OTPGenerate_Mobile", "pMobileNumber", "pName", "pEmailID", "pUniqueID", "pDeviceID", "pAppID", "pProfileIDs", "pInvitationID", "pModuleName");
        p("OTPGenerate_Mobile_Lite", "pMobileNumber", "pUniqueID", "pDeviceID", "pAppID", "pProfileID", "pModuleName");
        p("UpdateAppUserMobileNumber", "pUniqueID", "pDeviceID", "pAppID", "pMobileNumber", "pDeviceType", "pProfileIDs", "pName", "pEmailID", "pInvitationID");
        p("Insert_Update_SMSOptIn_IDs", "pName", "pMobileNumber", "pModuleName", "pProfileIDs", "pDeviceID", "pUniqueID", "pAppID");
        p("ValidateMobileAppPin", "pAppName", "pPin");
        p("GetBulletins", sync);
        p("GetUpdates", sync);
        p("GetEvents", sync);
        p("GetCalendarEvents", plus(sync, "pMonthDate"));
        p("GetListViewEvents", plus(sync, "pMinDate", "pMaxDate"));
        p("GetEventsBySelectedMonth", "pProfileID", "pMonthDate");
        p("GetAllSurveys", "pProfileID", "pDeviceID", "pDeviceType", "pAppID", "pUniqueID");
        p("GetQuestion_Options", "pSID", "pDeviceID", "pDeviceType", "pAppID", "pUniqueID");
        p("InsertSurveyAnswers", "pDeviceID", "pDeviceType", "pAnswerTexts", "pOptionIDs", "pQID", "pAppID", "pSurveyID", "pIsCompleted", "pUniqueID");
        p("GetPhotos", content);
        p("GetWebLinks", content);
        p("GetSMediaLinks", "pProfileID", "pLastSyncTime", "pIsFirstSync");
        p("GetBannerAds", "pProfileID", "pIconSize");
        p("GetCustomModule", plus(module, "pItemID"));
        p("GetPushNotifications", "pDeviceID", "pProfileID", "pAppID", "pUniqueID", "pBeforeDate");
        p("GetPrivateCallbuttonAddons_Items", module);
        p("GetPublicCallbuttonAddons_Items", module);
        p("GetPSCAddons_Items", module);
        p("IsNewDataAvailableInQRConnectModule", "pProfileID", "pAppID", "pLastSyncTime", "pUserModuleID", "pIsFirstSync");
        p("InsertPrivateCallAddons_CallHistory", "pProfileID", "pAppID", "pUniqueID", "pDeviceType", "pLatLong", "pStatus", "pCustomID", "pUserModuleID", "pMessage", "pImageName", "pIsCalling", "pAddress");
        p("InsertPublicCallAddons_CallHistory", "pProfileID", "pAppID", "pUniqueID", "pDeviceType", "pLatLong", "pStatus", "pCustomID", "pUserModuleID", "pMessage", "pPhotoBytes", "pImageName", "pContactName", "pContactEmailID", "pContactMobileNumber", "pIsCalling", "pAddress");
        p("InsertPSCAddons_CallHistory", "pProfileID", "pAppID", "pUniqueID", "pDeviceType", "pLatLong", "pStatus", "pCustomID", "pUserModuleID", "pMessage", "pPhotoBytes", "pImageName", "pIsCalling", "pAddress", "pIsQRCodeScan", "pContactName", "pContactMobileNumber", "pContactEmailID", "pIsApproximateDistance");
        p("CheckingDeviceBlockSenderMode", "pProfileID", "pUniqueID", "pDeviceID", "pAppID", "pDeviceType");
        p("GetPrivateCallbuttonDetails_ByCustomID", Arrays.copyOf(details, 8));
        p("GetPrivateSmartConnectDetails_ByCustomID", details);
        p("SendEmail", "pToEmailID", "pSubject", "pBody", "pUserName", "pMobileNumber", "pEmailID", "pProfileID", "pUserID", "pPhotoBytes", "pSourceType", "pLatitude", "pLongitude", "pAddress", "pIsAnonymous", "pDeviceID", "pDeviceType", "pAppID", "pUniqueID", "pStatus");
        p("UpdateDeviceDetails", "pDeviceID", "pUniqueID", "pProfileID", "pAppID", "pDeviceType", "pAppVersion", "pDeviceUniqueID", "pOSVersion", "pMobileNumber", "pDeviceName", "pModel", "pProduct", "pCellularTechnology", "pIMEI", "pCarrierNetwork", "pSimNetwork");
    }

    private static String[] plus(String[] names, String... more) {
        String[] all = Arrays.copyOf(names, names.length + more.length);
        System.arraycopy(more, 0, all, names.length, more.length);
        return all;
    }

    private final Records db;
    private final SecureRandom random = new SecureRandom();

    Operations(Records db) {
        this.db = db;
    }

    /** Runs one operation; an unknown one throws (the server turns it into a SOAP fault). */
    Reply call(String op, List<String> values) {
        String[] names = PARAMS.get(op);
        if (names == null)
            throw new IllegalArgumentException("Unknown operation: " + op);
        Row a = new Row(op);
        for (int i = 0; i < names.length; i++)
            a.put(names[i], i < values.size() && values.get(i) != null ? values.get(i) : "");
        String pid = a.f("pProfileID").trim();
        switch (op) {
        case "GetAppDefaultImages": {
            StringBuilder xml = new StringBuilder("<AppImages>");
            for (Row r : db.all("app_images"))
                if (scoped(r, a))
                    xml.append(element("List", r));
            Row user = appUser(a.f("pUniqueID"));
            if (user != null)
                xml.append(myProfile(user));
            return text(xml.append("</AppImages>"));
        }
        case "GetBrandedAppFavorites":
            return text(profiles(r -> r.f("_AppName").equalsIgnoreCase(a.f("pAppName").trim()), ""));
        case "GetFavoritesProfileDetails":
            return text(profiles(r -> r.f("PID").equals(pid), ""));
        case "GetProfileDetailsByQRCodeUrls":
            return text(profiles(r -> !r.f("_QRUrl").isEmpty() && r.f("_QRUrl").equalsIgnoreCase(a.f("pQRCodeUrl").trim()) && scoped(r, a), ""));
        case "GetSubApps":
        case "GetSubAppsBySearch": {
            String search = a.f("pSearchText").replace("&amp;", "&").trim().toLowerCase(Locale.US);
            return text(profiles(r -> r.f("ParentProfileID").equals(a.f("pParentProfileID").trim())
                    && r.f("_IsSubApp").equalsIgnoreCase("true") && scoped(r, a)
                    && (r.f("P_BName") + "\n" + r.f("P_PName")).toLowerCase(Locale.US).contains(search), ""));
        }
        case "GetSelectedTools": {
            StringBuilder xml = new StringBuilder("<SubTools ProfileID=\"" + Records.escape(pid) + "\">");
            for (Row r : db.all("tools"))
                if (r.f("ProfileID").equals(pid))
                    xml.append(element("Tab", r));
            return text(xml.append("</SubTools>"));
        }
        case "GetBannerAds": {
            StringBuilder xml = new StringBuilder("<BannerAds><Ads>");
            for (Row r : db.all("banner_ads"))
                if (r.f("ProfileID").equals(pid))
                    xml.append(element("Details", r));
            return text(xml.append("</Ads></BannerAds>"));
        }
        case "GetAboutUsDetails":
        case "GetHomeContent": {
            Row profile = profile(pid);
            return text(profile == null ? "" : profile.f(op.equals("GetHomeContent") ? "_HomeHtml" : "_AboutUsHtml"));
        }
        case "GetHelpContent": {
            StringBuilder xml = new StringBuilder("<HelpContent>");
            for (Row r : db.all("help"))
                if (scoped(r, a))
                    xml.append(children("HelpDetails", r));
            return text(xml.append("</HelpContent>"));
        }
        case "GetApp_MyProfileDetails": {
            Row user = appUser(a.f("pUniqueID"));
            return text(myProfile(user == null ? new Row("AppUser") : user));
        }
        case "InsertAppDeviceDetails": {
            if (profile(pid) == null)
                return text("This profile is not available any more.");
            db.put("devices", stored("Device", a), r -> r.f("ProfileID").equals(pid) && r.f("UniqueID").equals(a.f("pUniqueID")));
            return text("success");
        }
        case "DeleteAppDeviceDetails": {
            Set<String> pids = new HashSet<String>();
            for (String one : a.f("pProfileIDs").split(","))
                pids.add(one.trim());
            db.remove("devices", r -> pids.contains(r.f("ProfileID")) && r.f("UniqueID").equals(a.f("pUniqueID")));
            return text("success");
        }
        case "InsertAppOpenCount":
            db.add("app_opens", stored("AppOpen", a));
            return text("success");
        case "InsertBannerAdsClickCount":
            db.add("banner_clicks", stored("BannerClick", a));
            return text("success");
        case "Insert_Update_Invitation": {
            Row invitation = invitation(a.f("pInvitationID"));
            String invalid = invalidInvitation(invitation);
            if (invalid != null)
                return text(invalid);
            db.put("invitation_responses", stored("InvitationResponse", a),
                    r -> r.f("InvitationID").equals(invitation.f("InvitationID")) && r.f("UniqueID").equals(a.f("pUniqueID")));
            Row profile = profile(invitation.f("ProfileID"));
            if (a.f("pStatus").equalsIgnoreCase("Declined"))
                return text("12####You have declined the invitation.");
            return text("11####You are now registered with " + (profile == null ? "the app" : profile.f("P_BName")) + ".");
        }
        case "GetInvitationDetailsProfileDetialsByID": {
            Row invitation = invitation(a.f("pInvitationID"));
            String invalid = invalidInvitation(invitation);
            String status = invalid != null ? invalid : "11####Valid invitation.";
            String button = "<ButtonDetails InvitationStatus=\"" + Records.escape(status) + "\"/>";
            return text(profiles(r -> invalid == null && r.f("PID").equals(invitation.f("ProfileID")), button));
        }
        case "GetButtonTypeByInvitationID": {
            Row invitation = invitation(a.f("pInvitationID"));
            String type = invitation == null ? "" : invitation.f("ButtonType");
            return new Reply("<ButtonDetails ButtonType=\"" + Records.escape(type) + "\"/>", true);
        }
        case "OTPGenerate_Mobile":
        case "OTPGenerate_Mobile_Lite": {
            if (a.f("pMobileNumber").trim().isEmpty())
                return text("error");
            String otp = String.valueOf(1000 + random.nextInt(9000));
            Row record = stored("Otp", a);
            record.put("OTP", otp);
            db.add("otps", record);
            return text(op.equals("OTPGenerate_Mobile") ? otp : otp + "####Your new passcode has been sent to " + a.f("pMobileNumber") + ".");
        }
        case "UpdateAppUserMobileNumber":
            saveAppUser(a);
            return text("success");
        case "Insert_Update_SMSOptIn_IDs": {
            for (String one : a.f("pProfileIDs").split(",")) {
                String[] pidStatus = one.split(":");
                if (pidStatus[0].trim().isEmpty())
                    continue;
                Row record = stored("SMSOptIn", a);
                record.remove("ProfileIDs");
                record.put("ProfileID", pidStatus[0].trim());
                record.put("Status", pidStatus.length > 1 ? pidStatus[1].trim() : "true");
                db.put("sms_optins", record, r -> r.f("ProfileID").equals(record.f("ProfileID")) && r.f("UniqueID").equals(a.f("pUniqueID")));
            }
            saveAppUser(a);
            return text("success");
        }
        case "ValidateMobileAppPin":
            for (Row r : db.all("app_pins"))
                if (r.f("AppName").equalsIgnoreCase(a.f("pAppName").trim()) && r.f("Pin").equals(a.f("pPin").trim()))
                    return text("success");
            return text("Invalid PIN");
        case "GetBulletins":
            return text(sync("Bulletins", "", "Bulletin", false, changed("bulletins", pid, a, null)));
        case "GetUpdates":
            return text(sync("BUpdates", "", "Update", false, changed("updates", pid, a, null)));
        case "GetEvents":
            return text(sync("BEvents", "", "Event", false, changed("events", pid, a, null)));
        case "GetCalendarEvents": {
            // The app asks for a month when it shows one it holds no events of, so the month's
            // events come whole, with the deletions since the last sync.
            Date[] month = month(a.f("pMonthDate"));
            Date last = date(a.f("pLastSyncTime"));
            List<Row> events = new ArrayList<Row>();
            for (Row r : db.all("events")) {
                if (!r.f("ProfileID").equals(pid) || (month != null && !overlaps(r, month[0], month[1])))
                    continue;
                Date changed = date(r.f("_Changed"));
                if (!deleted(r) || (last != null && changed != null && !changed.before(last)))
                    events.add(r);
            }
            return text(sync("BEvents", "", "Event", false, events));
        }
        case "GetListViewEvents": {
            Date min = date(a.f("pMinDate")), max = date(a.f("pMaxDate"));
            return text(sync("BEvents", "", "Event", false, changed("events", pid, a, r -> min == null || max == null || overlaps(r, min, max))));
        }
        case "GetEventsBySelectedMonth": {
            Date[] month = month(a.f("pMonthDate"));
            List<Row> events = new ArrayList<Row>();
            for (Row r : db.all("events"))
                if (r.f("ProfileID").equals(pid) && !deleted(r) && (month == null || overlaps(r, month[0], month[1])))
                    events.add(r);
            return text(sync("BEvents", "", "Event", false, events));
        }
        case "GetAllSurveys": {
            StringBuilder xml = new StringBuilder("<Surveys>");
            for (Row r : db.all("surveys")) {
                if (!r.f("ProfileID").equals(pid) || deleted(r))
                    continue;
                Row survey = new Row(r.tag);
                survey.putAll(r);
                String status = "1", completed = "";
                for (Row answer : db.all("survey_answers")) {
                    if (answer.f("SurveyID").equals(r.f("SurveyID")) && answer.f("UniqueID").equals(a.f("pUniqueID"))) {
                        if (answer.f("IsCompleted").equalsIgnoreCase("true")) {
                            status = "3";
                            completed = "Completed on " + answer.f("Date").split(" ")[0];
                        } else if (!status.equals("3")) {
                            status = "2";
                        }
                    }
                }
                survey.put("SurveyStatus", status);
                survey.put("SurveyCompletedDate", completed);
                xml.append(element("SurveyDetails", survey));
            }
            return text(xml.append("</Surveys>"));
        }
        case "GetQuestion_Options": {
            StringBuilder xml = new StringBuilder("<SurveyQuestions>");
            for (Row q : db.all("survey_questions")) {
                if (!q.f("SurveyID").equals(a.f("pSID").trim()))
                    continue;
                String selected = "";
                for (Row answer : db.all("survey_answers"))
                    if (answer.f("SurveyID").equals(q.f("SurveyID")) && answer.f("QID").equals(q.f("QID")) && answer.f("UniqueID").equals(a.f("pUniqueID")))
                        selected = answer.f("AnswerTexts");
                xml.append("<Question");
                for (String name : new String[] {"QID", "QName", "QType", "SelectedAnswer", "IsRequired", "RequiredMessage", "AnswersCheckType", "AnswersCheckCount"})
                    xml.append(' ').append(name).append("=\"").append(Records.escape(name.equals("SelectedAnswer") ? selected : q.f(name))).append('"');
                StringBuilder options = new StringBuilder();
                for (Row o : db.all("survey_options"))
                    if (o.f("QID").equals(q.f("QID")))
                        options.append("<Option ID=\"" + Records.escape(o.f("ID")) + "\" OptionName=\"" + Records.escape(o.f("OptionName"))
                                + "\" OrderNo=\"" + Records.escape(o.f("OrderNo")) + "\"/>");
                xml.append(options.length() == 0 ? "/>" : ">" + options + "</Question>");
            }
            return new Reply(xml.append("</SurveyQuestions>").toString(), true);
        }
        case "InsertSurveyAnswers": {
            Row record = stored("Answer", a);
            db.put("survey_answers", record, r -> r.f("SurveyID").equals(record.f("SurveyID")) && r.f("QID").equals(record.f("QID"))
                    && r.f("UniqueID").equals(record.f("UniqueID")));
            return text("Success");
        }
        case "GetPhotos":
            return text(sync("Album", "", "Photo", true, changed("photos", pid, a, null)));
        case "GetWebLinks": {
            StringBuilder categories = new StringBuilder();
            for (Row r : db.all("weblink_categories"))
                if (r.f("ProfileID").equals(pid))
                    categories.append(element("Category", r));
            List<Row> links = changed("weblinks", pid, a, null);
            for (Row r : links)
                r.putIfAbsent("ItemOrderNumber", "0");
            return text(sync("WeblinksCats", categories.toString(), "Link", true, links));
        }
        case "GetSMediaLinks":
            return text(sync("SocialMedia", "", "SLinks", true, changed("social_links", pid, a, null)));
        case "GetCustomModule": {
            String module = a.f("pUserModuleID").trim(), item = a.f("pItemID").trim();
            List<Row> rows = changed("custom_modules", pid, a, r -> module.isEmpty() || r.f("UserModuleID").equals(module));
            if (!item.isEmpty() && rows.stream().noneMatch(r -> r.f("CustomBulletinID").equals(item)))
                for (Row r : db.all("custom_modules"))
                    if (r.f("ProfileID").equals(pid) && r.f("CustomBulletinID").equals(item))
                        rows.add(r);
            return text(sync("CustomModuleBulletinData", "", "CustomBulletin", false, rows));
        }
        case "GetPrivateCallbuttonAddons_Items":
            return text(sync("PrivateCallbuttonAddOnsItems", "", "Items", false, changed("private_call_items", pid, a, inModule(a))));
        case "GetPublicCallbuttonAddons_Items":
            return text(sync("PublicCallbuttonAddOnsItems", "", "Items", false, changed("public_call_items", pid, a, inModule(a))));
        case "GetPSCAddons_Items":
            return text(sync("PSCAddonsItems", "", "Items", false, changed("psc_items", pid, a, inModule(a))));
        case "IsNewDataAvailableInQRConnectModule":
            return text(changed("psc_items", pid, a, inModule(a)).isEmpty() ? "0##No new content." : "1##New content is available.");
        case "GetPushNotifications": {
            Date before = date(a.f("pBeforeDate"));
            List<Row> list = new ArrayList<Row>();
            for (Row r : db.all("notifications")) {
                Date sent = date(r.f("SentDate"));
                if (r.f("ProfileID").equals(pid) && sent != null && (before == null || sent.before(before)))
                    list.add(r);
            }
            list.sort((x, y) -> date(y.f("SentDate")).compareTo(date(x.f("SentDate"))));
            StringBuilder xml = new StringBuilder("<Notifications ServerSyncDateTime=\"" + now() + "\"");
            if (list.isEmpty())
                return new Reply(xml.append("/>").toString(), true);
            xml.append('>');
            for (Row r : list.subList(0, Math.min(NOTIFICATION_PAGE, list.size()))) {
                xml.append("<Notify");
                for (String name : new String[] {"PushNotifyID", "PushTypeID", "Message", "SentDate", "PushType", "TabName"})
                    xml.append(' ').append(name).append("=\"").append(Records.escape(r.f(name))).append('"');
                xml.append("/>");
            }
            return new Reply(xml.append("</Notifications>").toString(), true);
        }
        case "InsertPrivateCallAddons_CallHistory":
        case "InsertPublicCallAddons_CallHistory":
        case "InsertPSCAddons_CallHistory": {
            Row record = stored("CallHistory", a);
            record.put("Module", op.substring("Insert".length(), op.indexOf("Addons")));
            db.add("call_history", record);
            return text("success");
        }
        case "CheckingDeviceBlockSenderMode":
            for (Row r : db.all("device_blocks"))
                if ((r.f("ProfileID").isEmpty() || r.f("ProfileID").equals(pid))
                        && (r.f("UniqueID").equals(a.f("pUniqueID")) || (!r.f("DeviceID").isEmpty() && r.f("DeviceID").equals(a.f("pDeviceID")))))
                    return text("Blocked");
            return text("Success");
        case "GetPrivateCallbuttonDetails_ByCustomID":
        case "GetPrivateSmartConnectDetails_ByCustomID": {
            String kind = op.startsWith("GetPrivateCall") ? "private_call_items" : "psc_items";
            for (Row r : db.all(kind))
                if (r.f("CustomID").equals(a.f("pCustomID").trim()) && (pid.isEmpty() || r.f("ProfileID").equals(pid)))
                    return text("<html><body><h3>" + Records.escape(r.f("Title")) + "</h3><p>" + Records.escape(r.f("EmailDescription"))
                            + "</p><p>" + Records.escape(r.f("MobileNumber")) + "</p></body></html>");
            return text("<html><body><p>This item is no longer available.</p></body></html>");
        }
        case "SendEmail":
            db.add("emails", stored("Email", a));
            return text("SUCCESS");
        case "UpdateDeviceDetails":
            db.put("device_details", stored("DeviceDetails", a), r -> r.f("UniqueID").equals(a.f("pUniqueID")));
            return text("success####Your device details have been sent.");
        default:
            throw new IllegalArgumentException("Unknown operation: " + op);
        }
    }

    // ---- profiles

    private Row profile(String pid) {
        for (Row r : db.all("profiles"))
            if (r.f("PID").equals(pid))
                return r;
        return null;
    }

    /** A BPDetails document with the matching profiles, their bulletin categories and extra XML. */
    private String profiles(Match match, String extra) {
        StringBuilder xml = new StringBuilder("<BPDetails>");
        Set<String> pids = new HashSet<String>();
        for (Row r : db.all("profiles")) {
            if (!match.is(r))
                continue;
            pids.add(r.f("PID"));
            Row prof = new Row("Prof");
            prof.put("Address1", "");
            prof.put("Address2", "");
            prof.putAll(r);
            xml.append("<Prof").append(attributes(prof)).append('>');
            if (!r.f("_HomeHtml").isEmpty())
                xml.append("<HomeDescription>").append(Records.escape(r.f("_HomeHtml"))).append("</HomeDescription>");
            if (!r.f("_AboutUsHtml").isEmpty())
                xml.append("<AboutUs>").append(Records.escape(r.f("_AboutUsHtml"))).append("</AboutUs>");
            xml.append("</Prof>");
        }
        StringBuilder categories = new StringBuilder();
        for (Row r : db.all("bulletin_categories"))
            if (pids.contains(r.f("ProfileID")))
                categories.append(element("Cat", r));
        if (categories.length() > 0)
            xml.append("<Categories>").append(categories).append("</Categories>");
        return xml.append(extra).append("</BPDetails>").toString();
    }

    /** True when the record's _AppID and _VCode (where given) are the request's. */
    private static boolean scoped(Row r, Row a) {
        return (r.f("_AppID").isEmpty() || r.f("_AppID").equals(a.f("pAppID").trim()))
                && (r.f("_VCode").isEmpty() || r.f("_VCode").equals(a.f("pVCode").trim()));
    }

    // ---- invitations and app users

    private Row invitation(String id) {
        for (Row r : db.all("invitations"))
            if (r.f("InvitationID").equals(id.trim()))
                return r;
        return null;
    }

    /** The "code####message" for an unknown or closed invitation, null for a usable one. */
    private static String invalidInvitation(Row invitation) {
        if (invitation == null)
            return "10####This invitation is not valid.";
        if (invitation.f("IsActive").equalsIgnoreCase("false"))
            return "13####This invitation has expired.";
        return null;
    }

    private Row appUser(String uniqueId) {
        for (Row r : db.all("app_users"))
            if (r.f("UniqueID").equals(uniqueId))
                return r;
        return null;
    }

    private static String myProfile(Row user) {
        return "<AppMyProfile Name=\"" + Records.escape(user.f("Name")) + "\" EmailID=\"" + Records.escape(user.f("EmailID"))
                + "\" PhoneNumber=\"" + Records.escape(user.f("MobileNumber")) + "\"/>";
    }

    /** Stores the app user's details, keeping earlier values the request leaves empty. */
    private void saveAppUser(Row a) {
        Row old = appUser(a.f("pUniqueID"));
        Row user = new Row("AppUser");
        if (old != null)
            user.putAll(old);
        Row sent = stored("AppUser", a);
        for (String name : new String[] {"UniqueID", "AppID", "DeviceID", "Name", "EmailID", "MobileNumber", "Date"})
            if (!sent.f(name).isEmpty())
                user.put(name, sent.f(name));
        db.put("app_users", user, r -> r.f("UniqueID").equals(a.f("pUniqueID")));
    }

    /** A record of what a request sent: its arguments without the "p" prefix, and the server date. */
    private static Row stored(String tag, Row a) {
        Row record = new Row(tag);
        for (Map.Entry<String, String> field : a.entrySet())
            record.put(field.getKey().replaceFirst("^p(?=[A-Z])", ""), field.getValue());
        record.put("Date", now());
        return record;
    }

    // ---- sync

    private static Match inModule(Row a) {
        String module = a.f("pUserModuleID").trim();
        return r -> module.isEmpty() || r.f("UserModuleID").equals(module);
    }

    private static boolean deleted(Row r) {
        return r.f("ItemStatus").equalsIgnoreCase("delete");
    }

    /**
     * The profile's records of this kind that pass the filter and the sync rule: on a first sync
     * (or without a readable last sync time) all but the deleted ones, otherwise those whose
     * _Changed time is not before pLastSyncTime, deleted ones included.
     */
    private List<Row> changed(String kind, String pid, Row a, Match filter) {
        Date last = date(a.f("pLastSyncTime"));
        boolean first = a.f("pIsFirstSync").trim().equalsIgnoreCase("true") || last == null;
        List<Row> list = new ArrayList<Row>();
        for (Row r : db.all(kind)) {
            if (!r.f("ProfileID").equals(pid) || (filter != null && !filter.is(r)))
                continue;
            Date changed = date(r.f("_Changed"));
            if (first ? !deleted(r) : changed != null && !changed.before(last))
                list.add(r);
        }
        return list;
    }

    /** A sync document: the root with the server's time, the head, then the items as attributes or children. */
    private static String sync(String root, String head, String item, boolean asAttributes, List<Row> rows) {
        StringBuilder xml = new StringBuilder("<" + root + " ServerSyncDateTime=\"" + now() + "\">" + head);
        for (Row r : rows)
            xml.append(asAttributes ? element(item, r) : children(item, r));
        return xml.append("</").append(root).append('>').toString();
    }

    // ---- dates

    static String now() {
        return new SimpleDateFormat(DATE_TIME, Locale.US).format(new Date());
    }

    /** Reads a date in the app's formats, or null. */
    static Date date(String text) {
        for (String pattern : new String[] {DATE_TIME, "MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /** The first instant of the date's month and of the next month, or null. */
    private static Date[] month(String text) {
        Date day = date(text);
        if (day == null)
            return null;
        Calendar start = Calendar.getInstance();
        start.setTime(day);
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 1);
        return new Date[] {start.getTime(), end.getTime()};
    }

    /** True when the event (SDate..EDate) touches [from, to). */
    private static boolean overlaps(Row event, Date from, Date to) {
        Date start = date(event.f("SDate")), end = date(event.f("EDate"));
        if (start == null)
            return false;
        if (end == null)
            end = start;
        return start.before(to) && !end.before(from);
    }

    // ---- XML

    private static Reply text(CharSequence text) {
        return new Reply(text.toString(), false);
    }

    /** The record's own fields (not the server's "_" ones) as attributes. */
    private static String attributes(Row r) {
        StringBuilder xml = new StringBuilder();
        for (Map.Entry<String, String> field : r.entrySet())
            if (!field.getKey().startsWith("_"))
                xml.append(' ').append(field.getKey()).append("=\"").append(Records.escape(field.getValue())).append('"');
        return xml.toString();
    }

    private static String element(String tag, Row r) {
        return "<" + tag + attributes(r) + "/>";
    }

    /** The record's own fields as text-only child elements. */
    private static String children(String tag, Row r) {
        StringBuilder xml = new StringBuilder("<" + tag + ">");
        for (Map.Entry<String, String> field : r.entrySet())
            if (!field.getKey().startsWith("_"))
                xml.append('<').append(field.getKey()).append('>').append(Records.escape(field.getValue())).append("</").append(field.getKey()).append('>');
        return xml.append("</").append(tag).append('>').toString();
    }
}
