/*
 * Sends requests through RequestSender to the server and collects the results that come back as
 * events on bus channel 3, keyed by request id. A listener registered in setUp stores each
 * WebServiceResult by event id in a concurrent map, and awaitResult polls that map. The test
 * checks status, body and the headers the server recorded for PUT, GET and POST, then cuts the
 * network to show a direct request failing while a queued one waits until connectivity returns.
 */
package com.dordavia.sling;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.WebServiceResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request pipeline against the stand-in server. One test only: the job queue hears the network
 * through a receiver on the application the app started with, which a second test would replace.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    /**
     * Written from bus threads and read by the test thread, hence a concurrent map.
     */
    private final Map<Integer, WebServiceResult> results = new ConcurrentHashMap<>();
    /**
     * Keeps only WebServiceResult payloads, keyed by event id, which is the request id given to
     * RequestSender.
     */
    private final EventListener bus3 = new EventListener() {
        @Override
        public int eventNotify(int eventId, Object data) {
            if (data instanceof WebServiceResult) {
                results.put(eventId, (WebServiceResult) data);
            }
            return 3;
        }
    };

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Registered before any request is sent so no result is missed; removed again in tearDown.
        EventBus.getInstance().getChannel(3).register(bus3, 1000);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().getChannel(3).unregister(bus3);
        AppTestSupport.stopServer();
    }

    /**
     * Polls for up to fifteen seconds for the result of the given request id.
     */
    private WebServiceResult awaitResult(final int requestId) {
        AppTestSupport.await(() -> results.containsKey(requestId), 15000);
        return results.get(requestId);
    }

    private static HashMap<String, String> json() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Each request must carry the app version code and the value 10 for sling_app_id, read from
     * the last request the server recorded for the path.
     */
    private static void assertDefaultHeaders(String path) {
        assertEquals(String.valueOf(UtterApp.getVersionCode()), StubServer.lastHeaders(path).getFirst("app_ver_code"));
        assertEquals("10", StubServer.lastHeaders(path).getFirst("sling_app_id"));
    }

    /**
     * Sets or clears the active network and broadcasts the change, which the job queue's receiver
     * hears.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void requestsComeBackOnBus3AndQueuedOnesWaitForTheNetwork() throws Exception {
        String object = ApiEndpoints.Endpoint.BASE_SERVER_URL.getUrl() + "sling-media/pipeline.txt";
        // Stores text on the server by PUT; 9901 to 9905 are request ids chosen so each result can
        // be told apart.
        RequestSender.sendPutRequest(object, "stored by PUT", json(), 9901, false);
        assertEquals(200, awaitResult(9901).getStatusCode());
        assertDefaultHeaders("sling-media/pipeline.txt");
        // A form request with no fields fetches the object just stored; kind 0 comes with its
        // body.
        RequestSender.sendFormRequest(object, null, null, 9902, false, false);
        WebServiceResult get = awaitResult(9902);
        assertEquals(0, get.getKind());
        assertEquals("stored by PUT", get.getBody());
        assertDefaultHeaders("sling-media/pipeline.txt");
        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_REQUEST_OTP.getUrl(), "{\"contactNo\":\"919800000001\"}", json(), 9903, false, false);
        assertEquals(200, awaitResult(9903).getStatusCode());
        assertNotNull(StubServer.sentOtp("919800000001"));
        assertDefaultHeaders("device/requestotp");
        assertEquals("application/json", StubServer.lastHeaders("device/requestotp").getFirst("Content-Type"));

        // Cuts the network for the rest of the test until it is restored below.
        setNetwork(false);
        RequestSender.sendFormRequest(ApiEndpoints.Endpoint.GET_LOCATION_FROM_IP_API_URL.getUrl(), null, null, 9904, false, false);
        WebServiceResult failed = awaitResult(9904);
        // A direct request with no network comes back as kind 1 with no body rather than waiting.
        assertEquals(1, failed.getKind());
        assertNull(failed.getBody());
        // Unlike sendPostRequest, this goes through the job queue, which holds it while there is
        // no network.
        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_REQUEST_OTP.getUrl(), "{\"contactNo\":\"919800000002\"}", json(), 9905, false);
        // The pause and the main looper run give the queue a chance to send; a missing result
        // shows it held the request.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.get(9905));
        // Restoring the network lets the queue send the held request, which then reaches the
        // server.
        setNetwork(true);
        assertEquals(200, awaitResult(9905).getStatusCode());
        assertNotNull(StubServer.sentOtp("919800000002"));
    }
}
