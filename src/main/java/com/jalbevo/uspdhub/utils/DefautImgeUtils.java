/*
 * String key constants, each holding fixed, case-sensitive text. For most of them the field name
 * and the value are spelled the same, so the text to search for is the value shown here; the
 * exceptions are marked below.
 */
package com.jalbevo.uspdhub.utils;

public class DefautImgeUtils {

    /**
     * Up to subappdelete, the field names match their values exactly, such as Triangle and
     * subappAdd.
     */
    public static final String Triangle = "Triangle";
    public static final String ListViewImg = "ListViewImg";
    public static final String Slider = "Slider";
    public static final String RadioButtonImg = "RadioButtonImg";
    public static final String OnImg = "OnImg";
    public static final String OffImg = "OffImg";
    public static final String RightArroImg = "RightArroImg";
    public static final String Calendar = "Calendar";
    public static final String subappAdd = "subappAdd";
    public static final String subappdelete = "subappdelete";
    /**
     * These upper-case field names hold mixed-case values; for example, APPHEADERCOLOR is
     * "AppHeaderColor" and ISTOSHOWPHONENUMBERSCREEN is "isToshowPhoneNumberScreen".
     */
    public static final String APPHEADERCOLOR = "AppHeaderColor";
    public static final String APPBGCOLOR = "AppBGColor";
    public static final String GOBUTTONIMG = "GoButtonImg";
    public static final String APPBANNERCOLOR = "AppBannerColor";
    public static final String ISTOSHOWPHONENUMBERSCREEN = "isToshowPhoneNumberScreen";
    /**
     * The MSVPAGE_ values keep the underscore but use mixed case.
     */
    public static final String MSVPAGE_HEADER = "MSVPage_Header";
    public static final String MSVPAGE_DESCRIPTION = "MSVPage_Description";
    public static final String MobileScreenHeader = "MobileScreenHeader";
    public static final String MobileScreenTerm_Cond = "MobileScreenTerm_Cond";
    public static final String ContinueButton = "ContinueButton";
    public static final String SMSOptTextBtn = "SMSOptTextBtn";
    public static final String NewContentNotificationMsg = "NewContentNotificationMsg";
    public static final String NewContentToastMsg = "NewContentToastMsg";
    public static final String CloseMessageDisplayMaxTime = "CloseMessageDisplayMaxTime";
    public static final String TestPushConfirmMSG = "TestPushConfirmMSG";
    public static final String TestPushNotifyBtn = "TestPushNotifyBtn";
    /**
     * DataSyncTime, DataSyncTimeInterval and the two Default pairs below are four separate keys
     * with distinct values.
     */
    public static final String DataSyncTimeInterval = "DataSyncTimeInterval";
    public static final String DataSyncTime = "DataSyncTime";
    public static final String DefaultSyncTime = "DefaultSyncTime";
    public static final String DefaultSyncTimeInterval = "DefaultSyncTimeInterval";
    public static final String IsContentModifyShow = "IsContentModifyShow";
    public static final String IsBannerShow = "IsBannerShow";
    /**
     * The field name and value differ here: SearchBG holds "SearchBarImg".
     */
    public static final String SearchBG = "SearchBarImg";
    public static final String IntroTitle = "IntroTitle";
    public static final String IntroContent = "IntroContent";
    public static final String LeftButton = "LeftButton";
    public static final String Middel = "Middel";
    public static final String RightButton = "RightButton";
    public static final String IntroVideo = "IntroVideo";
    public static final String CallButtonImg = "CallButtonImg";
    public static final String ShareButtonImg = "ShareButtonImg";
    public static final String ContactButtonImg = "ContactButtonImg";
    /**
     * The three survey keys differ only in their suffix: New, Progress, Completed.
     */
    public static final String SurveyNew = "SurveyNew";
    public static final String SurveyProgress = "SurveyProgress";
    public static final String SurveyCompleted = "SurveyCompleted";
    public static final String IsShowPrivateModuleShareIcon = "IsShowPrivateModuleShareIcon";
    public static final String IsShowSubAppsSearchBar = "IsShowSubAppsSearchBar";
    public static final String BulletPointImg = "BulletPointImg";
    public static final String OnlineMessage = "OnlineMessage";
    public static final String Checkbox = "Checkbox";
    public static final String BulletLineImg = "BulletLineImg";
    /**
     * SEARCHTITLE holds "SearchTitle" in mixed case.
     */
    public static final String SEARCHTITLE = "SearchTitle";
}
