package com.dordavia.sling;

import com.dordavia.sling.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer();
    }

    @Test
    public void otpLoginSucceedsWithTheServersCode() {
        AppTestSupport.login("919876543210");
        assertTrue(Preferences.getInstance().getString("CHAT_SERVER_USER_NAME", "").length() > 0);
    }
}
