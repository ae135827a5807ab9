/*
 * Writes a grainy 3000 x 2000 PNG into the app's files, has Luban compress it and waits for its
 * listener. The listener must hear onStart, then onSuccess with a file that is smaller than the
 * source and whose bounds decode as 750 x 500.
 */
package top.zibin.luban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** The picture a post carries, compressed as WritePostActivity asks before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class LubanTest {

    @Test
    public void aLargePhotoIsWrittenAsASmallerFileAtMost1280PixelsLong() throws Exception {
        // a 3000 x 2000 camera picture with grain: a big file
        BufferedImage photo = new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB);
        // The fixed seed keeps the grain, and so the file sizes, the same on every run.
        Random random = new Random(1);
        for (int y = 0; y < 2000; y++) {
            for (int x = 0; x < 3000; x++) {
                // Red rises with x, green rises with y and blue gets random noise from 0 to 63, so
                // the PNG cannot shrink much.
                photo.setRGB(x, y, (x * 255 / 3000) << 16 | (y * 255 / 2000) << 8 | random.nextInt(64));
            }
        }
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        ImageIO.write(photo, "png", source);

        final List<Object> heard = new ArrayList<>();
        Luban.with(RuntimeEnvironment.getApplication()).load(source).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onSuccess(File file) {
                heard.add(file);
            }

            @Override
            public void onError(Throwable e) {
                heard.add(e);
            }
        }).launch();
        // Waits at most 100 rounds of 50 ms, about 5 s, for the start and the result, running
        // main-looper work each round so that callbacks posted there are delivered.
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("start", heard.get(0));
        // A failure would put a Throwable here, and this cast would then fail the test.
        File written = (File) heard.get(1);
        assertTrue(written.length() + " of " + source.length(), written.length() > 0 && written.length() < source.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the bounds, not the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(written.getPath(), bounds);
        // read at a quarter: 1500 px would still be over 1280
        assertEquals(750, bounds.outWidth);
        // 750 x 500 keeps the source's 3:2 ratio.
        assertEquals(500, bounds.outHeight);
    }
}
