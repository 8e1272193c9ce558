package com.dordavia.sling;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.core.framework.events.EventBus;
import com.core.framework.events.EventListener;
import com.dordavia.sling.config.AppConfigurationController;
import com.dordavia.sling.network.ApiEndpoints;
import com.dordavia.sling.network.AppConfig;
import com.dordavia.sling.network.RequestSender;
import com.dordavia.sling.network.S3FileTransferHelper;
import com.dordavia.sling.network.WebServiceResult;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.Headers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The request pipeline, S3 transfers and the remote configuration, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    private static final String BASE = "http://localhost:8089/";

    private final Map<Integer, WebServiceResult> results = new ConcurrentHashMap<>();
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
        EventBus.getInstance().getChannel(3).register(bus3, 1000);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().getChannel(3).unregister(bus3);
        AppTestSupport.stopServer();
    }

    private WebServiceResult awaitResult(final int requestId) {
        AppTestSupport.await(() -> results.containsKey(requestId), 15000);
        return results.get(requestId);
    }

    private static HashMap<String, String> json() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private static void assertDefaultHeaders(String path) {
        Headers headers = StubServer.lastHeaders(path);
        assertEquals(String.valueOf(UtterApp.getVersionCode()), headers.getFirst("app_ver_code"));
        assertEquals("10", headers.getFirst("sling_app_id"));
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void putPostAndGetComeBackOnBus3WithTheDefaultHeaders() {
        RequestSender.sendPutRequest(BASE + "sling-media/pipeline.txt", "stored by PUT", json(), 9901, false);
        WebServiceResult put = awaitResult(9901);
        assertEquals(0, put.getKind());
        assertEquals(200, put.getStatusCode());
        assertDefaultHeaders("sling-media/pipeline.txt");

        RequestSender.sendFormRequest(BASE + "sling-media/pipeline.txt", null, null, 9902, false, false);
        WebServiceResult get = awaitResult(9902);
        assertEquals(200, get.getStatusCode());
        assertEquals("stored by PUT", get.getBody());
        assertDefaultHeaders("sling-media/pipeline.txt");

        RequestSender.sendPostRequest(ApiEndpoints.Endpoint.POST_REQUEST_OTP.getUrl(), "{\"contactNo\":\"919800000001\"}", json(), 9903, false, false);
        WebServiceResult post = awaitResult(9903);
        assertEquals(200, post.getStatusCode());
        assertNotNull(StubServer.sentOtp("919800000001"));
        assertDefaultHeaders("device/requestotp");
        assertEquals("application/json", StubServer.lastHeaders("device/requestotp").getFirst("Content-Type"));
    }

    @Test
    public void withoutNetworkARequestFailsAndAQueuedOneWaitsForTheNetwork() throws Exception {
        setNetwork(false);
        RequestSender.sendFormRequest(ApiEndpoints.Endpoint.GET_LOCATION_FROM_IP_API_URL.getUrl(), null, null, 9904, false, false);
        WebServiceResult failed = awaitResult(9904);
        assertEquals(1, failed.getKind());
        assertNull(failed.getBody());

        RequestSender.enqueuePostRequest(ApiEndpoints.Endpoint.POST_REQUEST_OTP.getUrl(), "{\"contactNo\":\"919800000002\"}", json(), 9905, false);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.get(9905));

        setNetwork(true);
        assertEquals(200, awaitResult(9905).getStatusCode());
        assertNotNull(StubServer.sentOtp("919800000002"));
    }

    @Test
    public void s3UploadAndDownloadReturnTheSameBytes() throws Exception {
        AppConfigurationController.getInstance().observeStorageConfig();
        AppTestSupport.await(() -> AppConfig.getInstance().getCredentialsProvider() != null, 5000);
        byte[] bytes = "a picture's bytes \u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);
        File upload = File.createTempFile("upload", ".bin");
        Files.write(upload.toPath(), bytes);
        File download = new File(upload.getParent(), upload.getName() + ".down");

        final Map<String, TransferState> states = new ConcurrentHashMap<>();
        S3FileTransferHelper.getInstance().uploadFile(upload.getPath(), "media/test.bin", listener("up", states), null);
        AppTestSupport.await(() -> states.get("up") == TransferState.COMPLETED, 20000);
        S3FileTransferHelper.getInstance().downloadFile("media/test.bin", download.getPath(), listener("down", states));
        AppTestSupport.await(() -> states.get("down") == TransferState.COMPLETED, 20000);
        assertArrayEquals(bytes, Files.readAllBytes(download.toPath()));
    }

    private static TransferListener listener(final String name, final Map<String, TransferState> states) {
        return new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                states.put(name, state);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
            }
        };
    }

    @Test
    public void theBaseUrlIsTakenFromTheRealtimeDatabase() {
        FirebaseDatabase.getInstance("https://YOUR_FIREBASE_PROJECT.firebaseio.com/").getReference()
                .child("10").child("production").child("baseUrl").setValue("http://127.0.0.1:8089/");
        AppConfigurationController.getInstance().observeBaseUrl();
        AppTestSupport.await(() -> "http://127.0.0.1:8089/".equals(AppConfig.getInstance().getBaseUrl()), 5000);
        assertEquals("http://127.0.0.1:8089/device/ip", ApiEndpoints.Endpoint.GET_LOCATION_FROM_IP_API_URL.getUrl());
    }
}
