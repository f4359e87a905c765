/*
 * Gives the app one entry point to the local USPDhubDB store for businesses and their content.
 * Methods that take a request tag and a DbQueryCallback wrap them in a DatabaseHandler and queue
 * the database call on one background thread. Those tasks run one at a time in the order they were
 * submitted, and results come back through the handler rather than as a return value. The other
 * methods call the database directly on the caller's thread and return its list, cursor, boolean
 * or string, so they do not wait for queued work. Many inserts come in pairs: a queued form with a
 * callback, and a direct form that passes null where the handler goes.
 */
package com.jalbevo.uspdhub.database;

import android.content.Context;
import android.database.Cursor;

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

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance holds one database object and one single-thread executor, and every queued method
 * on the instance shares that executor.
 */
public class DatabaseQueryManager {

    /**
     * Cached by getInstance: set on the first call and returned unchanged on every later call.
     */
    private static DatabaseQueryManager databaseQueryManager;
    /**
     * Obtained in the constructor, then used both by queued tasks on the executor thread and by
     * direct calls on whatever thread invokes them.
     */
    private USPDhubDB database;
    /**
     * Single worker thread, so queued tasks run one at a time in submission order. For example, an
     * insertOrReplaceBulletins queued before fetchBulletins finishes before the fetch starts.
     */
    private ExecutorService executorService ;

    /**
     * Creates the manager on the first call and returns the cached one afterwards. The context
     * passed on later calls is not used, because the existing instance comes back as is.
     */
    public static DatabaseQueryManager getInstance(Context context){
        return databaseQueryManager==null?(databaseQueryManager=new DatabaseQueryManager(context)):databaseQueryManager;
    }

    /**
     * The constructor is public, so code can also build a separate manager with its own executor;
     * tasks queued on two managers are not ordered against each other.
     */
    public DatabaseQueryManager(Context context) {
        // Created before anything can be queued, so every queueing method below finds a ready
        // executor.
        executorService = Executors.newSingleThreadExecutor();
        if (database == null) {
            // The database object comes from USPDhubDB.shareInstance with the given context.
            database = USPDhubDB.shareInstance(context);
        }
    }

    /**
     * Queued read of all businesses. Nothing is returned here; the database call receives a
     * DatabaseHandler built from requestTag and the callback.
     */
    public void fetchBusiness(int requestTag, DbQueryCallback<Object> dbQueryCallback){
        // Built on the caller's thread before queueing, so requestTag and the callback are fixed
        // at submission time; the method itself returns at once.
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        // The anonymous Runnable captures databaseHandler and the effectively final parameters;
        // the query runs later on the executor thread.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllBusinesses(databaseHandler);
            }
        });
    }

    /**
     * Same queued pattern, with parentPid passed through unchanged to getAllSubAppBusinesses.
     */
    public void fetchSubAppBusiness(int requestTag, String parentPid, DbQueryCallback<Object> dbQueryCallback){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllSubAppBusinesses(databaseHandler,parentPid);
            }
        });
    }

    /**
     * Here the database call takes profileId first and the handler second, whereas
     * getBulletinCategory in the next method takes the handler first.
     */
    public void fetchBulletins(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllBulletins(profileId,databaseHandler);
            }
        });
    }

    public void fetchBulletinsCategory(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getBulletinCategory(databaseHandler,profileId);
            }
        });
    }


    /**
     * Forwards pid and uid in that order, after the handler.
     */
    public void fetchCustomModuleCategory(int requestTag, DbQueryCallback<Object> dbQueryCallback, String pid, String uid){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getCuStomModuleCategory(databaseHandler,pid,uid);
            }
        });
    }

    public void fetchUpdates(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllUpdates(profileId,databaseHandler);
            }
        });
    }

    public void fetchEvents(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllEvents(profileId,databaseHandler);
            }
        });
    }

    public void fetchSurveys(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllSurveys(profileId,databaseHandler);
            }
        });
    }

    public void fetchWebLinks(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllWebLinks(profileId,databaseHandler);
            }
        });
    }

    public void fetchWebLinksCategory(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllWebLinksCat(profileId,databaseHandler);
            }
        });
    }

    /**
     * The photo, social-link, about-us and home fetches below follow the same queued pattern, each
     * passing profileId and then the handler.
     */
    public void fetctPhotos(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllPhotos(profileId,databaseHandler);
            }
        });
    }

    public void fetctSocialLinks(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAllSocial(profileId,databaseHandler);
            }
        });
    }

    public void fetctAboutUs(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getAboutUs(profileId,databaseHandler);
            }
        });
    }

    public void fetctHome(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getHome(profileId,databaseHandler);
            }
        });
    }

    public void fetchTools(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getTools(profileId,databaseHandler);
            }
        });
    }

    /**
     * Needs both profileId and userModuleId. The private and public call-button add-on fetches and
     * the smart-connect fetch after it take the same pair.
     */
    public void fetchCustomModule(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId, String userModuleId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getCustomModule(profileId,userModuleId,databaseHandler);
            }
        });
    }

    public void fetchPrivateCallButtonAddOns(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId, String userModuleId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getPrivateCallButtonAddOns(profileId,userModuleId, databaseHandler);
            }
        });
    }

    public void fetchPublicCallButtonAddOns(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId, String userModuleId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getPublicCallButtonAddOns(profileId,userModuleId, databaseHandler);
            }
        });
    }

    public void fetchPrivateSmartConnectItems(int requestTag, DbQueryCallback<Object> dbQueryCallback, String profileId, String userModuleId){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getPrivateSmartConnectItems(profileId,userModuleId, databaseHandler);
            }
        });
    }

    /**
     * Runs on the caller's thread rather than the executor and returns the item directly. It does
     * not wait for a queued insertUpdatePrivateSmartConnectItems to finish.
     */
    public PrivateSmartConnect getPSCItem(String profileId, String userModuleId, String customId){
        return database.getPSCItem(profileId,userModuleId,customId);
    }

    /**
     * Keyed by helpType rather than by a profile id.
     */
    public void fetchHelpContent(int requestTag, DbQueryCallback<Object> dbQueryCallback, String helpType){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getHelpContent(helpType, databaseHandler);
            }
        });
    }


    /**
     * Direct read: the list is returned on the caller's thread, so the query also runs on that
     * thread.
     */
    public List<Tool> fetchAllToolsWithOutPID() {
        return database.getAllToolsWithOutPID();
    }
    /**
     * Returns the database's Cursor without closing it, so the caller owns it and must close it
     * after reading.
     */
    public Cursor getAllTools() {
        return database.getAllTools();
    }

    /**
     * Profile-filtered overload, with the same cursor ownership as the one above.
     */
    public Cursor getAllTools(String profileId) {
        return database.getAllTools(profileId);
    }

    /**
     * Direct insert with no handler, so no completion is reported to the caller.
     */
    public void insertBusiness(Company content) {
        database.insertBusiness(content);
    }

    /**
     * Queued form of the single-business insert; completion goes through the handler.
     */
    public void insertBusiness(int requestTag, Company content, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertBusiness(content, databaseHandler);
            }
        });
    }



    /**
     * The context is captured by the task and forwarded to insertBulletin, so it stays referenced
     * until the task has run.
     */
    public void insertOrReplaceBulletins(int requestTag, List<Bulletin> BulletinsList, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertBulletin(BulletinsList,databaseHandler,context);
            }
        });
    }

    /**
     * Direct counterpart: it passes null where the handler goes, so insertBulletin runs on the
     * caller's thread with no handler.
     */
    public void insertOrReplaceBulletins( List<Bulletin> BulletinsList, Context context) {
        database.insertBulletin(BulletinsList,null,context);
    }

    /**
     * Queued bulk insert that reports back through the handler.
     */
    public void insertOrReplaceBussiness(int requestTag, List<Company> BusinessList, DbQueryCallback<Object> dbQueryCallback) {
        // The handler is created before queueing, so this bulk insert reports under the requestTag
        // given at the call.
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertBusiness(BusinessList, databaseHandler);
            }
        });
    }

    /**
     * Runs immediately on the caller's thread. Nothing orders it against business tasks still
     * waiting on the executor.
     */
    public void insertOrReplaceBussiness(List<Company> BusinessList) {
        database.insertBusiness(BusinessList);

    }
    /**
     * Forwards to insertBusinessAndUpdate directly, with no handler and no queueing.
     */
    public void insertBusinessAndUpdate(List<Company> BusinessList) {
        database.insertBusinessAndUpdate(BusinessList);

    }


    /**
     * Queued event insert; any fetchEvents queued afterwards on this manager starts only after
     * this write task ends.
     */
    public void insertOrReplaceEvents(int requestTag, List<Event> EventList, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertEvent(EventList, databaseHandler, context);
            }
        });
    }


    public void insertOrReplaceEvents(List<Event> EventList, Context context) {
        database.insertEvent(EventList, null,context);
    }

    /**
     * Banner ads have only a direct insert, while their read, getBannerAds, is queued.
     */
    public void insertBannderAdds(List<BannerAds> addsList) {
        database.insertBannerAds(addsList);
    }

    /**
     * List overload. The single-item insertAboutUs further down reaches an insertAboutUSContent
     * overload that takes one AboutUs.
     */
    public void insertOrReplaceAboutUsList(int requestTag, List<AboutUs> EventList, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertAboutUSContent(EventList, databaseHandler);
            }
        });
    }


    public void insertOrReplaceAboutUsList(List<AboutUs> EventList) {
        database.insertAboutUSContent(EventList, null);
    }

    public void insertOrReplaceHomeList(int requestTag, List<Home> EventList, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertHomeContent(EventList, databaseHandler);
            }
        });
    }


    public void insertOrReplaceHomeList(List<Home> EventList) {
        database.insertHomeContent(EventList, null);
    }

    /**
     * Default images have only this queued insert; isDefaultImagesExist is their direct check.
     */
    public void insertDefaultImages(int requestTag, List<DefaultImages> imageList, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertDefaultImage(imageList, databaseHandler);
            }
        });
    }

    /**
     * The updates, surveys and photos inserts below share this queue; the survey insert takes no
     * context.
     */
    public void insertOrReplaceUpdates(int requestTag, List<Update> updateList, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertUpdate(updateList, databaseHandler, context);
            }
        });
    }

    public void insertOrReplaceSurevys(int requestTag, List<Surveys> surveyList, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertSurvey(surveyList, databaseHandler);
            }
        });
    }

    public void insertOrReplacePhotos(int requestTag, List<Photo> photoLIst, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertPhoto(photoLIst, databaseHandler, context);
            }
        });
    }

    public void insertOrReplacePhotos(List<Photo> photoLIst, Context context) {
        database.insertPhoto(photoLIst, null, context);
    }

    /**
     * The queued and direct overloads both call insertCUstomModule; the direct one passes null for
     * the handler.
     */
    public void insertOrReplaceCustomModules(int requestTag, List<CustomModule> photoLIst, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertCUstomModule(photoLIst, databaseHandler, context);
            }
        });
    }

    public void insertOrReplaceCustomModules(List<CustomModule> photoLIst, Context context) {
        database.insertCUstomModule(photoLIst, null, context);
    }
    public void insertOrReplacePrivateCallButtonAdOns(int requestTag,List<PrivateCallbuttonAddOnsItems> adOnsItems, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertPrivateCallbuttonAddOnsItems(adOnsItems, databaseHandler, context);
            }
        });
    }
    public void insertOrReplacePublicCallButtonAdOns(int requestTag,List<PublicCallbuttonAddOnsItems> adOnsItems, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertPublicCallbuttonAddOnsItems(adOnsItems, databaseHandler, context);
            }
        });
    }

    /**
     * Queued list insert of smart-connect items. For a single item, insertUpdatePScItem runs
     * directly instead.
     */
    public void insertUpdatePrivateSmartConnectItems(int requestTag, List<PrivateSmartConnect> pscItems, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertPrivateSmartConnectItems(pscItems, databaseHandler, context);
            }
        });
    }
    /**
     * Direct single-item write through insertOrUpdatePSCItem. It bypasses the executor, so it is
     * not ordered against queued smart-connect tasks.
     */
    public void insertUpdatePScItem(PrivateSmartConnect pscItem, Context context) {
        database.insertOrUpdatePSCItem(pscItem, context);
    }

    public void insertOrReplacePrivateCallButtonAdOns(List<PrivateCallbuttonAddOnsItems> adOnsItems, Context context) {
        database.insertPrivateCallbuttonAddOnsItems(adOnsItems, null, context);
    }
    public void insertOrReplacePublicCallButtonAdOns(List<PublicCallbuttonAddOnsItems> adOnsItems, Context context) {
        database.insertPublicCallbuttonAddOnsItems(adOnsItems, null, context);
    }
    public void insertOrReplacePrivateSmartConnectItems(List<PrivateSmartConnect> pscItems, Context context) {
        database.insertPrivateSmartConnectItems(pscItems, null, context);
    }

    /**
     * The first two arguments are swapped when forwarded. For example,
     * updatePSCLastScannedDate("p1", "42", t) calls updatePSCScanedDate("42", "p1", t).
     */
    public void updatePSCLastScannedDate(String profileId, String id, String dateTime){
        database.updatePSCScanedDate(id,profileId,dateTime);
    }
    public void insertOrReplaceSocialLinks(int requestTag, List<SMediaLinks> mediaLinksList, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertSMediaLink(mediaLinksList, databaseHandler, context);
            }
        });
    }

    public void insertOrReplaceSocialLinks(List<SMediaLinks> mediaLinksList, Context context) {
        database.insertSMediaLink(mediaLinksList, null, context);
    }

    /**
     * The queued and direct overloads share insertBulletinCategory; the direct one passes null for
     * the handler.
     */
    public void insertBulletinCategory(int requestTag, List<BulletinCategory> categorieslist, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertBulletinCategory(categorieslist, databaseHandler);
            }
        });
    }
    public void insertBulletinCategory(List<BulletinCategory> categorieslist) {
        database.insertBulletinCategory(categorieslist, null);
    }

    public void insertOrReplaceWebLinks(int requestTag, List<WebLinks> mediaLinksList, DbQueryCallback<Object> dbQueryCallback, Context context) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertWbLink(mediaLinksList, databaseHandler, context);
            }
        });
    }

    public void insertOrReplaceWebLinks(List<WebLinks> mediaLinksList, Context context) {
        database.insertWbLink(mediaLinksList, null, context);
    }

    public void insertOrReplaceWebLinksCategory(int requestTag, List<WebLinksCategory> mediaLinksList, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag, dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertWbLinkCategory(mediaLinksList, databaseHandler);
            }
        });
    }

    public void insertOrReplaceWebLinksCategory(List<WebLinksCategory> mediaLinksList) {
        database.insertWbLinkCategory(mediaLinksList, null);
    }

    /**
     * isUpdate is forwarded unchanged to insertTools, on the caller's thread.
     */
    public void insertOrUpdateTools(List<Tool> toolList, boolean isUpdate) {
        database.insertTools(toolList, isUpdate);
    }

    /**
     * Forwards the flag unchanged to insertToolsFromDataSync, which is a different database method
     * from the one insertOrUpdateTools uses.
     */
    public void insertOrUpdateToolsFromDAtaSync(List<Tool> toolList, boolean isInsert) {
        database.insertToolsFromDataSync(toolList, isInsert);
    }


    /**
     * Single-item queued insert. It uses an insertAboutUSContent overload taking one AboutUs
     * rather than a list.
     */
    public void insertAboutUs(int requestTag, AboutUs aboutUs, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertAboutUSContent(aboutUs,databaseHandler);
            }
        });
    }


    /**
     * Single-item queued insert, using the insertHomeContent overload that takes one Home.
     */
    public void insertHome(int requestTag, Home home, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertHomeContent(home,databaseHandler);
            }
        });
    }


    /**
     * Help content has only a queued insert; it is read back through fetchHelpContent.
     */
    public void insertHelpContent(int requestTag, List<HelpContent> helpContentsList, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.insertHelpContent(helpContentsList,databaseHandler);
            }
        });
    }

    /**
     * The existence checks from here on run synchronously on the caller's thread and return the
     * database's boolean directly.
     */
    public boolean isBusinesessExists() {
        return database.isBusinesessExists();
    }

    /**
     * These overloads differ by key: a Company object here, a profile id string in the next one.
     */
    public boolean isBusinessExists(Company content) {
        return database.isBusinessExists(content);
    }

    public boolean isBusinessExists(String profileId) {
        return database.isBusinessExists(profileId);
    }
    public boolean isToolsExits(String profileId) {
        return database.isToolExist(profileId);
    }

    public boolean isToolsExits() {
        return database.isToolExist();
    }

    /**
     * Each single-id check forwards its id unchanged to the matching database method.
     */
    public boolean isEventsExits(String id) {
        return database.isEventsExits(id);
    }
    public boolean isBulletinsExits(String id) {
        return database.isBulletinsExists(id);
    }
    public boolean isDefaultImagesExist() {
        return database.isDefaultImagesExist();
    }
    public boolean isAboutUSExist(String id) {
        return database.isAboutUsExist(id);
    }
    public boolean isHomeExist(String id) {
        return database.isHomeExist(id);
    }
    public boolean isUpdatesExist(String id) {
        return database.isUpdatesExists(id);
    }
    public boolean isSurveys(String id) {
        return database.isSurveysExists(id);
    }
    public boolean isPhotosExits(String id) {
        return database.isPhotosExists(id);
    }
    public boolean isSocialLinks(String id) {
        return database.isSocialLinksExists(id);
    }
    public boolean isWebLinks(String id) {
        return database.isWebLinksExists(id);
    }
    public boolean isWebLinksCategoryExist(String id) {
        return database.isWebLinkCategoryExists(id);
    }
    /**
     * These checks take two keys, id and tabId, forwarded in that order.
     */
    public boolean isCustommodulesExists(String id, String tabId) {
        return database.isCustommodulesExists(id,tabId);
    }
    public boolean isPrivateCallButtonAddOnsExists(String id, String tabId) {
        return database.isPrivateCallButtonAddOnsExists(id,tabId);
    }
    public boolean isPublicCallButtonAddOnsExists(String id, String tabId) {
        return database.isPublicCallButtonAddOnsExists(id,tabId);
    }
    public boolean isPrivateSmartConnectExists(String id, String tabId) {
        return database.isPrivateSmartConnectItemExists(id,tabId);
    }

    /**
     * This no-argument overload calls isPrivateCallButtonExist, a different method from the
     * two-key check above.
     */
    public boolean isPrivateCallButtonAddOnsExists() {
        return database.isPrivateCallButtonExist();
    }
    /**
     * Synchronous counterpart of fetchBusiness: it returns the list directly instead of through a
     * handler.
     */
    public List<Company> getAllBusiness() {
        return database.getAllBusinesses();
    }

    /**
     * Queued single-item lookup by module name and bulletin id. The update, event and
     * custom-module lookups below have the same shape.
     */
    public void getPushBulletin(int requestTag, String userModuleName,String bulletinId, DbQueryCallback<Object> dbQueryCallback){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getBulletin(userModuleName,bulletinId,databaseHandler);
            }
        });
    }

    public void getPushUpdate(int requestTag, String userModuleName,String updateId, DbQueryCallback<Object> dbQueryCallback){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getUpdate(userModuleName,updateId,databaseHandler);
            }
        });
    }

    public void getPushEvent(int requestTag, String userModuleName,String eventId, DbQueryCallback<Object> dbQueryCallback){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getEvent(userModuleName,eventId,databaseHandler);
            }
        });
    }

    public void getPushCustomoModuleItem(int requestTag, String userModuleName,String itemId, DbQueryCallback<Object> dbQueryCallback){
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getCustomModuleItem(userModuleName,itemId,databaseHandler);
            }
        });
    }


    /**
     * Queued read of the banner ads for one profile; the result goes to the handler.
     */
    public void getBannerAds(int requestTag, String profileId, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getBannerAds(profileId,databaseHandler);
            }
        });
    }

    /**
     * Direct delete of one event on the caller's thread.
     */
    public void deleteEvents(Event event) {
        database.deleteEvent(event);

    }

    /**
     * Direct lookup returning a string; the custom-module variant below needs userModuleId as a
     * third key.
     */
    public String getTabName(String pid, String tabId) {
        return database.getTabName(pid,tabId);
    }


    public String getCustomModuleTabName(String pid, String tabId, String userModuleId) {
        return database.getCustomModuleTabName(pid,tabId,userModuleId);
    }


    /**
     * Direct read by profile id, returning the Company from getBusinessByProfileId.
     */
    public Company getBusinessByProfileId(String profileId) {


      return database.getBusinessByProfileId(profileId);
    }

    /**
     * Three-key overload of the call-button check, adding userModuleId.
     */
    public boolean isPrivateCallButtonAddOnsExists(String profileId, String tabId, String userModuleId) {
        return database.isPrivateCallButtonAddOnsExists(profileId,tabId,userModuleId);
    }


    /**
     * Direct bulk delete that skips the queue, so a queued fetch already submitted may run before
     * or after it.
     */
    public void deleteAllContent() {
        database.deleteAllContentRecords();


    }

    /**
     * Calls deleteAllAppData, a separate database method from the deleteAllContentRecords used
     * above.
     */
    public void deleteAllAppData() {
        database.deleteAllAppData();
    }

    /**
     * Both event date bounds come back as strings straight from the database.
     */
    public String getEventMinDate() {

        return database.getEventsMinDate();
    }
    public String getEventMaxDate() {

        return database.getEventsMaxDate();
    }

    /**
     * Without pid this calls removeAllTools; the pid overload below calls removeTools instead.
     */
    public void removeAllTools() {
        database.removeAllTools();
    }

    public void removeAllTools(String pid) {
        database.removeTools(pid);
    }

    /**
     * Queued read of the PIDs; the result goes to the handler.
     */
    public void getPids(int requestTag, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getPIDs(databaseHandler);
            }
        });
    }

    /**
     * Queued form of the parent pid read. It reports through the handler, while the no-argument
     * overload below returns the String directly.
     */
    public void getParentPid(int requestTag, DbQueryCallback<Object> dbQueryCallback) {
        DatabaseHandler databaseHandler = new DatabaseHandler(requestTag,dbQueryCallback);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                database.getParentPid(databaseHandler);
            }
        });
    }

    public String getParentPid() {
        return database.getParentPid();
    }

    /**
     * Returns the cursor from getAllBusinessesCursor without closing it, so the caller owns it.
     */
    public Cursor getFavCursor() {
        return database.getAllBusinessesCursor();
    }

    /**
     * Without pid this calls the no-argument deleteSMediaLinks; the overload below passes pid to
     * the filtered one.
     */
    public void deleteSocialMediaLinks() {
        database.deleteSMediaLinks();
    }

    public void deleteSocialMediaLinks(String pid) {
        database.deleteSMediaLinks(pid);
    }

    public boolean isPrivateCallButtonAddOnsExists(String pid) {
        return database.isPrivateCallButtonExist(pid);
    }

    /**
     * Same pattern for banner ads: the pid-scoped delete is here and the no-argument overload
     * follows.
     */
    public void deleteBannerAds(String pid) {
        database.deleteBannerAds(pid);
    }

    public void deleteBannerAds() {
        database.deleteBannerAds();
    }
    /**
     * Forwards pid, table and isCustomModule unchanged and returns the int from
     * getDisplayOrderType.
     */
    public int getDisplayOrderTypeQuery(String pid, String table, boolean isCustomModule) {
        return database.getDisplayOrderType(pid,table,isCustomModule);
    }
}
