/*
 * Robolectric tests for the more-settings screen, run with native graphics so the pixels of the
 * blurred avatar can be read back. One test starts at the home screen's title button and opens the
 * screen from it. It then checks the cache label before and after clearing, and samples the title
 * bar's background. The other test calls the recursive size helper on a tree built in a temporary
 * folder. Each test starts its own API server from StubServer and stops it afterwards.
 */
package com.caldavex.quan_one.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldavex.quan_one.StubServer;
import com.caldavex.quan_one.activity.MainActivity_;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.seting.SetingMoreActivity;
import com.caldavex.quan_one.application.AppClass_;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The more-settings page opened from the home screen: the cache's size, its clearing and the
// blurred avatar behind the title bar.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetingMoreTest {
    /**
     * Holds the avatar PNG and the sample cache tree; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Creates any missing parent directories, then writes a file of the given length filled with
     * zero bytes, so only its length matters to the size checks.
     */
    private static void write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
    }

    @Test
    public void theSettingsShowTheCacheSizeClearItAndBlurTheAvatar() throws Exception {
        // An avatar black on the left half and white on the right: blurred, its middle is grey.
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // TYPE_INT_RGB pixels start at zero, which is black; this loop paints columns 4 to 7
        // white, so the sharp edge sits at the centre of the image.
        for (int x = 4; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                image.setRGB(x, y, 0xffffff);
            }
        }
        File png = tmp.newFile("avatar.png");
        ImageIO.write(image, "png", png);
        User user = StubServer.logIn(server, "13800000040", "secret", "设置");
        // The user info carries only the id and a file URL to the PNG, so the avatar is read from
        // local disk rather than fetched.
        AppClass_.getInstance().setUserInfo(Util.jsonToBean("{\"id\":\"" + user.getId()
                + "\",\"avatar\":\"file://" + png.getAbsolutePath() + "\"}", User.class));
        File cache = AppClass_.getInstance().getCacheDir();
        // 1000 bytes at the top plus 536 inside a subdirectory make 1536 bytes, and 1536 / 1024 =
        // 1.5, which is the "1.5KB" the first list row must show.
        write(new File(cache, "a"), 1000);
        write(new File(cache, "uil-images/b"), 536);

        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals("设置", ((TextView) main.findViewById(R.id.title_right_txt)).getText().toString());
        main.findViewById(R.id.title_right_btn).performClick();
        // The intent the home screen started is handed to the new activity, so it receives the
        // same extras as a real launch would.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity seting = Robolectric.buildActivity(SetingMoreActivity.class, intent).setup().get();
        ListView list = seting.findViewById(R.id.listview);
        StubServer.await(() -> "清除缓存（1.5KB）".equals(list.getAdapter().getItem(0)));

        list.performItemClick(list.getChildAt(0), 0, 0);
        StubServer.await(() -> "清除缓存（0B）".equals(list.getAdapter().getItem(0)));
        // An empty listing means the uil-images subdirectory was removed as well, not only the
        // files inside it.
        assertEquals(0, cache.list().length);

        View bar = seting.findViewById(R.id.maction_bar);
        StubServer.await(() -> bar.getBackground() instanceof BitmapDrawable);
        Bitmap blurred = ((BitmapDrawable) bar.getBackground()).getBitmap();
        // Only the red channel is read, since a blur of black and white gives grey. A value
        // strictly between 64 and 192 means both halves were mixed at the centre, not left black
        // or white.
        int middle = Color.red(blurred.getPixel(blurred.getWidth() / 2, blurred.getHeight() / 2));
        assertTrue("grey expected: " + middle, middle > 64 && middle < 192);

        // The back button in the title bar must finish the screen.
        seting.findViewById(R.id.title_left_btn).performClick();
        assertTrue(seting.isFinishing());
    }

    @Test
    public void theCacheSizeIsTheSumOfItsFilesAtAnyDepth() throws Exception {
        File dir = tmp.newFolder("cache");
        write(new File(dir, "a"), 1000);
        write(new File(dir, "b/c"), 24);
        write(new File(dir, "b/d/e"), 2048);
        new File(dir, "empty").mkdir();
        // 1000 + 24 + 2048 = 3072: files two levels down are counted, and the empty directory adds
        // nothing.
        assertEquals(3072, SetingMoreFragment.sizeOf(dir));
    }
}
