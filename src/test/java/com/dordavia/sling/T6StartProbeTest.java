package com.dordavia.sling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T6StartProbeTest {
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.setProperty("steps", "tap:btnWalkthroughLogin,type:etMobileNo=9876543210,tap:btnRequestOtp,otp:etOtp=919876543210,tap:btnVerifyOtp,tap:llItemProductParent,tap:rlParent,wait:3000");
        System.setProperty("shots", "/tmp/shots-t6p");
        new Start().run();
    }
}
