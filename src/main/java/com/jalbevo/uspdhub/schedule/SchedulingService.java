package com.jalbevo.uspdhub.schedule;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.DataSyncActivity;
import com.jalbevo.uspdhub.InroductionActivity;
import com.jalbevo.uspdhub.UrlSchemeReceiverActivity;
import com.jalbevo.uspdhub.database.DatabaseQueryManager;
import com.jalbevo.uspdhub.fragments.FavoritesFragment;
import com.jalbevo.uspdhub.fragments.HomeFragment;
import com.jalbevo.uspdhub.fragments.SearchFragment;
import com.jalbevo.uspdhub.fragments.SubAppsFragment;
import com.jalbevo.uspdhub.models.Bulletin;
import com.jalbevo.uspdhub.models.BannerAds;
import com.jalbevo.uspdhub.models.Company;
import com.jalbevo.uspdhub.models.CustomModule;
import com.jalbevo.uspdhub.models.Event;
import com.jalbevo.uspdhub.models.Photo;
import com.jalbevo.uspdhub.models.PrivateCallbuttonAddOnsItems;
import com.jalbevo.uspdhub.models.PrivateSmartConnect;
import com.jalbevo.uspdhub.models.PublicCallbuttonAddOnsItems;
import com.jalbevo.uspdhub.models.SMediaLinks;
import com.jalbevo.uspdhub.models.Surveys;
import com.jalbevo.uspdhub.models.Tool;
import com.jalbevo.uspdhub.models.Update;
import com.jalbevo.uspdhub.models.WebLinks;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.NetworkConnection;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.BundleUtils;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.Installation;
import com.jalbevo.uspdhub.utils.LogUtils;
import com.jalbevo.uspdhub.utils.Preferences;
import com.jalbevo.uspdhub.utils.Preferences.PrefType;
import com.jalbevo.uspdhub.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Background data sync: brings the stored profiles (all of them, or the one a start names) up to
 * date from the server. For each profile it refreshes the profile details and its tools, then
 * fetches every content tab the profile has, since that tab's last sync, and stores it in the
 * local database. When done it reports by the broadcast the starter listens for.
 * <p>
 * SoapServiceManager answers on the thread that called it, so every call is made from this
 * service's own worker thread (a HandlerThread), where the replies are also parsed and stored.
 * Starts are queued and synced one after the other; the service stops when none is left.
 */
public class SchedulingService extends Service {

    private static final String TAG = "SchedulingService";

    // Extras of the starts that their starters write as plain strings.
    private static final String KEY_URL_SCHEME = "isFromurlScheme";                       // UrlSchemeReceiverActivity
    private static final String KEY_MANUAL_SYNC = "isFromManualSync";                     // DataSyncActivity

    private HandlerThread mThread;
    private Handler mWorker;

    // The fields below are used on the worker thread only.
    private final LinkedList<Start> mPending = new LinkedList<Start>();
    /**
     * Null while no start is being synced; a new start only begins a sync when it finds this null.
     */
    private Start mCurrent;
    /**
     * The calls still to make for the current start, head first; toolsStep pushes a profile's
     * content calls onto the head.
     */
    private final LinkedList<Runnable> mSteps = new LinkedList<Runnable>();
    /**
     * Profiles whose content brought anything new; a set, so a profile with several new tabs is
     * listed once, in first-seen order.
     */
    private final Set<String> mUpdatedPids = new LinkedHashSet<String>();
    /**
     * Set by any failed call, parse or store; a failed sync still runs to the end but records no
     * sync time.
     */
    private boolean mFailed;

    private SoapServiceManager manager;
    private DatabaseQueryManager dbm;
    private String appId, deviceType, tabletName, tabletWidth, density, deviceId, uniqueId;

    /** One start of the service. */
    private static class Start {
        final Intent intent;
        /**
         * Passed to stopSelf(int) when the queue empties.
         */
        final int id;

        Start(Intent intent, int id) {
            this.intent = intent;
            this.id = id;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One worker thread makes every call, so the steps of a sync never run side by side.
        mThread = new HandlerThread(TAG);
        mThread.start();
        mWorker = new Handler(mThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Start start = new Start(intent, startId);
        // onStartCommand runs on the main thread, so the start is handed to the worker, the only
        // thread that touches the queue.
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                mPending.add(start);
                // While a sync runs, the start waits in the queue; finishSync picks it up.
                if (mCurrent == null) {
                    runNext();
                }
            }
        });
        // The service is not restarted after its process dies, so starts still queued are lost and
        // a null intent never reaches the code above.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Work still posted to the worker is dropped.
        mThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the next queued sync, or stops the service when the queue is empty.
     */
    private void runNext() {
        Start previous = mCurrent;
        mCurrent = mPending.poll();
        if (mCurrent == null) {
            if (previous != null) {
                // Does nothing if a newer start is already on its way to the queue.
                stopSelf(previous.id);
            }
            return;
        }
        // Reset so one start's failure or updated profiles never carry into the next.
        mSteps.clear();
        mUpdatedPids.clear();
        mFailed = false;
        try {
            // With no network no calls are queued, so the sync ends at once as failed but still
            // sends its broadcast and releases any wake lock.
            if (!NetworkConnection.isNetworkAvailable(this)) {
                mFailed = true;
            } else {
                // Read on every start, so a changed preference takes effect with the next start.
                manager = SoapServiceManager.getInstance(this);
                dbm = DatabaseQueryManager.getInstance(this);
                appId = getString(R.string.app_id);
                deviceType = getString(R.string.device_type);
                tabletName = getString(R.string.tablet_name);
                tabletWidth = Preferences.getString(PrefType.TABLET_WIDTH, this);
                density = Preferences.getString(PrefType.DEVICE_DENSITY, this);
                deviceId = Preferences.getString(PrefType.DEVICE_ID, this);
                uniqueId = Installation.id(this);
                // Three calls per profile, in this order; an empty profile list queues none and
                // the sync counts as successful.
                for (String pid : pidsToSync(mCurrent.intent)) {
                    mSteps.add(profileStep(pid));
                    mSteps.add(bannerStep(pid));
                    mSteps.add(toolsStep(pid));
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "" + e);
            mFailed = true;
            mSteps.clear();
        }
        // Reached on every path, so finishSync always runs for this start.
        nextStep();
    }

    /**
     * The profile a start names, or else every stored profile.
     */
    private List<String> pidsToSync(Intent intent) {
        // A sub-app sync names its profile in one extra, any other start in another; a missing or
        // empty id means every stored profile.
        String pid = intent.getStringExtra(intent.getBooleanExtra(SubAppsFragment.KEY_SUBAPP_DATASYNC, false)
                ? BundleUtils.KEY_SUBAPP_PID : SearchFragment.KEY_NEW_PID);
        if (pid != null && !pid.equals("")) {
            return Collections.singletonList(pid);
        }
        List<String> pids = new ArrayList<String>();
        List<Company> companies = dbm.getAllBusiness();
        // A null answer syncs no profile rather than failing.
        if (companies != null) {
            for (Company company : companies) {
                pids.add(company.getPID());
            }
        }
        return pids;
    }

    /**
     * Makes the next call; once none is left, finishes the sync.
     */
    private void nextStep() {
        // Each step leads back here once, through its Step callback; when run() throws, the catch
        // goes on instead.
        Runnable step = mSteps.poll();
        if (step == null) {
            finishSync();
            return;
        }
        try {
            step.run();
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "" + e);
            mFailed = true;
            nextStep();
        }
    }

    /**
     * Callback of one call: handles the reply, records a failure, then goes on with the next call
     * either way.
     */
    private abstract class Step implements NetworkCallback<Object> {

        abstract void onResult(Object result);

        @Override
        public void onSuccess(Object result) {
            // A reply that fails to parse or store counts as a failure but does not stop the
            // remaining calls.
            try {
                onResult(result);
            } catch (Exception e) {
                LogUtils.LOGE(TAG, "" + e);
                mFailed = true;
            }
            nextStep();
        }

        @Override
        public void onFailure(String error) {
            LogUtils.LOGE(TAG, error);
            mFailed = true;
            nextStep();
        }

        /**
         * Not used by this service.
         */
        @Override
        public void onRunable(Runnable runnable) {
        }
    }

    /**
     * Refreshes the profile itself (name, logo, colours, flags) and its home and about-us texts.
     */
    private Runnable profileStep(final String pid) {
        return new Runnable() {
            @Override
            public void run() {
                manager.getFavoritiesProfileDetails(pid, density, deviceType, deviceId, uniqueId, appId, new Step() {
                    @Override
                    void onResult(Object result) {
                        // The home and about-us lists are read from Company's static fields right
                        // after this parse, and stored only when the profile itself parsed to
                        // something.
                        List<Company> companies = Company.collectionXML(result, SchedulingService.this, true);
                        if (has(companies)) {
                            dbm.insertBusinessAndUpdate(companies);
                            if (has(Company.sHomeList)) {
                                dbm.insertOrReplaceHomeList(Company.sHomeList);
                            }
                            if (has(Company.sAboutUsList)) {
                                dbm.insertOrReplaceAboutUsList(Company.sAboutUsList);
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * Replaces the profile's banner ads with the server's.
     */
    private Runnable bannerStep(final String pid) {
        return new Runnable() {
            @Override
            public void run() {
                manager.getBannerAds(pid, density, new Step() {
                    @Override
                    void onResult(Object result) {
                        List<BannerAds> ads = BannerAds.collection(result);
                        // Null keeps the stored ads; an empty list deletes them all and stores
                        // none.
                        if (ads != null) {
                            dbm.deleteBannerAds(pid);
                            dbm.insertBannderAdds(ads);
                        }
                    }
                });
            }
        };
    }

    /**
     * Replaces the profile's tools with the server's, then puts one call per content tool at the
     * head of the queue, so the profile's content is synced before the next profile.
     */
    private Runnable toolsStep(final String pid) {
        return new Runnable() {
            @Override
            public void run() {
                manager.getSelectedTools(pid, density, appId, "Surveys", deviceType, deviceId, uniqueId, new Step() {
                    @Override
                    void onResult(Object result) {
                        List<Tool> tools = Tool.collectionXML(result, pid, SchedulingService.this);
                        // Nothing parsed keeps the stored tools and queues no content call for
                        // this profile.
                        if (!has(tools)) {
                            return;
                        }
                        // Removed first, so tools dropped on the server also leave the database.
                        dbm.removeAllTools(pid);
                        dbm.insertOrUpdateToolsFromDAtaSync(tools, true);
                        List<Runnable> contentSteps = new ArrayList<Runnable>();
                        for (Tool tool : tools) {
                            Content content = Content.forTool(tool.getID());
                            if (content != null) {
                                contentSteps.add(contentStep(content, pid, content.byModule ? tool.getUserModuleID() : tool.getID()));
                            }
                        }
                        // Inserted in the tools' order, ahead of the next profile's calls.
                        mSteps.addAll(0, contentSteps);
                    }
                });
            }
        };
    }

    /**
     * Fetches one content tab; a tab that brought anything marks its profile as updated.
     */
    private Runnable contentStep(final Content content, final String pid, final String key) {
        return new Runnable() {
            @Override
            public void run() {
                // The first-sync flag and last sync time are per profile and tab, read when the
                // call is made rather than when it was queued.
                content.request(SchedulingService.this, pid, key,
                        Preferences.getIsFirstSyncProfile(pid, key, SchedulingService.this),
                        Preferences.getProfileLastSyncTime(pid, key, SchedulingService.this), new Step() {
                            @Override
                            void onResult(Object result) {
                                if (content.store(SchedulingService.this, result, pid, key)) {
                                    mUpdatedPids.add(pid);
                                }
                            }
                        });
            }
        };
    }

    /**
     * The content tabs: for each, the call that fetches it (since the tab's last sync) and the
     * parse and store of the reply. The parsers record the tab's new sync time. A tab is keyed by
     * its tool id, or by its user module id for the module tabs (byModule), as the screens key it.
     * store() returns whether the reply brought anything.
     */
    private enum Content {
        UpdatesTab(false) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getUpdates(pid, s.tabletName, s.tabletWidth, first, last, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<Update> list = Update.collection(result, pid, key, s);
                // Only a queued insert exists for updates; it runs before any later queued read.
                if (has(list)) s.dbm.insertOrReplaceUpdates(Constants.INSERT_UPDATES, list, null, s);
                return has(list);
            }
        },
        EventCalendarTab(false) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getEvents(pid, s.tabletName, s.tabletWidth, first, last, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<Event> list = Event.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplaceEvents(list, s);
                return has(list);
            }
        },
        BulletinsTab(false) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getBulletins(pid, s.tabletName, s.tabletWidth, first, last, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<Bulletin> list = Bulletin.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplaceBulletins(list, s);
                return has(list);
            }
        },
        GalleryTab(false) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getPhotos(pid, last, first, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<Photo> list = Photo.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplacePhotos(list, s);
                return has(list);
            }
        },
        WebLinksTab(false) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getWebLinks(pid, last, first, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<WebLinks> list = WebLinks.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplaceWebLinks(list, s);
                // The parse also fills the categories of the links.
                if (has(list) && has(WebLinks.categories_list)) s.dbm.insertOrReplaceWebLinksCategory(WebLinks.categories_list);
                return has(list);
            }
        },
        SocialMediaTab(false) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getSMediaLinks(pid, last, first, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<SMediaLinks> list = SMediaLinks.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplaceSocialLinks(list, s);
                return has(list);
            }
        },
        SurveysTab(false) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                // Surveys ignore the first-sync flag and the sync time.
                s.manager.getSurveys(pid, s.deviceId, s.deviceType, s.appId, s.uniqueId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<Surveys> list = Surveys.collection(result);
                if (has(list)) s.dbm.insertOrReplaceSurevys(Constants.INSERT_SURVEYS, list, null);
                // Surveys come whole on every sync (no sync time), so they never count as new.
                return false;
            }
        },
        AddOnTab(true) {   // also PrivateAddOnTab
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getCustomModule(key, pid, first, last, s.deviceType, s.deviceId, s.uniqueId, s.appId, "", cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<CustomModule> list = CustomModule.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplaceCustomModules(list, s);
                return has(list);
            }
        },
        PrivateCallAddOnsTab(true) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getPrivateCallbuttonAddons_Items(key, pid, first, last, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<PrivateCallbuttonAddOnsItems> list = PrivateCallbuttonAddOnsItems.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplacePrivateCallButtonAdOns(list, s);
                return has(list);
            }
        },
        PublicCallAddOnsTab(true) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getPublicCallbuttonAddons_Items(key, pid, first, last, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<PublicCallbuttonAddOnsItems> list = PublicCallbuttonAddOnsItems.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplacePublicCallButtonAdOns(list, s);
                return has(list);
            }
        },
        PrivateSmartConnectAddOnsTab(true) {
            void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb) {
                s.manager.getPSCAddons_Items(key, pid, first, last, s.deviceType, s.deviceId, s.uniqueId, s.appId, cb);
            }

            boolean store(SchedulingService s, Object result, String pid, String key) {
                List<PrivateSmartConnect> list = PrivateSmartConnect.collection(result, pid, key, s);
                if (has(list)) s.dbm.insertOrReplacePrivateSmartConnectItems(list, s);
                return has(list);
            }
        };

        /**
         * Whether the tab key is the tool's user module id rather than its tool id.
         */
        final boolean byModule;

        Content(boolean byModule) {
            this.byModule = byModule;
        }

        abstract void request(SchedulingService s, String pid, String key, String first, String last, NetworkCallback<Object> cb);

        abstract boolean store(SchedulingService s, Object result, String pid, String key);

        /**
         * The row of a tool id (any case), or null for tools without synced content (call,
         * contact, directions, about us, home, notifications, tips, sub-apps).
         */
        static Content forTool(String toolId) {
            // PrivateAddOnTab has no row of its own; it is synced as AddOnTab.
            String id = "PrivateAddOnTab".equalsIgnoreCase(toolId) ? AddOnTab.name() : toolId;
            for (Content content : values()) {
                // Matching is on the constant names, so renaming a constant stops its tool from
                // syncing.
                if (content.name().equalsIgnoreCase(id)) {
                    return content;
                }
            }
            return null;
        }
    }

    /**
     * Null and empty count alike.
     */
    private static boolean has(List<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Records the sync (its times only when every call succeeded), then sends the starter's
     * broadcast, whatever the outcome, and goes on with the next start.
     */
    private void finishSync() {
        // Taken before runNext replaces mCurrent.
        Intent intent = mCurrent.intent;
        try {
            // A failed sync leaves the last successful sync's time in place.
            if (!mFailed) {
                Preferences.add(PrefType.LAST_DATA_SYNC_TIME, Utils.getCurrentDate(), this);
                Preferences.add(PrefType.USER_SYNC_TIME,
                        "Last synced on " + new SimpleDateFormat("MM/dd/yyyy hh:mm aa").format(new Date()), this);
                Preferences.add(PrefType.IS_FIRST_SYNC_ROCKLINPD, false, this);
            }
            if (!mUpdatedPids.isEmpty()) {
                // Added to the ids HomeFragment has not yet shown the new-content popup for.
                Set<String> pids = new LinkedHashSet<String>(Arrays.asList(
                        Preferences.getString(PrefType.UPDATED_CONTENT_PROFILEIDS, this).split(",")));
                // An empty stored value splits to one empty id, which must not be kept.
                pids.remove("");
                pids.addAll(mUpdatedPids);
                Preferences.add(PrefType.UPDATED_CONTENT_PROFILEIDS, TextUtils.join(",", pids), this);
            }
        } catch (Exception e) {
            // Only logged, so the broadcast and wake-lock release below still run.
            LogUtils.LOGE(TAG, "" + e);
        }

        // The first flag that is set picks the one broadcast sent; the order of the checks is
        // their priority.
        if (intent.getBooleanExtra(InroductionActivity.KEY_DATASYNC, false)) {
            sendBroadcast(new Intent(InroductionActivity.ACTION_FIRST_SYNC_COMPLETED_INTENT));
        } else if (intent.getBooleanExtra(KEY_URL_SCHEME, false)) {
            sendBroadcast(new Intent(UrlSchemeReceiverActivity.ACTION__SYNC_COMPLETED_INTENT_FROM_URL_SCHEME));
        } else if (intent.getBooleanExtra(KEY_MANUAL_SYNC, false)) {
            // Only the manual sync is told whether it failed.
            sendBroadcast(new Intent(DataSyncActivity.ACTION__SYNC_COMPLETED_INTENT).putExtra(BundleUtils.KEY_SYNC_COMPLETE,
                    mFailed ? Constants.FAILURE_MESSAGE : "Data sync completed successfully."));
        } else if (intent.getBooleanExtra(SearchFragment.KEY_FAVAPP_DATASYNC, false)) {
            sendBroadcast(new Intent(SearchFragment.ACTION_DATASYNC_COMPLETED_INTENT));
        } else if (intent.getBooleanExtra(SubAppsFragment.KEY_SUBAPP_DATASYNC, false)) {
            sendBroadcast(new Intent(SubAppsFragment.ACTION_SUBAPP_SYNC_COMPLETED_INTENT));
        } else {
            // Any other start (HomeActivity on launch and after a QR add, a silent push, the
            // splash, the alarm) is answered to HomeFragment and FavoritesFragment.
            // "updateAll": every stored profile was synced, not just the one a QR add named.
            sendBroadcast(new Intent(HomeFragment.ACTION_AUTOSYNC_COMPLETED_INTENT).putExtra("updateAll",
                    !intent.getBooleanExtra(BundleUtils.KEY_SYNC_FROM_HOME, false)));
            sendBroadcast(new Intent(FavoritesFragment.ACTION_FAV_SYNC_COMPLETED_INTENT).putExtra("isFromDataSync", true));
        }
        // Releases the wake lock when the alarm started this sync.
        DataSynceAlarmReceiver.completeWakefulIntent(intent);
        // Last, because an empty queue stops the service here.
        runNext();
    }
}
