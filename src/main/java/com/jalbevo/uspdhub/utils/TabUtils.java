package com.jalbevo.uspdhub.utils;

import android.content.Context;

import com.jalbevo.uspdhub.database.DatabaseQueryManager;

/**
 * Looks up the display name a profile gives to one of its tabs.
 */
public class TabUtils {

    /**
     * moduleType is a push or module type such as "survey", "bulletin", "event", "update" or
     * "custommodule", or a tool ID itself. With a userModuleId the name of that add-on module is
     * returned. Never null; "" when the profile has no such tab.
     */
    public static String getTabName(String pid, String moduleType, String userModuleId, Context context) {
        String tabId = getTabId(moduleType);
        DatabaseQueryManager queryManager = DatabaseQueryManager.getInstance(context);
        String name;
        // A non-empty userModuleId picks the add-on lookup; an empty one is treated as absent.
        if (userModuleId != null && !userModuleId.equals("")) {
            name = queryManager.getCustomModuleTabName(pid, tabId, userModuleId);
        } else {
            name = queryManager.getTabName(pid, tabId);
        }
        // A missing tab gives "", so callers can show or compare the result without a null check.
        return name == null ? "" : name;
    }

    /**
     * Push and module type names to tool IDs; anything else is taken as a tool ID already.
     */
    private static String getTabId(String moduleType) {
        // Lowercasing is only used for matching; "Survey" and "SURVEY" both map to SurveysTab.
        String type = moduleType == null ? "" : moduleType.toLowerCase();
        switch (type) {
            case "survey":
                return "SurveysTab";
            case "bulletin":
                return "BulletinsTab";
            case "event":
                return "EventCalendarTab";
            case "update":
                return "UpdatesTab";
            case "custommodule":
                return "AddOnTab";
            case "privatecalladdons":
                return "PrivateCallAddOnsTab";
            case "privatesmartconnectaddons":
                return "PrivateSmartConnectAddOnsTab";
            default:
                // Unmatched values come back in their original case, so a tool ID such as
                // "NotificationsTab" passes through as is.
                return moduleType == null ? "" : moduleType;
        }
    }
}
