/*
 * Exercises the page's share calls on the bridge for each target. sharetowx types 1 and 2 download
 * a thumbnail from the mock server and send a web page to the timeline or a chat through the faked
 * WeChat API. saveimgbybase64 decodes, saves and shares an image the page drew. Types 3 to 5 and
 * the QQ browser call start an intent for the installed package or toast that it is missing, and
 * the system share opens a chooser. The static png helper is also used by JsBridgeTest.
 */
package com.privevio.dzjianqian1.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.privevio.dzjianqian1.component.mapping.ComponentImpl;
import com.tencent.mm.opensdk.modelmsg.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.*;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppPageTestBase {

    String share(int type, String img) {
        // For example, type 2 with img x gives
        // {"title":"T","desc":"D","link":…,"imgUrl":"x","type":2,"style":1}.
        return "{\"title\":\"T\",\"desc\":\"D\",\"link\":\"" + LINK + "\",\"imgUrl\":\"" + img + "\",\"type\":" + type + ",\"style\":1}";
    }

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 400x300 RGB image; its width of 400 is what JsBridgeTest checks on the ad
        // dialog.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The page's "save and share" of an image it drew. */
    void saveAndShare(int type) throws Exception {
        // Sends the PNG as a data URL with its data:image/png;base64, prefix included.
        bridge.jsBrige("saveimgbybase64", "{\"type\":" + type + ",\"base64\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png()) + "\"}");
    }

    static void checkThumb(SendMessageToWX.Req req, int scene) {
        assertEquals(scene, req.scene);
        assertTrue(req.message.thumbData.length > 0);
        // The thumbnail must be non-empty and within the SDK's THUMB_LENGTH_LIMIT, and checkArgs
        // must accept the whole request.
        assertTrue(req.message.thumbData.length <= WXMediaMessage.THUMB_LENGTH_LIMIT);
        assertTrue(req.checkArgs());
    }

    @Test
    public void wxWebPageShareCarriesPageAndThumbInSceneOfType() throws Exception {
        fakeWx();
        // One image response for each share, consumed in order by the two downloads.
        for (int i = 0; i < 2; i++) server.enqueue(new MockResponse().setBody(new Buffer().write(png())));
        for (int type = 1; type <= 2; type++) {
            bridge.jsBrige("sharetowx", share(type, server.url("/s" + type + ".png").toString()));
            final int n = type;
            await(() -> sent.size() == n);
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(n - 1);
            // Type 1 goes to the timeline scene and type 2 to a chat session.
            checkThumb(req, type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
            assertEquals("T", req.message.title);
            assertEquals("D", req.message.description);
            assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes image data as a device does
    public void wxSavedImageShareCarriesImageAndThumbButUnsavedImageIsNotShared() throws Exception {
        fakeWx();
        saveAndShare(1);
        await(() -> sent.size() == 1);
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        checkThumb(req, SendMessageToWX.Req.WXSceneTimeline);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);

        // data that is no image saves nothing: the page's user is told, and the earlier image is not shared again
        bridge.jsBrige("saveimgbybase64", "{\"type\":1,\"base64\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString("no image".getBytes()) + "\"}");
        await(() -> "抱歉，保存失败\n请截图后发送".equals(ShadowToast.getTextOfLatestToast()));
        // Still one request, because the failed save sent nothing.
        assertEquals(1, sent.size());
    }

    @Test
    public void qqAndQzoneShareStartTheirAppOrToastItIsMissing() {
        // Type 4 before any install toasts that its app is missing.
        bridge.jsBrige("sharetowx", share(4, LINK));
        assertEquals("您还没有安装QQ空间", ShadowToast.getTextOfLatestToast());
        install(ShareHelper.QQ_PACKAGE);
        install(ShareHelper.QZONE_PACKAGE);
        String[] pkgs = {ShareHelper.QQ_PACKAGE, ShareHelper.QZONE_PACKAGE};
        // Type 3 targets the QQ package and type 4 the Qzone package, each with an ACTION_SEND
        // intent whose text contains the link.
        for (int type = 3; type <= 4; type++) {
            bridge.jsBrige("sharetowx", share(type, LINK));
            Intent it = next();
            assertEquals(Intent.ACTION_SEND, it.getAction());
            assertEquals(pkgs[type - 3], it.getPackage());
            assertTrue(it.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
        }
    }

    @Test
    public void weiboSharesTextAndSavedImageOrToastsItIsMissing() throws Exception {
        bridge.jsBrige("sharetowx", share(5, LINK));
        assertEquals("您还没有安装微博", ShadowToast.getTextOfLatestToast());
        install(ShareHelper.WEIBO_PACKAGE);
        bridge.jsBrige("sharetowx", share(5, LINK));
        Intent text = next();
        assertEquals(ShareHelper.WEIBO_PACKAGE, text.getPackage());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
        // Saving with type 5 shares the saved file as a stream whose path ends with
        // share_direct.jpg.
        saveAndShare(5);
        // Awaited because the save and its intent complete after the bridge call returns.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent img = next();
        assertEquals(ShareHelper.WEIBO_PACKAGE, img.getPackage());
        assertTrue(((Uri) img.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("share_direct.jpg"));
    }

    @Test
    public void systemShareOpensChooserWithLink() {
        bridge.jsBrige("sharesystem", share(0, LINK));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent it = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("T", it.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(LINK, it.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void qqBrowserOpensUrlOrDownloadsAndTellsPageUnableExecute() throws Exception {
        // With the service unbindable the download never starts, so its queued task can be
        // inspected.
        shadowOf(main.getApplication()).declareComponentUnbindable(
                new ComponentName(main, FileDownloadService.SeparateProcessService.class));
        // FileDownloader queues the task until its (here unbindable) download service connects
        List<BaseDownloadTask.IRunningTask> waiting = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(FileDownloader.getImpl(), "getLostConnectedHandler"), "mWaitingList");
        // Emptied first so the only entry afterwards is this call's task.
        waiting.clear();
        bridge.jsBrige("shareqQQBrowser", "{\"url\":\"" + LINK + "\"}");
        await(() -> !waiting.isEmpty());
        // Without the QQ browser installed, the download URL is the component's
        // msg_qq_download_url string, and the page is then told unableExecute type 1.
        assertEquals(ComponentImpl.getDefault().getStrByType(main, "", "msg_qq_download_url"), waiting.get(0).getOrigin().getUrl());
        waiting.clear();
        idle();
        assertEquals("javascript:postMsgToMM({\"func\":\"unableExecute\",\"params\":{\"type\":1}})", shadowOf(web).getLastLoadedUrl());
        // Once the package is installed, the link opens in it with ACTION_VIEW.
        install(ShareHelper.QQ_BROWSER_PACKAGE);
        bridge.jsBrige("shareqQQBrowser", "{\"url\":\"" + LINK + "\"}");
        Intent it = next();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(ShareHelper.QQ_BROWSER_PACKAGE, it.getPackage());
        assertEquals(LINK, it.getDataString());
    }
}
