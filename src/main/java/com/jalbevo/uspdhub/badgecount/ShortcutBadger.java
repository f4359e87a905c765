package com.jalbevo.uspdhub.badgecount;

import android.content.Context;

import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.utils.Utils;

/**
 * Shows the unread count of the app on the launcher icon, through the ShortcutBadger library.
 */
public class ShortcutBadger {

    /**
     * Puts the sum of the unread counts of all stored businesses on the launcher icon; 0 clears
     * it. Launchers without badges and any error leave the icon as it was.
     */
    public static void setBagdeCount(Context context) {
        try {
            DatabaseQueryManager queryManager = DatabaseQueryManager.getInstance(context);
            // Each business adds its own unread count. With no stored businesses the sum stays 0
            // and the badge is cleared.
            int count = 0;
            for (Company company : queryManager.getAllBusiness()) {
                count += Utils.getCount(queryManager.getAllTools(company.getPID()), context, company.getPID());
            }
            // Fully qualified because this class has the same simple name as the library class.
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
