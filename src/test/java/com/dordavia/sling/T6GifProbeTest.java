package com.dordavia.sling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T6GifProbeTest {
    @Test
    public void probe() throws Exception {
        byte[] gif = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAP8AAP///yH5BAAAAAAALAAAAAABAAEAAAICRAEAOw==");
        java.io.File f = java.io.File.createTempFile("t6", ".gif");
        java.nio.file.Files.write(f.toPath(), gif);
        try {
            pl.droidsonroids.gif.GifDrawable d = new pl.droidsonroids.gif.GifDrawable(f.getPath());
            System.out.println("T6GIF ok " + d.getNumberOfFrames());
        } catch (Throwable t) {
            System.out.println("T6GIF " + t);
            Throwable c = t.getCause();
            while (c != null) { System.out.println("T6GIF cause " + c); c = c.getCause(); }
        }
    }
}
