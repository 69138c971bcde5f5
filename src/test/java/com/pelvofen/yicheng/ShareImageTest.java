package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Sharing an image fetched from the shop's server, stored on the "sdcard" as a phone has it. */
public class ShareImageTest extends AppTestBase {
    /**
     * The path is relative to the working directory, and removeSdcard deletes the whole mnt tree
     * after each test.
     */
    private final File sdcard = new File("mnt/sdcard");
    /**
     * Each test gets its own latch at count 1, so the image stays unserved until
     * assertSharesStoredImage counts it down.
     */
    private final CountDownLatch answer = new CountDownLatch(1);

    @Before
    public void makeSdcard() {
        sdcard.mkdirs();
    }

    @After
    public void removeSdcard() throws Exception {
        try (var files = Files.walk(new File("mnt").toPath())) {
            // Reverse order deletes files before the directories holding them, since File.delete
            // does not remove a directory that is not empty.
            files.sorted((a, b) -> b.compareTo(a)).forEach(path -> path.toFile().delete());
        }
    }

    /** A share link whose content is text and the address of an image that is served when the test says. */
    private String imageLink(String prefix, String text) throws Exception {
        // A blank 60x60 image is enough, because only the start of the stored file is checked.
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return prefix + URLEncoder.encode(text + serve("/qr.png", png.toByteArray(), answer), "UTF-8");
    }

    /** No chooser before the image is fetched; then one that offers the stored JPEG. */
    private void assertSharesStoredImage(String name) throws Exception {
        // While the latch is held, no chooser can appear, because the image has not been fetched.
        assertNull(nextStarted());
        answer.countDown();
        Intent share = shared();
        File file = new File("mnt/sdcard/namecard/" + name);
        assertEquals("image/*", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // FF D8 opens every JPEG, so the stored file was written as JPEG and not as the PNG bytes
        // that were served.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    }

    private static Activity start(Class<? extends Activity> page) {
        return Robolectric.buildActivity(page, new Intent().putExtra("deliverUrl", "http://203.0.113.10/Invite.aspx"))
                .setup().get();
    }

    @Test
    public void detailPageSharesTheInviterQrCode() throws Exception {
        Activity detail = start(DetailActivity.class);
        assertTrue(click(detail.findViewById(R.id.webDetail), imageLink("appcall://shareimg?content=", "")));
        assertSharesStoredImage("InviterQrCode.jpg");
    }

    @Test
    public void memberCardSharesItsQrCode() throws Exception {
        Activity card = start(ThirdAcyivity.class);
        assertTrue(click(card.findViewById(R.id.WebContent), imageLink("appcall://share?content=", "")));
        assertSharesStoredImage("yichengqr.jpg");
    }

    @Test
    public void menuPopupSharesTheImageOnce() throws Exception {
        MainActivity main = launchMain("{}");
        assertTrue(click(openMenu(main), imageLink("appcall://shareimg?content=", "好店 下载：")));
        assertSharesStoredImage("InviterQrCode.jpg");
        // A second nextStarted is null, so only one chooser was started.
        assertNull(nextStarted());
    }
}
