package com.pelvofen.yicheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.client.android.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The user centre (FifthActivity): scanning a QR code with CaptureActivity, and its other links. */
public class ScanTest extends AppTestBase {

    /** An NV21 frame of the camera's preview size: the QR code's modules dark on white. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size; for
        // example, 640x480 needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour.
        Arrays.fill(frame, (byte) 128);
        // The luma plane is set to white.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is a square with side equal to the preview height, drawn at the top left,
            // so the loops assume the width is at least the height.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.height; x++) {
                    if (code.get(x, y)) {
                        // A dark module gets luma 0, at index row times width plus column.
                        frame[y * size.width + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    @Test
    public void scannedCodeGoesToThePage() throws Exception {
        FifthActivity user = Robolectric.buildActivity(FifthActivity.class).setup().get();
        click(user.findViewById(R.id.WebContent), "appcall://scanqr");
        Intent scan = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank white frame holds no code, so capture stays open and the page keeps its URL.
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        idle();
        assertFalse(capture.isFinishing());
        assertEquals("http://203.0.113.10/UserManage/UserCenter.aspx?accesstype=app", loaded(user, R.id.WebContent));

        // The text holds a double quote, which comes back escaped inside the JavaScript string.
        shadowOf(camera).invokePreviewCallback(frame(size, "YC\"0042"));
        idle();
        assertTrue(capture.isFinishing());
        assertEquals("javascript:ScanCodeCallBack(\"YC\\\"0042\")", loaded(user, R.id.WebContent));
    }

    @Test
    public void failedScanAndReferrerLinks() {
        FifthActivity user = Robolectric.buildActivity(FifthActivity.class).setup().get();
        // An ErWeiMa broadcast with no data gives the 扫描失败 toast.
        user.sendBroadcast(new Intent("ErWeiMa"));
        idle();
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
        // The referrer query is cut off and the bare page is loaded in place.
        click(user.findViewById(R.id.WebContent), "http://203.0.113.10/Reg.aspx?referrer=1234");
        assertEquals("http://203.0.113.10/Reg.aspx", loaded(user, R.id.WebContent));
    }

    @Test
    public void sharesTextWithOrWithoutTheDownloadMark() {
        WebView web = Robolectric.buildActivity(FifthActivity.class).setup().get().findViewById(R.id.WebContent);
        assertEquals("好店下载：http://127.0.0.1/u", sharedText(web, "appcall://share?content=%E5%A5%BD%E5%BA%97%E4%B8%8B%E8%BD%BD%EF%BC%9Ahttp%3A%2F%2F127.0.0.1%2Fu"));
        assertEquals("好店http://127.0.0.1/u", sharedText(web, "appcall://share?content=%E5%A5%BD%E5%BA%97http%3A%2F%2F127.0.0.1%2Fu"));
        // A share link with url but no content opens nothing.
        assertTrue(click(web, "appcall://share?url=http%3A%2F%2F127.0.0.1%2Fu"));
        assertNull(nextStarted());
    }
}
