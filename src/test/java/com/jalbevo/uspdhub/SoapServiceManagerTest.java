/*
 * Calls SoapServiceManager directly and checks the form in which each answer reaches a
 * NetworkCallback. InsertAppDeviceDetails arrives as a SoapObject holding the operation's result.
 * GetSelectedTools arrives as an XML String that Tool.collectionXML parses. A faulty answer or a
 * stopped server arrives as failure text. Caller keeps the last result or failure and counts
 * deliveries, so await() can poll for either outcome. The last test pairs the Handler a request
 * returns with onRunable to show that a queued delivery can be withdrawn.
 */
package com.jalbevo.uspdhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.jalbevo.uspdhub.models.Tool;
import com.jalbevo.uspdhub.network.NetworkCallback;
import com.jalbevo.uspdhub.network.SoapServiceManager;
import com.jalbevo.uspdhub.utils.Installation;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;

import java.util.List;

/** SoapServiceManager's delivery of the replacement server's answers, in the forms the callers read. */
public class SoapServiceManagerTest extends AppTestSupport {

    /** Records what the handler delivers, as a caller's NetworkCallback gets it. */
    static class Caller implements NetworkCallback<Object> {
        /**
         * Stays null when only a failure arrives.
         */
        Object result;
        String failure;
        /**
         * Both callbacks increase it, so a wait ends on either outcome.
         */
        int deliveries;

        @Override
        public void onSuccess(Object entries) {
            result = entries;
            deliveries++;
        }

        @Override
        public void onFailure(String error) {
            failure = error;
            deliveries++;
        }

        @Override
        public void onRunable(Runnable runable) {
        }
    }

    private SoapServiceManager manager() {
        return SoapServiceManager.getInstance(app);
    }

    private Caller await(Caller caller) throws InterruptedException {
        // Fails with "no delivery" if neither callback has run within 10 seconds.
        assertTrue("no delivery", runUntil(() -> caller.deliveries > 0, 10));
        return caller;
    }

    @Test
    public void kindOResultIsTheResponseObjectHoldingOpResult() throws Exception {
        // As HomeActivity reads InsertAppDeviceDetails: hasProperty, then getProperty(0).
        Caller insert = new Caller();
        // Also stores a device record for this installation's id on the service.
        manager().insertBusinessDetails("1001", "", "Android", "Lakeview Public Safety", "62", Installation.id(app), "1.0", insert);
        SoapObject response = (SoapObject) await(insert).result;
        assertTrue(response.hasProperty("InsertAppDeviceDetailsResult"));
        // Property 0 is the result value, read as text.
        assertEquals("success", response.getProperty(0).toString());
        assertTrue(records("devices").contains("UniqueID=\"" + Installation.id(app) + "\""));
    }

    @Test
    public void kindSResultIsTheXmlDocumentItsParserReads() throws Exception {
        // As HomeFragment reads GetSelectedTools: the String handed to Tool.collectionXML.
        Caller caller = new Caller();
        manager().getSelectedTools("1001", "480x800", "62", "Surveys", "Android", "", Installation.id(app), caller);
        List<Tool> tools = Tool.collectionXML(await(caller).result, "1001", app);
        // The 20 tools come back in service order, with HomeTab first and Smart Connect last.
        assertEquals(20, tools.size());
        assertEquals("HomeTab", tools.get(0).getID());
        assertEquals("Smart Connect", tools.get(19).getName());
    }

    @Test
    public void aFaultOrAStoppedServerReachesTheCallerAsFailureText() throws Exception {
        // The element has no closing ">", so the tools answer is unreadable and the request fails.
        records("tools", "<Tab ProfileID=\"1001\"");
        Caller fault = new Caller();
        manager().getSelectedTools("1001", "480x800", "62", "Surveys", "Android", "", Installation.id(app), fault);
        assertFalse(await(fault).failure.isEmpty());
        assertNull(fault.result);

        // With the service stopped the call cannot connect, and this also arrives as non-empty
        // failure text.
        stopService();
        Caller stopped = new Caller();
        manager().getHelpContent("3", "62", "480x800", stopped);
        assertFalse(await(stopped).failure.isEmpty());
        assertNull(stopped.result);
    }

    @Test
    public void aPendingRunnableTheCallerRemovesDeliversNothing() throws Exception {
        // One-element arrays let the anonymous Caller reach the handler, which is only known after
        // getHelpContent returns, and report that removal happened.
        Handler[] handler = new Handler[1];
        boolean[] removed = new boolean[1];
        Caller removing = new Caller() {
            @Override
            public void onRunable(Runnable runable) {
                // Removes the pending runnable it is handed from the handler the request returned.
                handler[0].removeCallbacks(runable);
                removed[0] = true;
            }
        };
        handler[0] = manager().getHelpContent("3", "62", "480x800", removing);
        Caller kept = new Caller();
        // A second identical request gives the queue a delivery to wait for; by the time it
        // arrives, the first request has had time to complete too.
        manager().getHelpContent("3", "62", "480x800", kept);

        assertTrue(await(kept).result instanceof String);
        assertTrue(runUntil(() -> removed[0], 10));
        // Gives a removed runnable one more chance to show up before the test checks that nothing
        // reached it.
        run(1);
        assertEquals(0, removing.deliveries);
    }
}
