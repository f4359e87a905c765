/*
 * Keeps every profile, its tabs (tools) and their content in one SQLite file, with each model
 * object turned into a JSON string by reflection and read back the same way. Writes build
 * ContentValues rows and pass them to saveItems, which applies them in a single transaction
 * through upsert and then raises badge counts in Preferences. Reads go through readList and
 * readOne, which fetch only the data column and rebuild the objects with fromJson. Handler-style
 * methods wrap their work in deliver, so the handler gets either the result or the generic failure
 * message, on the calling thread. One instance per application context is shared through
 * shareInstance, and a static per-class field cache serves both conversion directions.
 */
package com.jalbevo.uspdhub.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalbevo.uspdhub.models.AboutUs;
import com.jalbevo.uspdhub.models.BannerAds;
import com.jalbevo.uspdhub.models.Bulletin;
import com.jalbevo.uspdhub.models.BulletinCategory;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.CustomModule;
import com.jalbevo.uspdhub.models.DefaultImages;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.models.HelpContent;
import com.jalbevo.uspdhub.models.Home;
import com.jalbevo.uspdhub.models.Photo;
import com.jalbevo.uspdhub.models.PrivateCallbuttonAddOnsItems;
import com.jalbevo.uspdhub.models.PrivateSmartConnect;
import com.jalbevo.uspdhub.models.PublicCallbuttonAddOnsItems;
import com.jalbevo.uspdhub.models.SMediaLinks;
import com.jalbevo.uspdhub.models.Surveys;
import com.jalbevo.uspdhub.models.Tool;
import com.jalbevo.uspdhub.models.Update;
import com.jalbevo.uspdhub.models.WebLinks;
import com.jalbevo.uspdhub.models.WebLinksCategory;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Preferences;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Local store of the profiles and their content.
 *
 * Every table has the same shape: the key columns pid (profile id), tab (user module id for the
 * module tables, "" otherwise) and item_id, the columns used in WHERE and ORDER BY (name, flag,
 * ref, status, visible, ord, start_time, end_time) and data, which holds every field of the model
 * object as JSON, so a read returns the object as it was stored. Inserting a row that has the
 * same key updates it in place, so rows keep their first insert order. Items whose ItemStatus is
 * "delete" are removed instead of stored, and content items arriving as "New" raise the new-item
 * badge count of their tab.
 *
 * Methods that take a DatabaseHandler report through it (the handler may be null for the
 * synchronous callers of DatabaseQueryManager); the others return their result directly.
 */
public class USPDhubDB extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every table,
     * so everything stored is lost and must be synced again.
     */
    private static final String DATABASE_NAME = "uspdhub.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * These names are concatenated straight into the CREATE and DROP statements, so each must be a
     * plain SQL identifier.
     */
    private static final String T_BUSINESS = "business";
    private static final String T_TOOLS = "tools";
    private static final String T_BULLETINS = "bulletins";
    private static final String T_BULLETIN_CATEGORY = "bulletin_category";
    private static final String T_EVENTS = "events";
    private static final String T_UPDATES = "updates";
    private static final String T_SURVEYS = "surveys";
    private static final String T_PHOTOS = "photos";
    private static final String T_SOCIAL_LINKS = "social_links";
    private static final String T_WEB_LINKS = "web_links";
    private static final String T_WEB_LINK_CATEGORY = "web_link_category";
    private static final String T_CUSTOM_MODULE = "custom_module";
    private static final String T_PRIVATE_CALL = "private_call_addons";
    private static final String T_PUBLIC_CALL = "public_call_addons";
    private static final String T_PSC = "private_smart_connect";
    private static final String T_ABOUT_US = "about_us";
    private static final String T_HOME = "home";
    private static final String T_BANNER_ADS = "banner_ads";
    private static final String T_DEFAULT_IMAGES = "default_images";
    private static final String T_HELP_CONTENT = "help_content";

    /** Content of the profiles, cleared by deleteAllContentRecords. */
    private static final String[] CONTENT_TABLES = {T_BULLETINS, T_BULLETIN_CATEGORY, T_EVENTS, T_UPDATES,
            T_SURVEYS, T_PHOTOS, T_SOCIAL_LINKS, T_WEB_LINKS, T_WEB_LINK_CATEGORY, T_CUSTOM_MODULE,
            T_PRIVATE_CALL, T_PUBLIC_CALL, T_PSC, T_ABOUT_US, T_HOME, T_BANNER_ADS};
    /**
     * Tables that deleteAllContentRecords leaves in place. A new table must be added to one of the
     * two arrays, or onCreate will not create it and the clearing methods will skip it.
     */
    private static final String[] OTHER_TABLES = {T_BUSINESS, T_TOOLS, T_DEFAULT_IMAGES, T_HELP_CONTENT};

    /**
     * The WHERE literals below and in the methods ("ref=?", "flag=?", "start_time IS NOT NULL")
     * repeat these names as text, so renaming a column means changing those strings too.
     */
    private static final String C_PID = "pid";
    private static final String C_TAB = "tab";
    private static final String C_ITEM_ID = "item_id";
    private static final String C_NAME = "name";
    private static final String C_FLAG = "flag";
    private static final String C_REF = "ref";
    private static final String C_STATUS = "status";
    private static final String C_VISIBLE = "visible";
    private static final String C_ORD = "ord";
    private static final String C_START = "start_time";
    private static final String C_END = "end_time";
    private static final String C_DATA = "data";

    /**
     * Matches the three-column primary key, so it selects at most one row. Its arguments go in the
     * order pid, tab, item_id.
     */
    private static final String W_KEY = "pid=? AND tab=? AND item_id=?";
    private static final String W_PID = "pid=?";
    private static final String W_PID_VISIBLE = "pid=? AND visible=1";
    private static final String W_MODULE_VISIBLE = "pid=? AND tab=? AND visible=1";
    /**
     * Rows with equal ord fall back to rowid. upsert updates in place and keeps the rowid, so that
     * is first-insert order: photos A, B and C all stored with ord 0 read back as A, B, C, even
     * after B is updated.
     */
    private static final String ORDER_ITEMS = "ord, rowid";

    /**
     * Guarded by the synchronized shareInstance and replaced whenever a different application
     * context is passed in.
     */
    private static USPDhubDB sInstance;
    /**
     * Per-class list of the serialisable fields, filled lazily by fields(). It is a plain HashMap,
     * so every access goes through that synchronized method.
     */
    private static final Map<Class<?>, List<Field>> sFields = new HashMap<Class<?>, List<Field>>();

    /**
     * The application context chosen in shareInstance. It is used for Preferences.clearProfile and
     * to notice when a different context asks for the instance.
     */
    private Context mContext;

    public static synchronized USPDhubDB shareInstance(Context context) {
        // Binds the shared instance to the application context rather than to the caller's
        // context. The caller's own context is used when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context gets a new helper for the same file. Otherwise every
        // caller shares one helper and so one database connection.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new USPDhubDB(appContext);
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from shareInstance.
     */
    private USPDhubDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Called by SQLiteOpenHelper on the first open, when the database file does not exist yet.
     * Both arrays go through the same createTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : CONTENT_TABLES) {
            createTable(db, table);
        }
        for (String table : OTHER_TABLES) {
            createTable(db, table);
        }
    }

    /**
     * Every table gets the identical schema. The composite primary key means an update by W_KEY
     * touches at most one row, and insertOrThrow fails on a duplicate key. Key columns default to
     * '', which is why args and row pass nulls through nn: a missing profile id or tab is stored
     * and matched as "". ord is REAL so fractional order numbers keep their place, and visible
     * holds 0 or 1.
     */
    private void createTable(SQLiteDatabase db, String table) {
        db.execSQL("CREATE TABLE " + table + " (" + C_PID + " TEXT NOT NULL DEFAULT '', "
                + C_TAB + " TEXT NOT NULL DEFAULT '', " + C_ITEM_ID + " TEXT NOT NULL DEFAULT '', "
                + C_NAME + " TEXT, " + C_FLAG + " TEXT, " + C_REF + " TEXT, " + C_STATUS + " TEXT, "
                + C_VISIBLE + " INTEGER NOT NULL DEFAULT 1, " + C_ORD + " REAL NOT NULL DEFAULT 0, "
                + C_START + " INTEGER, " + C_END + " INTEGER, " + C_DATA + " TEXT, "
                + "PRIMARY KEY (" + C_PID + ", " + C_TAB + ", " + C_ITEM_ID + "))");
    }

    /**
     * No migration is done. Every table in both arrays is dropped and recreated empty, so the old
     * version number is never looked at.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : CONTENT_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        for (String table : OTHER_TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // =====================================================================================
    // Businesses (profiles)
    // =====================================================================================

    private ContentValues businessRow(Company company) {
        // item_id repeats the pid and tab is "", so each profile has exactly one row. flag keeps
        // the IsParent text that getParentPid matches case-insensitively, and ref keeps the parent
        // id that getAllSubAppBusinesses filters on.
        ContentValues row = row(company.getPID(), "", company.getPID(), company);
        row.put(C_NAME, company.getPName());
        row.put(C_FLAG, company.getIsParent());
        row.put(C_REF, company.getParentId());
        return row;
    }

    public void insertBusiness(Company company) {
        // Runs outside any transaction, and exceptions reach the caller, unlike the handler form
        // below, which catches and reports them.
        upsert(getWritableDatabase(), T_BUSINESS, businessRow(company));
    }

    public void insertBusiness(Company company, DatabaseHandler handler) {
        try {
            // Any exception from the write, including a failed database open, is turned into
            // onFailure instead of being thrown.
            insertBusiness(company);
            success(handler, Boolean.TRUE);
        } catch (Exception e) {
            failure(handler, e);
        }
    }

    public void insertBusiness(List<Company> companies) {
        // Without a handler, a failure is only printed by failure() and never reaches the caller.
        insertBusinessAndUpdate(companies);
    }

    /**
     * Adds the companies that are not stored yet and updates the ones that are, and reports the
     * result through the handler (if any).
     */
    public void insertBusiness(List<Company> companies, DatabaseHandler handler) {
        // All rows are built first and then written by saveRows in one transaction, so one bad
        // company rolls back the whole list. No status is set, so no business row is ever deleted
        // through the status path, and no badge counts are touched.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Company company : companies) {
            rows.add(businessRow(company));
        }
        saveRows(T_BUSINESS, rows, null, handler);
    }

    public void insertBusinessAndUpdate(List<Company> companies) {
        insertBusiness(companies, null);
    }

    public boolean isBusinesessExists() {
        // A null WHERE makes count ignore its arguments and count every row.
        return count(T_BUSINESS, null) > 0;
    }

    public boolean isBusinessExists(Company company) {
        return isBusinessExists(company.getPID());
    }

    public boolean isBusinessExists(String pid) {
        return count(T_BUSINESS, W_PID, pid) > 0;
    }

    public List<Company> getAllBusinesses() {
        // rowid order is the order in which the profiles were first stored.
        return readList(Company.class, T_BUSINESS, null, null, "rowid");
    }

    public void getAllBusinesses(DatabaseHandler handler) {
        // Runs synchronously. deliver hands the list to the handler, or reports a failure if the
        // read or the JSON parsing throws.
        deliver(handler, () -> getAllBusinesses());
    }

    /**
     * The businesses whose ParentProfileID is parentPid, without the parent itself.
     */
    public void getAllSubAppBusinesses(DatabaseHandler handler, String parentPid) {
        // pid<>? keeps a profile that names itself as its own parent out of its sub-app list.
        // nn-mapped args mean a null parent id matches rows whose ref is "".
        deliver(handler, () -> readList(Company.class, T_BUSINESS, "ref=? AND pid<>?", args(parentPid, parentPid), "rowid"));
    }

    /**
     * Null when the profile is not stored.
     */
    public Company getBusinessByProfileId(String pid) {
        // A profile has at most one row, so the ORDER_ITEMS order and LIMIT 1 inside readOne do
        // not change the result.
        return readOne(Company.class, T_BUSINESS, W_PID, args(pid));
    }

    /**
     * Columns _id, pid, pname, isParent and parentId; the caller closes the cursor.
     */
    public Cursor getAllBusinessesCursor() {
        // CursorAdapter needs a column named _id, hence the rowid alias. The other aliases give
        // the column names the cursor's readers look up.
        return getReadableDatabase().rawQuery("SELECT rowid AS _id, pid, name AS pname, flag AS isParent, "
                + "ref AS parentId FROM " + T_BUSINESS + " ORDER BY rowid", null);
    }

    /**
     * All stored profile ids, comma-separated ("" when there is none).
     */
    public void getPIDs(DatabaseHandler handler) {
        // Joins the ids in first-stored order; profiles 12 and 40 give "12,40". Because the
        // separator is added only from the second id on, there is no leading or trailing comma.
        deliver(handler, () -> {
            StringBuilder pids = new StringBuilder();
            for (String pid : allPids()) {
                if (pids.length() > 0) {
                    pids.append(",");
                }
                pids.append(pid);
            }
            return pids.toString();
        });
    }

    /**
     * Id of the parent profile (IsParent "True"), "" when there is none.
     */
    public String getParentPid() {
        // COLLATE NOCASE lets "True", "TRUE" and "true" all match. With several parent rows, LIMIT
        // 1 in rowid order returns the first stored.
        Cursor cursor = getReadableDatabase().query(T_BUSINESS, new String[]{C_PID}, "flag=? COLLATE NOCASE",
                args("true"), null, null, "rowid", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    public void getParentPid(DatabaseHandler handler) {
        // Same lookup; the handler always receives a String, "" when no parent is stored.
        deliver(handler, () -> getParentPid());
    }

    /**
     * Removes the business and everything stored for it.
     */
    public void deleteBusiness(Company company) {
        // Passes the single pid on as a one-element comma list.
        deleteAllProfileDetails(company.getPID());
    }

    /**
     * Removes each of the comma-separated profiles with all its content, tools and per-profile
     * settings (sync times, first-sync flags, badge counts), so a profile added again later is
     * synced from scratch.
     */
    public void deleteAllProfileDetails(String pids) {
        // A null list removes nothing. An empty string gives one empty piece after the split,
        // which is skipped below.
        if (pids == null) {
            return;
        }
        // Read once before any row is removed, so the list given to Preferences.clearProfile still
        // holds every profile as it was before this call, including the ones being deleted.
        List<String> storedPids = allPids();
        SQLiteDatabase db = getWritableDatabase();
        // Pieces are trimmed and empty ones skipped: " 12, ,40" removes profiles 12 and 40.
        for (String pid : pids.split(",")) {
            pid = pid.trim();
            if (pid.length() == 0) {
                continue;
            }
            // One transaction per profile. If a delete throws, that profile is rolled back and the
            // exception escapes, while profiles handled earlier in the loop stay deleted.
            db.beginTransaction();
            try {
                // OTHER_TABLES includes the business and tools rows of the profile. Shared rows
                // stored with pid "" (bulletin categories, default images, help) are left alone
                // because only non-empty pids reach here.
                for (String table : CONTENT_TABLES) {
                    db.delete(table, W_PID, args(pid));
                }
                for (String table : OTHER_TABLES) {
                    db.delete(table, W_PID, args(pid));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Runs only after the transaction committed, so the preferences are cleared only for
            // profiles whose rows are gone.
            Preferences.clearProfile(mContext, pid, storedPids);
        }
    }

    /**
     * Ids in rowid order, which is the order the businesses were first stored.
     */
    private List<String> allPids() {
        List<String> pids = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(T_BUSINESS, new String[]{C_PID}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                pids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return pids;
    }

    // =====================================================================================
    // Tools (the tabs of a profile)
    // =====================================================================================

    /**
     * With isUpdate false the tools of each profile in the list are replaced by the list, in its
     * order; with isUpdate true the listed tools are added or updated and the others kept.
     */
    public void insertTools(List<Tool> tools, boolean isUpdate) {
        // The flag is inverted here, so isUpdate false means replace.
        saveTools(tools, !isUpdate);
    }

    /**
     * The data-sync variant: isInsert true replaces the tools of each listed profile, false adds
     * or updates the listed ones.
     */
    public void insertToolsFromDataSync(List<Tool> tools, boolean isInsert) {
        // Passes isInsert straight through, the opposite sense of insertTools.
        saveTools(tools, isInsert);
    }

    private void saveTools(List<Tool> tools, boolean replace) {
        // A null list does nothing. An empty list opens and commits an empty transaction, so even
        // in replace mode no profile loses its tools.
        if (tools == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each listed tool's profile is cleared before anything is written, repeating
            // harmlessly for the same profile. A profile missing from the list keeps its tools:
            // [p1:a, p1:b, p2:c] clears p1 and p2 and then writes three rows.
            if (replace) {
                for (Tool tool : tools) {
                    db.delete(T_TOOLS, W_PID, args(nn(tool.getProfileId())));
                }
            }
            // The position counts across the whole list, not per profile, yet it still rises in
            // list order within each profile: p1:a gets 0, p1:b gets 1, p2:c gets 2.
            int position = 0;
            for (Tool tool : tools) {
                // tab holds the tool id and item_id the user module id, so the same tool id
                // appears once per user module, as custom modules need.
                ContentValues row = row(tool.getProfileId(), tool.getID(), tool.getUserModuleID(), tool);
                row.put(C_NAME, tool.getName());
                // In update mode an existing tool takes its new list position while kept tools
                // keep their old ord; equal values are then ordered by rowid.
                row.put(C_ORD, position++);
                upsert(db, T_TOOLS, row);
            }
            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls back every delete
            // and write of this call.
            db.endTransaction();
        }
    }

    public void getTools(String pid, DatabaseHandler handler) {
        // No visibility filter; tools are ordered as saveTools numbered them.
        deliver(handler, () -> readList(Tool.class, T_TOOLS, W_PID, args(pid), ORDER_ITEMS));
    }

    public List<Tool> getAllToolsWithOutPID() {
        // Sorted by profile first, so each profile's tools come together in their own order.
        return readList(Tool.class, T_TOOLS, null, null, "pid, " + ORDER_ITEMS);
    }

    /**
     * Columns _id, profileId, ID (tool id, e.g. "BulletinsTab"), UserModuleID and Name; the caller
     * closes the cursor.
     */
    public Cursor getAllTools() {
        // Covers every profile, sorted by pid and then by tool order.
        return toolsCursor(null, null);
    }

    public Cursor getAllTools(String pid) {
        // The leading space is needed because toolsCursor concatenates this text right after the
        // table name.
        return toolsCursor(" WHERE pid=?", args(pid));
    }

    private Cursor toolsCursor(String where, String[] selectionArgs) {
        // Only fixed literals are concatenated in; the pid is bound as a selection argument.
        return getReadableDatabase().rawQuery("SELECT rowid AS _id, pid AS profileId, tab AS ID, "
                + "item_id AS UserModuleID, name AS Name FROM " + T_TOOLS + (where == null ? "" : where)
                + " ORDER BY pid, " + ORDER_ITEMS, selectionArgs);
    }

    public boolean isToolExist() {
        // True when any profile has at least one tool.
        return count(T_TOOLS, null) > 0;
    }

    public boolean isToolExist(String pid) {
        return count(T_TOOLS, W_PID, pid) > 0;
    }

    public void removeAllTools() {
        // Unlike deleteAllProfileDetails, this leaves Preferences untouched.
        getWritableDatabase().delete(T_TOOLS, null, null);
    }

    public void removeTools(String pid) {
        getWritableDatabase().delete(T_TOOLS, W_PID, args(pid));
    }

    /**
     * Name of the tool with that tool id, "" when the profile has none.
     */
    public String getTabName(String pid, String tabId) {
        // When a tool id has several user modules, LIMIT 1 in ORDER_ITEMS order returns the name
        // of the first.
        return toolName("pid=? AND tab=?", args(pid, tabId));
    }

    /**
     * Name of the tool with that tool id and user module id (any module when userModuleId is
     * empty), "" when there is none.
     */
    public String getCustomModuleTabName(String pid, String tabId, String userModuleId) {
        // A null or empty user module id falls back to the first module with that tool id.
        if (userModuleId == null || userModuleId.length() == 0) {
            return getTabName(pid, tabId);
        }
        return toolName("pid=? AND tab=? AND item_id=?", args(pid, tabId, userModuleId));
    }

    private String toolName(String where, String[] selectionArgs) {
        Cursor cursor = getReadableDatabase().query(T_TOOLS, new String[]{C_NAME}, where, selectionArgs,
                null, null, ORDER_ITEMS, "1");
        try {
            // A stored null name is returned as "", the same as a missing tool.
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * DisplayOrderType of the tool given by its tool id, or by its user module id when
     * isCustomModule is true; 1 (server order) when the tool is not stored.
     */
    public int getDisplayOrderType(String pid, String tabId, boolean isCustomModule) {
        // With isCustomModule true, the tabId argument is compared with item_id, the user module
        // id column, not with the tool id.
        Tool tool = readOne(Tool.class, T_TOOLS, isCustomModule ? "pid=? AND item_id=?" : "pid=? AND tab=?",
                args(pid, tabId));
        // 1 is the fallback when nothing matches; otherwise the value comes from the stored JSON.
        return tool == null ? 1 : tool.getDisplayOrderType();
    }

    // =====================================================================================
    // Content items
    // =====================================================================================

    public void insertBulletin(List<Bulletin> bulletins, DatabaseHandler handler, Context context) {
        // Bulletins are keyed with tab "". Their category name goes into the name column, which
        // categoryNames groups on.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Bulletin bulletin : bulletins) {
            ContentValues row = itemRow(bulletin.getProfileID(), "", bulletin.getId(), bulletin.getItemStatus(),
                    bulletin.getIsVisible(), bulletin.getBulletinOrderNumber(), bulletin);
            row.put(C_NAME, bulletin.getCatName());
            rows.add(row);
        }
        // The badge key is "BulletinsTab" followed by the empty tab, so all of a profile's new
        // bulletins add to one count.
        saveItems(T_BULLETINS, rows, context, "BulletinsTab", handler);
    }

    public void getAllBulletins(String pid, DatabaseHandler handler) {
        // Items stored with IsVisible "false" have visible 0 and are left out here.
        deliver(handler, () -> readList(Bulletin.class, T_BULLETINS, W_PID_VISIBLE, args(pid), ORDER_ITEMS));
    }

    /**
     * Reports a failure when not stored (the push lookups then fetch the item from the service).
     */
    public void getBulletin(String pid, String id, DatabaseHandler handler) {
        // tab is not part of the match; tab is "" for every bulletin row written by
        // insertBulletin.
        deliverStored(handler, () -> readOne(Bulletin.class, T_BULLETINS, "pid=? AND item_id=?", args(pid, id)));
    }

    public boolean isBulletinsExists(String pid) {
        // Hidden items count too, since only pid is matched.
        return count(T_BULLETINS, W_PID, pid) > 0;
    }

    /**
     * Categories (no profile) from the profile search results.
     */
    public void insertBulletinCategory(List<BulletinCategory> categories, DatabaseHandler handler) {
        // Categories are stored with pid "" and tab "", keyed by the category id.
        // deleteAllProfileDetails never touches them; deleteAllContentRecords clears them.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (BulletinCategory category : categories) {
            ContentValues row = row("", "", category.id, category);
            row.put(C_NAME, category.name);
            rows.add(row);
        }
        // No status is set, so these rows are never deleted one by one and never counted as new.
        saveRows(T_BULLETIN_CATEGORY, rows, null, handler);
    }

    /**
     * The category names of the profile's bulletins in bulletin order, followed by the stored
     * categories not among them. Each BulletinCategory holds the name in both id and name.
     */
    public void getBulletinCategory(DatabaseHandler handler, String pid) {
        // LinkedHashMap keeps the first entry per id, in insertion order. Bulletin names "News"
        // and "Sports" plus stored ids "Sports" and "Events" give News, Sports, Events. A stored
        // category is merged only when its id equals a bulletin category name.
        deliver(handler, () -> {
            Map<String, BulletinCategory> categories = new LinkedHashMap<String, BulletinCategory>();
            for (BulletinCategory category : categoryNames(T_BULLETINS, W_PID_VISIBLE, args(pid))) {
                categories.put(category.id, category);
            }
            // Stored categories with a null id are skipped, since they could not be keys of the
            // map.
            for (BulletinCategory category : readList(BulletinCategory.class, T_BULLETIN_CATEGORY, null, null, "rowid")) {
                if (category.id != null && !categories.containsKey(category.id)) {
                    categories.put(category.id, category);
                }
            }
            return new ArrayList<BulletinCategory>(categories.values());
        });
    }

    /**
     * The distinct CateName values of the module's items, in item order; id and name both hold
     * the category name.
     */
    public void getCuStomModuleCategory(DatabaseHandler handler, String pid, String userModuleId) {
        // Only visible items of that one module count, through W_MODULE_VISIBLE.
        deliver(handler, () -> categoryNames(T_CUSTOM_MODULE, W_MODULE_VISIBLE, args(pid, userModuleId)));
    }

    /**
     * Groups by name and orders each group by its first item: items (ord 2, "B"), (ord 1, "A") and
     * (ord 3, "A") give A (min 1) then B (min 2). The where passed in must not be null, because it
     * is concatenated with the extra filter that drops null and empty names.
     */
    private List<BulletinCategory> categoryNames(String table, String where, String[] selectionArgs) {
        List<BulletinCategory> list = new ArrayList<BulletinCategory>();
        Cursor cursor = getReadableDatabase().query(table, new String[]{C_NAME}, where + " AND name IS NOT NULL AND name<>''",
                selectionArgs, C_NAME, null, "MIN(ord), MIN(rowid)");
        try {
            while (cursor.moveToNext()) {
                BulletinCategory category = new BulletinCategory(cursor.getString(0));
                // Copies the id into name so both fields hold the category name.
                category.name = category.id;
                list.add(category);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Event order numbers come as strings and pass through number(), so one that is null or not
     * numeric sorts as 0.
     */
    public void insertEvent(List<Event> events, DatabaseHandler handler, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Event event : events) {
            ContentValues row = itemRow(event.getProfileID(), "", event.getId(), event.getItemStatus(),
                    event.getIsVisible(), number(event.getItemOrderNumber()), event);
            // Parsed milliseconds go into their own columns so earliest and latest can be found
            // with a numeric ORDER BY. A date that does not parse leaves the column null.
            row.put(C_START, time(event.getStartDate()));
            row.put(C_END, time(event.getEndDate()));
            rows.add(row);
        }
        // The badge key is "EventCalendarTab", one count per profile.
        saveItems(T_EVENTS, rows, context, "EventCalendarTab", handler);
    }

    public void getAllEvents(String pid, DatabaseHandler handler) {
        deliver(handler, () -> readList(Event.class, T_EVENTS, W_PID_VISIBLE, args(pid), ORDER_ITEMS));
    }

    public void getEvent(String pid, String id, DatabaseHandler handler) {
        // Reports a failure when the event is not stored, the same way getBulletin does.
        deliverStored(handler, () -> readOne(Event.class, T_EVENTS, "pid=? AND item_id=?", args(pid, id)));
    }

    public boolean isEventsExits(String pid) {
        return count(T_EVENTS, W_PID, pid) > 0;
    }

    public void deleteEvent(Event event) {
        // Deletes by the full key with tab "", which is how insertEvent stores events. An event
        // that is not stored deletes nothing.
        getWritableDatabase().delete(T_EVENTS, W_KEY, args(nn(event.getProfileID()), "", nn(event.getId())));
    }

    /**
     * Start date of the earliest stored event, as stored ("MM/dd/yyyy hh:mm:ss aa"); "" when
     * there is none.
     */
    public String getEventsMinDate() {
        // Sorts on the parsed milliseconds, not the stored string, because month-first text would
        // sort by month before year. Events whose start did not parse are skipped.
        Event event = readOne(Event.class, T_EVENTS, "start_time IS NOT NULL", null, "start_time ASC");
        return event == null || event.getStartDate() == null ? "" : event.getStartDate();
    }

    /**
     * End date of the latest-ending stored event; "" when there is none.
     */
    public String getEventsMaxDate() {
        // Picks the largest end_time, skipping events whose end did not parse.
        Event event = readOne(Event.class, T_EVENTS, "end_time IS NOT NULL", null, "end_time DESC");
        return event == null || event.getEndDate() == null ? "" : event.getEndDate();
    }

    /**
     * The order number is passed through as a number, and the badge key is "UpdatesTab".
     */
    public void insertUpdate(List<Update> updates, DatabaseHandler handler, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Update update : updates) {
            rows.add(itemRow(update.getProfileID(), "", update.getId(), update.getItemStatus(),
                    update.getIsVisible(), update.getItemOrderNumber(), update));
        }
        saveItems(T_UPDATES, rows, context, "UpdatesTab", handler);
    }

    public void getAllUpdates(String pid, DatabaseHandler handler) {
        deliver(handler, () -> readList(Update.class, T_UPDATES, W_PID_VISIBLE, args(pid), ORDER_ITEMS));
    }

    public void getUpdate(String pid, String id, DatabaseHandler handler) {
        deliverStored(handler, () -> readOne(Update.class, T_UPDATES, "pid=? AND item_id=?", args(pid, id)));
    }

    public boolean isUpdatesExists(String pid) {
        return count(T_UPDATES, W_PID, pid) > 0;
    }

    /**
     * No visibility is passed, so every survey is stored as visible. With no context and no badge
     * key, saveItems raises no count for surveys.
     */
    public void insertSurvey(List<Surveys> surveys, DatabaseHandler handler) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Surveys survey : surveys) {
            rows.add(itemRow(survey.getProfileId(), "", survey.getSurveyID(), survey.getItemStatus(), null,
                    number(survey.getItemOrderNumber()), survey));
        }
        saveItems(T_SURVEYS, rows, null, null, handler);
    }

    public void getAllSurveys(String pid, DatabaseHandler handler) {
        // The visible filter never removes a survey, because insertSurvey always stores visible 1.
        deliver(handler, () -> readList(Surveys.class, T_SURVEYS, W_PID_VISIBLE, args(pid), ORDER_ITEMS));
    }

    public boolean isSurveysExists(String pid) {
        return count(T_SURVEYS, W_PID, pid) > 0;
    }

    /**
     * Photos keep the server order; the gallery sorts by POrder itself when asked to.
     */
    public void insertPhoto(List<Photo> photos, DatabaseHandler handler, Context context) {
        // ord is always 0, so list reads return photos in first-stored order. The badge key is
        // "GalleryTab".
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Photo photo : photos) {
            rows.add(itemRow(photo.getProfileId(), "", photo.getPhotoID(), photo.getItemStatus(), null, 0, photo));
        }
        saveItems(T_PHOTOS, rows, context, "GalleryTab", handler);
    }

    public void getAllPhotos(String pid, DatabaseHandler handler) {
        // Photos are never stored hidden, so every photo of the profile is returned.
        deliver(handler, () -> readList(Photo.class, T_PHOTOS, W_PID_VISIBLE, args(pid), ORDER_ITEMS));
    }

    public boolean isPhotosExists(String pid) {
        return count(T_PHOTOS, W_PID, pid) > 0;
    }

    /**
     * Like photos: always visible, ord 0, first-stored order; the badge key is "SocialMediaTab".
     */
    public void insertSMediaLink(List<SMediaLinks> links, DatabaseHandler handler, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (SMediaLinks link : links) {
            rows.add(itemRow(link.getProfileId(), "", link.getId(), link.getItemStatus(), null, 0, link));
        }
        saveItems(T_SOCIAL_LINKS, rows, context, "SocialMediaTab", handler);
    }

    public void getAllSocial(String pid, DatabaseHandler handler) {
        deliver(handler, () -> readList(SMediaLinks.class, T_SOCIAL_LINKS, W_PID_VISIBLE, args(pid), ORDER_ITEMS));
    }

    public boolean isSocialLinksExists(String pid) {
        return count(T_SOCIAL_LINKS, W_PID, pid) > 0;
    }

    public void deleteSMediaLinks() {
        // Clears the links of every profile, without transaction or Preferences changes.
        getWritableDatabase().delete(T_SOCIAL_LINKS, null, null);
    }

    public void deleteSMediaLinks(String pid) {
        getWritableDatabase().delete(T_SOCIAL_LINKS, W_PID, args(pid));
    }

    public void insertWbLink(List<WebLinks> links, DatabaseHandler handler, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (WebLinks link : links) {
            // The link's category id goes into ref, next to the usual item columns.
            ContentValues row = itemRow(link.getmProfileId(), "", link.getLinkId(), link.getItemStatus(), null,
                    link.getItemOrderNumber(), link);
            row.put(C_REF, link.getmCategoryID());
            rows.add(row);
        }
        // The badge key is "WebLinksTab".
        saveItems(T_WEB_LINKS, rows, context, "WebLinksTab", handler);
    }

    public void getAllWebLinks(String pid, DatabaseHandler handler) {
        deliver(handler, () -> readList(WebLinks.class, T_WEB_LINKS, W_PID_VISIBLE, args(pid), ORDER_ITEMS));
    }

    public boolean isWebLinksExists(String pid) {
        return count(T_WEB_LINKS, W_PID, pid) > 0;
    }

    public void insertWbLinkCategory(List<WebLinksCategory> categories, DatabaseHandler handler) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (WebLinksCategory category : categories) {
            // Keyed per profile by the category id, with the category name in the name column. No
            // status, so no row-by-row deletes.
            ContentValues row = row(category.getmProfileID(), "", category.getmWeblinksCatID(), category);
            row.put(C_NAME, category.mWeblinksCatName);
            rows.add(row);
        }
        saveRows(T_WEB_LINK_CATEGORY, rows, null, handler);
    }

    public void getAllWebLinksCat(String pid, DatabaseHandler handler) {
        // Returned in first-stored order.
        deliver(handler, () -> readList(WebLinksCategory.class, T_WEB_LINK_CATEGORY, W_PID, args(pid), "rowid"));
    }

    public boolean isWebLinkCategoryExists(String pid) {
        return count(T_WEB_LINK_CATEGORY, W_PID, pid) > 0;
    }

    /**
     * Custom module items are keyed by profile, user module id and CustomBulletinID; their badge
     * key is the user module id.
     */
    public void insertCUstomModule(List<CustomModule> items, DatabaseHandler handler, Context context) {
        // tab holds the user module id, so the same CustomBulletinID in two modules makes two
        // rows. CateName goes into name for getCuStomModuleCategory.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (CustomModule item : items) {
            ContentValues row = itemRow(item.getProfileID(), item.getUserModuleID(), item.getCustomBulletinID(),
                    item.getItemStatus(), item.getIsVisibe(), item.getItemOrderNumber(), item);
            row.put(C_NAME, item.getCateName());
            rows.add(row);
        }
        // The empty badge prefix makes the badge key just the user module id.
        saveItems(T_CUSTOM_MODULE, rows, context, "", handler);
    }

    public void getCustomModule(String pid, String userModuleId, DatabaseHandler handler) {
        // Only visible items of that module, in item order.
        deliver(handler, () -> readList(CustomModule.class, T_CUSTOM_MODULE, W_MODULE_VISIBLE, args(pid, userModuleId), ORDER_ITEMS));
    }

    /**
     * One custom module item by profile and CustomBulletinID, in whichever module it is; a failure
     * when not stored.
     */
    public void getCustomModuleItem(String pid, String id, DatabaseHandler handler) {
        // tab is not matched, so when several modules hold the same id, the first in ORDER_ITEMS
        // order is returned.
        deliverStored(handler, () -> readOne(CustomModule.class, T_CUSTOM_MODULE, "pid=? AND item_id=?", args(pid, id)));
    }

    public boolean isCustommodulesExists(String pid, String userModuleId) {
        // Counts hidden items too.
        return count(T_CUSTOM_MODULE, "pid=? AND tab=?", pid, userModuleId) > 0;
    }

    public void insertPrivateCallbuttonAddOnsItems(List<PrivateCallbuttonAddOnsItems> items, DatabaseHandler handler, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (PrivateCallbuttonAddOnsItems item : items) {
            // No visibility is passed, so all these items are visible. The badge key is
            // "Callbutton" followed by the user module id.
            rows.add(itemRow(item.getProfileId(), item.getUserModuleId(), item.getCustomId(), item.getItemStatus(),
                    null, item.getItemOrderNumber(), item));
        }
        saveItems(T_PRIVATE_CALL, rows, context, "Callbutton", handler);
    }

    public void getPrivateCallButtonAddOns(String pid, String userModuleId, DatabaseHandler handler) {
        deliver(handler, () -> {
            // Every item qualifies under visible=1, since insertPrivateCallbuttonAddOnsItems
            // stores them all as visible.
            return readList(PrivateCallbuttonAddOnsItems.class, T_PRIVATE_CALL, W_MODULE_VISIBLE,
                    args(pid, userModuleId), ORDER_ITEMS);
        });
    }

    public boolean isPrivateCallButtonAddOnsExists(String pid, String userModuleId) {
        return count(T_PRIVATE_CALL, "pid=? AND tab=?", pid, userModuleId) > 0;
    }

    /**
     * The items of one private call add-on module; tabId is the tool id of that module
     * (PrivateCallAddOnsTab), whose items all live in the same table.
     */
    public boolean isPrivateCallButtonAddOnsExists(String pid, String tabId, String userModuleId) {
        // tabId is not used; the result is exactly the two-argument check.
        return isPrivateCallButtonAddOnsExists(pid, userModuleId);
    }

    public boolean isPrivateCallButtonExist() {
        // True when any profile has any private call add-on item.
        return count(T_PRIVATE_CALL, null) > 0;
    }

    public boolean isPrivateCallButtonExist(String pid) {
        return count(T_PRIVATE_CALL, W_PID, pid) > 0;
    }

    public void insertPublicCallbuttonAddOnsItems(List<PublicCallbuttonAddOnsItems> items, DatabaseHandler handler, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (PublicCallbuttonAddOnsItems item : items) {
            // Always visible, and the badge key is "PublicCallAddOnsTab" followed by the user
            // module id.
            rows.add(itemRow(item.getProfileId(), item.getUserModuleId(), item.getCustomId(), item.getItemStatus(),
                    null, item.getItemOrderNumber(), item));
        }
        saveItems(T_PUBLIC_CALL, rows, context, "PublicCallAddOnsTab", handler);
    }

    public void getPublicCallButtonAddOns(String pid, String userModuleId, DatabaseHandler handler) {
        // Reads one module's items in ORDER_ITEMS order.
        deliver(handler, () -> {
            return readList(PublicCallbuttonAddOnsItems.class, T_PUBLIC_CALL, W_MODULE_VISIBLE,
                    args(pid, userModuleId), ORDER_ITEMS);
        });
    }

    public boolean isPublicCallButtonAddOnsExists(String pid, String userModuleId) {
        return count(T_PUBLIC_CALL, "pid=? AND tab=?", pid, userModuleId) > 0;
    }

    /**
     * A PSC item that arrives without a last-scanned date keeps the one stored on this device.
     */
    private ContentValues pscRow(SQLiteDatabase db, PrivateSmartConnect item) {
        // Only an empty incoming date triggers the lookup. The stored date is copied into the
        // caller's object before it is serialised, so the object passed in comes back changed.
        if (item.getLastScannedDate().equals("")) {
            // Reads through the database passed in, by the full key; a null orderBy is fine
            // because the key matches at most one row.
            PrivateSmartConnect stored = readOne(db, PrivateSmartConnect.class, T_PSC, W_KEY,
                    args(nn(item.getProfileId()), nn(item.getUserModuleId()), nn(item.getCustomId())), null);
            if (stored != null && !stored.getLastScannedDate().equals("")) {
                item.setLastScannedDate(stored.getLastScannedDate());
            }
        }
        // The badge key is built in the insert methods as "PrivateSmartConnectAddOnsTab" followed
        // by the user module id.
        return itemRow(item.getProfileId(), item.getUserModuleId(), item.getCustomId(), item.getItemStatus(),
                item.getIsVisible(), item.getItemOrderNumber(), item);
    }

    public void insertPrivateSmartConnectItems(List<PrivateSmartConnect> items, DatabaseHandler handler, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        // The lookups run before saveItems opens its transaction. A failure while building rows is
        // reported and nothing is stored.
        try {
            SQLiteDatabase db = getWritableDatabase();
            for (PrivateSmartConnect item : items) {
                rows.add(pscRow(db, item));
            }
        } catch (Exception e) {
            failure(handler, e);
            return;
        }
        // Only reached when every row was built, so saveItems stores either the whole list or
        // nothing.
        saveItems(T_PSC, rows, context, "PrivateSmartConnectAddOnsTab", handler);
    }

    /**
     * Has no handler and no try around pscRow, so a failure while building the row is thrown to
     * the caller, and a failure in saveItems is only printed.
     */
    public void insertOrUpdatePSCItem(PrivateSmartConnect item, Context context) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        rows.add(pscRow(getWritableDatabase(), item));
        saveItems(T_PSC, rows, context, "PrivateSmartConnectAddOnsTab", null);
    }

    public void getPrivateSmartConnectItems(String pid, String userModuleId, DatabaseHandler handler) {
        // Only visible items of the module, in item order.
        deliver(handler, () -> readList(PrivateSmartConnect.class, T_PSC, W_MODULE_VISIBLE, args(pid, userModuleId), ORDER_ITEMS));
    }

    /**
     * Null when the module has no item with that CustomID.
     */
    public PrivateSmartConnect getPSCItem(String pid, String userModuleId, String customId) {
        // Matches the full key, so the result is the one stored row or null.
        return readOne(PrivateSmartConnect.class, T_PSC, W_KEY, args(pid, userModuleId, customId));
    }

    public boolean isPrivateSmartConnectItemExists(String pid, String userModuleId) {
        return count(T_PSC, "pid=? AND tab=?", pid, userModuleId) > 0;
    }

    /**
     * Stores the time the item's QR code was last scanned (all modules of the profile holding
     * that CustomID).
     */
    public void updatePSCScanedDate(String customId, String pid, String dateTime) {
        // One transaction covers every module of the profile that holds this CustomID.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each matching row is read back, its date replaced and only the data column
            // rewritten, so status, visibility, order and badge counts stay as they were.
            for (PrivateSmartConnect item : readList(db, PrivateSmartConnect.class, T_PSC, "pid=? AND item_id=?",
                    args(pid, customId), null)) {
                item.setLastScannedDate(dateTime);
                ContentValues values = new ContentValues();
                values.put(C_DATA, toJson(item));
                // Each row is addressed by its full key, using the user module id read back from
                // that row's own JSON.
                db.update(T_PSC, values, W_KEY, args(nn(pid), nn(item.getUserModuleId()), nn(customId)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // =====================================================================================
    // About us, home, banner ads, default images, help content
    // =====================================================================================

    public void insertAboutUSContent(List<AboutUs> items, DatabaseHandler handler) {
        // Keyed by (pid, "", ""), so each profile has one about-us row, and a newer one overwrites
        // it in place.
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (AboutUs item : items) {
            rows.add(row(item.getProfileId(), "", "", item));
        }
        saveRows(T_ABOUT_US, rows, null, handler);
    }

    public void insertAboutUSContent(AboutUs item, DatabaseHandler handler) {
        // Wraps the single item so it takes the same transaction path as a list.
        List<AboutUs> items = new ArrayList<AboutUs>();
        items.add(item);
        insertAboutUSContent(items, handler);
    }

    /**
     * The profile's about-us HTML, null when not stored.
     */
    public void getAboutUs(String pid, DatabaseHandler handler) {
        deliver(handler, () -> {
            AboutUs aboutUs = readOne(AboutUs.class, T_ABOUT_US, W_PID, args(pid));
            // A missing row is delivered as a null success, not as a failure.
            return aboutUs == null ? null : aboutUs.getHtmlContent();
        });
    }

    public boolean isAboutUsExist(String pid) {
        return count(T_ABOUT_US, W_PID, pid) > 0;
    }

    public void insertHomeContent(List<Home> items, DatabaseHandler handler) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (Home item : items) {
            // Same single-row-per-profile keying as about-us.
            rows.add(row(item.getProfileId(), "", "", item));
        }
        saveRows(T_HOME, rows, null, handler);
    }

    public void insertHomeContent(Home item, DatabaseHandler handler) {
        // Wraps the single item in a list for the same write path.
        List<Home> items = new ArrayList<Home>();
        items.add(item);
        insertHomeContent(items, handler);
    }

    /**
     * The profile's home HTML, null when not stored.
     */
    public void getHome(String pid, DatabaseHandler handler) {
        deliver(handler, () -> {
            Home home = readOne(Home.class, T_HOME, W_PID, args(pid));
            // null here is a success, unlike the deliverStored lookups.
            return home == null ? null : home.getHtmlContent();
        });
    }

    public boolean isHomeExist(String pid) {
        return count(T_HOME, W_PID, pid) > 0;
    }

    /**
     * No handler, so a failed write is only printed. Order_No goes into ord and sets the read
     * order.
     */
    public void insertBannerAds(List<BannerAds> ads) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (BannerAds ad : ads) {
            ContentValues row = row(ad.getProfileID(), "", ad.getBannerAdsID(), ad);
            row.put(C_ORD, ad.getOrder_No());
            rows.add(row);
        }
        saveRows(T_BANNER_ADS, rows, null, null);
    }

    public void getBannerAds(String pid, DatabaseHandler handler) {
        // Ordered by Order_No, and by first-stored order within equal numbers.
        deliver(handler, () -> readList(BannerAds.class, T_BANNER_ADS, W_PID, args(pid), ORDER_ITEMS));
    }

    public void deleteBannerAds() {
        // Clears the ads of every profile.
        getWritableDatabase().delete(T_BANNER_ADS, null, null);
    }

    public void deleteBannerAds(String pid) {
        getWritableDatabase().delete(T_BANNER_ADS, W_PID, args(pid));
    }

    /**
     * App images and settings, one row per Name.
     */
    public void insertDefaultImage(List<DefaultImages> images, DatabaseHandler handler) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (DefaultImages image : images) {
            // Keyed by Name with pid "", so images are shared across profiles and survive
            // deleteAllProfileDetails. The column called name holds the image's Type here.
            ContentValues row = row("", "", image.getName(), image);
            row.put(C_NAME, image.getType());
            rows.add(row);
        }
        saveRows(T_DEFAULT_IMAGES, rows, null, handler);
    }

    public boolean isDefaultImagesExist() {
        return count(T_DEFAULT_IMAGES, null) > 0;
    }

    /**
     * One help page per help type ("HomeHelp", "SearchHelp").
     */
    public void insertHelpContent(List<HelpContent> items, DatabaseHandler handler) {
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (HelpContent item : items) {
            // Keyed by help type with pid "", so a new page of the same type replaces the old one
            // in place.
            ContentValues row = row("", "", item.getHelpType(), item);
            row.put(C_NAME, item.getHelpName());
            rows.add(row);
        }
        saveRows(T_HELP_CONTENT, rows, null, handler);
    }

    /**
     * The help page of that type, null when not stored.
     */
    public void getHelpContent(String helpType, DatabaseHandler handler) {
        // Matches item_id only; pid and tab are "" for every help row.
        deliver(handler, () -> readOne(HelpContent.class, T_HELP_CONTENT, "item_id=?", args(helpType)));
    }

    // =====================================================================================
    // Clearing
    // =====================================================================================

    /**
     * Removes the content of every profile; profiles, tools, app images and help stay.
     */
    public void deleteAllContentRecords() {
        // Runs in one transaction. Badge counts and other Preferences are not changed here.
        deleteTables(CONTENT_TABLES);
    }

    /**
     * Empties every table.
     */
    public void deleteAllAppData() {
        // Two separate transactions, so if the second fails, the content tables stay empty.
        deleteTables(CONTENT_TABLES);
        deleteTables(OTHER_TABLES);
    }

    private void deleteTables(String[] tables) {
        // Each call is all-or-nothing for its array of tables.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : tables) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // =====================================================================================
    // Row helpers
    // =====================================================================================

    private static String nn(String value) {
        // Turns null into "", which the NOT NULL DEFAULT '' key columns store and match.
        return value == null ? "" : value;
    }

    /**
     * Returns a new array with nulls replaced: args(null, "5") gives {"", "5"}.
     */
    private static String[] args(String... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = nn(values[i]);
        }
        return result;
    }

    /**
     * Sets only the key and the JSON. On an update, the other columns keep their stored values; on
     * an insert they take the defaults (visible 1, ord 0) or null.
     */
    private static ContentValues row(String pid, String tab, String itemId, Object model) {
        ContentValues row = new ContentValues();
        row.put(C_PID, nn(pid));
        row.put(C_TAB, nn(tab));
        row.put(C_ITEM_ID, nn(itemId));
        row.put(C_DATA, toJson(model));
        return row;
    }

    /**
     * A content item row; an IsVisible of "false" hides the item from the list reads.
     */
    private static ContentValues itemRow(String pid, String tab, String itemId, String status, String isVisible,
                                         double order, Object model) {
        // order is a double so fractional order numbers keep their place. Only a case-insensitive
        // "false" hides an item; null, "", "true" and any other text give visible 1.
        ContentValues row = row(pid, tab, itemId, model);
        row.put(C_STATUS, status);
        row.put(C_VISIBLE, "false".equalsIgnoreCase(isVisible) ? 0 : 1);
        row.put(C_ORD, order);
        return row;
    }

    /**
     * " 3 " gives 3.0. null, "" or "abc" give 0, since the catch also takes the
     * NullPointerException from trim on null.
     */
    private static double number(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Millis of a "MM/dd/yyyy hh:mm:ss aa" date, null when it does not parse.
     */
    private static Long time(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat is made per call because instances are not thread-safe.
            // Locale.US keeps the AM/PM markers in English whatever the device language.
            return new SimpleDateFormat(Constants.DATE_TIME_FORMAT, Locale.US).parse(date.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Updates the row with the same key, or inserts it when there is none.
     */
    private static boolean upsert(SQLiteDatabase db, String table, ContentValues row) {
        // The key is read back from the row itself, with nulls mapped to "" to match what row()
        // stored.
        String[] key = args(row.getAsString(C_PID), row.getAsString(C_TAB), row.getAsString(C_ITEM_ID));
        // The update sets only the columns present in the row and keeps the rowid, which preserves
        // first-insert order. It returns false so callers know the item was already stored.
        if (db.update(table, row, W_KEY, key) > 0) {
            return false;
        }
        // insertOrThrow throws on a constraint error instead of returning -1, which makes
        // saveItems roll back the whole batch.
        db.insertOrThrow(table, null, row);
        return true;
    }

    private void saveRows(String table, List<ContentValues> rows, Context context, DatabaseHandler handler) {
        // Passing a null badge key means saveItems skips all badge counting, whatever context is
        // given.
        saveItems(table, rows, context, null, handler);
    }

    /**
     * Stores the rows in one transaction: a row whose status is "delete" removes the stored row,
     * any other row is inserted or updated. When countPrefix and context are given, each visible
     * "New" item that was not stored before adds one to the badge count countPrefix + tab of its
     * profile, and IS_NEW_ITEM_FOUND is set. Reports Boolean.TRUE through the handler.
     */
    private void saveItems(String table, List<ContentValues> rows, Context context, String countPrefix,
                           DatabaseHandler handler) {
        // New items are tallied per (profile, badge key) inside the transaction, so Preferences is
        // read and written only once per key after the commit.
        Map<String, Integer> newItems = new LinkedHashMap<String, Integer>();
        try {
            // Opening the database inside the outer try means an open failure is reported to the
            // handler too.
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                for (ContentValues row : rows) {
                    // Rows built by row() have no status, so they are never deleted this way and
                    // never counted as new.
                    String status = row.getAsString(C_STATUS);
                    // Deleting an item that is not stored changes nothing, and deletions never
                    // lower a badge count.
                    if (Constants.DELETE.equalsIgnoreCase(status)) {
                        db.delete(table, W_KEY, args(row.getAsString(C_PID), row.getAsString(C_TAB),
                                row.getAsString(C_ITEM_ID)));
                        continue;
                    }
                    // upsert returns true only for a first insert, so a NEW item sent again is an
                    // update and is not counted twice.
                    boolean inserted = upsert(db, table, row);
                    if (inserted && Constants.NEW.equalsIgnoreCase(status)
                            && !Integer.valueOf(0).equals(row.getAsInteger(C_VISIBLE))) {
                        // The newline separates pid from badge key, and split("\n", 2) cuts at the
                        // first one. Profile "12", prefix "BulletinsTab" and tab "" give
                        // "12\nBulletinsTab".
                        String key = row.getAsString(C_PID) + "\n" + countPrefix + row.getAsString(C_TAB);
                        Integer count = newItems.get(key);
                        newItems.put(key, count == null ? 1 : count + 1);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // The whole batch has been rolled back, no badge count changes, and the handler gets
            // the generic failure message.
            failure(handler, e);
            return;
        }
        // Runs only after the commit, and only when both context and badge key were given.
        if (context != null && countPrefix != null && !newItems.isEmpty()) {
            for (Map.Entry<String, Integer> entry : newItems.entrySet()) {
                String[] key = entry.getKey().split("\n", 2);
                // Adds to the stored count: 2 already stored plus 3 new gives 5.
                int count = Preferences.getNewlyAddedCount(context, key[0], key[1]);
                Preferences.addTabCount(key[0], key[1], count + entry.getValue(), context);
            }
            // Set once per batch that found at least one new item.
            Preferences.add(Preferences.PrefType.IS_NEW_ITEM_FOUND, true, context);
        }
        // Also reached for an empty row list, which reports success without touching the database.
        success(handler, Boolean.TRUE);
    }

    private long count(String table, String where, String... selectionArgs) {
        // With a null where, the arguments are dropped and every row is counted. Otherwise nulls
        // in them become "".
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where,
                where == null ? null : args(selectionArgs));
    }

    private <T> List<T> readList(Class<T> type, String table, String where, String[] selectionArgs, String orderBy) {
        return readList(getReadableDatabase(), type, table, where, selectionArgs, orderBy);
    }

    /**
     * Only the data column is read, in orderBy order; a null orderBy leaves the order to SQLite.
     */
    private static <T> List<T> readList(SQLiteDatabase db, Class<T> type, String table, String where,
                                        String[] selectionArgs, String orderBy) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(table, new String[]{C_DATA}, where, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // A row that fromJson cannot parse throws IllegalStateException, which deliver
                // turns into a failure or which reaches direct callers.
                list.add(fromJson(cursor.getString(0), type));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private <T> T readOne(Class<T> type, String table, String where, String[] selectionArgs) {
        // Uses ORDER_ITEMS, so when several rows match, the one with the lowest ord, then the
        // oldest rowid, is returned.
        return readOne(getReadableDatabase(), type, table, where, selectionArgs, ORDER_ITEMS);
    }

    private <T> T readOne(Class<T> type, String table, String where, String[] selectionArgs, String orderBy) {
        return readOne(getReadableDatabase(), type, table, where, selectionArgs, orderBy);
    }

    private static <T> T readOne(SQLiteDatabase db, Class<T> type, String table, String where,
                                 String[] selectionArgs, String orderBy) {
        // LIMIT 1 stops after the first row in the given order.
        Cursor cursor = db.query(table, new String[]{C_DATA}, where, selectionArgs, null, null, orderBy, "1");
        try {
            // Returns null when nothing matched, which deliverStored turns into a failure.
            return cursor.moveToFirst() ? fromJson(cursor.getString(0), type) : null;
        } finally {
            cursor.close();
        }
    }

    // =====================================================================================
    // Handler reporting
    // =====================================================================================

    /**
     * Runs the query and hands its result, or the failure, to the handler (if any).
     */
    private static void deliver(DatabaseHandler handler, Callable<Object> query) {
        Object result;
        try {
            // Runs synchronously on the calling thread, and Callable<Object> lets each lambda
            // return its own type.
            result = query.call();
        } catch (Exception e) {
            failure(handler, e);
            return;
        }
        // Called outside the try, so an exception thrown inside the handler's onSuccess reaches
        // the caller instead of also triggering onFailure.
        success(handler, result);
    }

    /**
     * Like deliver, but a query that finds nothing is reported as a failure.
     */
    private static void deliverStored(DatabaseHandler handler, Callable<Object> query) {
        // A null result becomes an exception that the outer deliver catches, so the handler sees
        // onFailure with the generic message.
        deliver(handler, () -> {
            Object result = query.call();
            if (result == null) {
                throw new Exception("Not stored.");
            }
            return result;
        });
    }

    private static void success(DatabaseHandler handler, Object result) {
        // With no handler, the result is simply dropped.
        if (handler != null) {
            handler.onSuccess(result);
        }
    }

    private static void failure(DatabaseHandler handler, Exception e) {
        // The stack trace is always printed. The handler gets only Constants.FAILURE_MESSAGE,
        // never the exception.
        e.printStackTrace();
        if (handler != null) {
            handler.onFailure(Constants.FAILURE_MESSAGE);
        }
    }

    // =====================================================================================
    // Model <-> JSON (every non-static String, primitive and Date field, by name)
    // =====================================================================================

    private static synchronized List<Field> fields(Class<?> type) {
        // Synchronized because the static HashMap is shared by every thread that reads or writes
        // models.
        List<Field> fields = sFields.get(type);
        if (fields == null) {
            fields = new ArrayList<Field>();
            // Walks up to Object so inherited fields are included, with the class's own fields
            // listed before those of its superclasses.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    Class<?> t = field.getType();
                    // Static, transient and synthetic fields are skipped, as are fields of any
                    // type not listed, such as lists, nested models or boxed numbers. Those are
                    // not stored and come back as the no-argument constructor leaves them.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || !(t == String.class || t == Date.class || t == int.class || t == long.class
                            || t == boolean.class || t == double.class || t == float.class)) {
                        continue;
                    }
                    // Lets private fields be read and written through reflection.
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            sFields.put(type, fields);
        }
        return fields;
    }

    /**
     * Every listed field is written, nulls as JSONObject.NULL, so fromJson can tell a stored null
     * from a missing key.
     */
    private static String toJson(Object model) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value instanceof Date) {
                    // Dates are stored as epoch milliseconds, which fromJson turns back into a
                    // Date.
                    value = ((Date) value).getTime();
                }
                json.put(field.getName(), value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            // Wrapped in an unchecked exception so the write fails at once and an enclosing
            // transaction rolls back.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    /**
     * The model needs a no-argument constructor of any visibility; without one, the read fails
     * with IllegalStateException.
     */
    private static <T> T fromJson(String data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            JSONObject json = new JSONObject(data);
            for (Field field : fields(type)) {
                String name = field.getName();
                Class<?> t = field.getType();
                // Keys missing from the JSON leave the constructor's value, so a field added to a
                // model after rows were stored reads as its default.
                if (!json.has(name)) {
                    continue;
                }
                if (json.isNull(name)) {
                    // A stored null for a primitive leaves its default value instead of failing
                    // the set.
                    if (!t.isPrimitive()) {
                        field.set(item, null);
                    }
                } else if (t == String.class) {
                    // getString turns a stored number into its text, so a field that changed type
                    // still reads.
                    field.set(item, json.getString(name));
                } else if (t == Date.class) {
                    field.set(item, new Date(json.getLong(name)));
                } else if (t == int.class) {
                    // getInt also accepts numeric strings and truncates doubles: "5" and 5.9 both
                    // give 5.
                    field.setInt(item, json.getInt(name));
                } else if (t == long.class) {
                    field.setLong(item, json.getLong(name));
                } else if (t == boolean.class) {
                    field.setBoolean(item, json.getBoolean(name));
                } else if (t == double.class) {
                    field.setDouble(item, json.getDouble(name));
                } else if (t == float.class) {
                    // JSONObject keeps a float as a double, so it is read back as a double and
                    // narrowed.
                    field.setFloat(item, (float) json.getDouble(name));
                }
            }
            return item;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
