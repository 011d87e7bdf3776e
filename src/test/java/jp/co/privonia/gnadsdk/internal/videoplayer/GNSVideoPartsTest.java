/*
 * Drives the video-ad pieces end to end against a local MockWebServer inside a Robolectric
 * activity. The first test runs one full chain: VAST wrapper to inline document, media URL to a
 * cached file, then a tracking hit. The server's request queue is shared by every step, so
 * responses must be enqueued in the order the code requests them, and each recorded request must
 * be drained in that same order. The other tests cover the failure codes for VAST and caching, the
 * JavaScript that GNSMraid sends into its WebView, and the Aes helper's round trip and empty
 * input.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.adtechstudio.libs.crypt.Aes;
import jp.co.privonia.gnadsdk.Calls;
import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.mraid.GNSMraid;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Video ad parts: VAST, media cache, tracking, MRAID bridge, Aes. */
@RunWith(RobolectricTestRunner.class)
public class GNSVideoPartsTest {

    /**
     * One server per test, started in setUp and shut down in tearDown; every URL the tests build
     * comes from server.url, so requests never leave the machine.
     */
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * A wrapper whose VASTAdTagURI points back at this server's /inline path, so the request makes
     * a second hop that the next enqueued response answers.
     */
    private MockResponse wrapper() {
        return new MockResponse().setBody("<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA["
                + server.url("/inline") + "]]></VASTAdTagURI></Wrapper></Ad></VAST>");
    }

    /**
     * The media URL is put into the MediaFile element exactly as given, so callers can test how
     * surrounding whitespace is handled.
     */
    private static String inline(String media) {
        return "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/mp4\">" + media + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    /**
     * Each call builds a fresh request whose listener callbacks are recorded by the given Calls,
     * so one Calls can watch several requests in turn.
     */
    private GNSVastRequest vast(Calls calls) {
        GNSVastRequest request = new GNSVastRequest(activity);
        request.setListener(calls.as(GNSVastRequestListener.class));
        return request;
    }

    @Test
    public void j38_vastWrapperIsFollowedToItsVideoWhichIsCachedAndTracked() throws Exception {
        String media = server.url("/video.mp4").toString();
        server.enqueue(wrapper());
        // The media URL is padded with a newline and spaces; the assertion below shows the parser
        // trims them before getMediaFileUrl returns it.
        server.enqueue(new MockResponse().setBody(inline("\n " + media + " \n")));
        Calls calls = new Calls();
        GNSVastRequest request = vast(calls);
        request.requestUrl(server.url("/vast").toString());
        calls.await("onLoadSuccess");
        assertEquals(media, request.xmlParser.getMediaFileUrl());
        assertEquals("/vast", server.takeRequest().getPath());
        assertEquals("/inline", server.takeRequest().getPath());

        // Eight bytes are enough to compare the cached file byte for byte.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // The downloader makes two requests to the video URL, so two identical bodies are queued,
        // and two requests are drained later before the tracking one.
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(video)));
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(video)));
        GNSMediaDownloader downloader = new GNSMediaDownloader(activity);
        downloader.setUrl(media);
        downloader.setHandler(new Handler(Looper.getMainLooper()));
        downloader.setListener(calls.as(GNSMediaDownloaderListener.class));
        downloader.execute();
        calls.await("onDownloadSuccess");
        // The cache file is named by the hex of the URL's String.hashCode under gnsvideocache in
        // the temp directory, so the test can find it without asking the downloader.
        File cached = new File(System.getProperty("java.io.tmpdir"), "gnsvideocache/" + Integer.toHexString(media.hashCode()));
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        // Deleted so a later test that reuses the same URL starts with no cached file.
        cached.delete();

        server.enqueue(new MockResponse());
        GNSTrackingRequest tracking = new GNSTrackingRequest(activity);
        tracking.setHandler(new Handler(Looper.getMainLooper()));
        tracking.setListener(calls.as(GNSTrackingRequestListener.class));
        tracking.execute(server.url("/track?event=start").toString());
        calls.await("onLoadSuccess");
        // The two video requests are still first in the recorded queue, so they are drained before
        // the tracking path can be read.
        server.takeRequest();
        server.takeRequest();
        assertEquals("/track?event=start", server.takeRequest().getPath());
    }

    @Test
    public void vastWithoutAVideoUrlFails() throws Exception {
        // the wrapper's tag URI answers an empty body: no passback, so no video URL
        server.enqueue(wrapper());
        // An empty 200 body on the second hop gives the wrapper no inline document to follow.
        server.enqueue(new MockResponse());
        Calls calls = new Calls();
        vast(calls).requestUrl(server.url("/vast").toString());
        assertEquals(20011, ((GNSException) calls.await("onLoadFailed")[0]).getCode());
        // the VAST URL answers an error status
        server.enqueue(new MockResponse().setResponseCode(404));
        vast(calls).requestUrl(server.url("/vast").toString());
        assertEquals(20001, ((GNSException) calls.await("onLoadFailed")[0]).getCode());
        // the VAST URL answers an empty body: no VAST document
        server.enqueue(new MockResponse());
        vast(calls).requestUrl(server.url("/vast").toString());
        assertEquals(20021, ((GNSException) calls.await("onLoadFailed")[0]).getCode());
    }

    @Test
    public void aVideoThatCannotBeCachedFails() throws Exception {
        String media = server.url("/video.mp4").toString();
        // Same path rule as the cache file above, so the directory takes the exact name the
        // downloader wants to write to.
        File blocked = new File(System.getProperty("java.io.tmpdir"), "gnsvideocache/" + Integer.toHexString(media.hashCode()));
        blocked.mkdirs();                             // a folder where the video's file would go
        server.enqueue(new MockResponse().setBody("video"));
        server.enqueue(new MockResponse().setBody("video"));
        Calls calls = new Calls();
        GNSMediaDownloader downloader = new GNSMediaDownloader(activity);
        downloader.setUrl(media);
        downloader.setHandler(new Handler(Looper.getMainLooper()));
        downloader.setListener(calls.as(GNSMediaDownloaderListener.class));
        downloader.execute();
        // Writing over a directory fails, and the failure arrives as a GNSException with code
        // 21001 instead of a success.
        assertEquals(21001, ((GNSException) calls.await("onDownloadFailed")[0]).getCode());
        assertFalse(calls.names.contains("onDownloadSuccess"));
        // The directory is removed so the next run can write the cache file again.
        blocked.delete();
    }

    @Test
    public void mraidSendsStatesByTheirMraidNames() {
        List<String> sent = new ArrayList<>();
        // Robolectric's shadow keeps only the last loaded URL, so this subclass records every
        // loadUrl call as well, which lets the ready event be found among several sent scripts.
        WebView web = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                sent.add(url);
                super.loadUrl(url);
            }
        };
        // setState turns the enum into its lowercase MRAID name and sends it as a javascript: URL
        // through loadUrl.
        GNSMraid mraid = new GNSMraid(activity, web, GNAdLogger.getInstance(), "t");
        mraid.setState(GNSMraid.WebViewStatus.DEFAULT);
        assertEquals("javascript:window.mraidbridge.setState(\"default\");", shadowOf(web).getLastLoadedUrl());
        mraid.setState(GNSMraid.WebViewStatus.EXPANDED);
        assertEquals("javascript:window.mraidbridge.setState(\"expanded\");", shadowOf(web).getLastLoadedUrl());

        // the first updates: the page gets its ready event, which the state NONE used to hold back
        new GNSMraid(activity, web, GNAdLogger.getInstance(), "t").postStateUpdates();
        // postStateUpdates queues its scripts on the main looper; nothing reaches the WebView
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.toString(), sent.contains("javascript:window.mraidbridge.notifyReadyEvent();"));
    }

    @Test
    public void aesRoundTripsAndRefusesEmptyText() {
        // Key and IV are 16 characters each, the AES-128 key length and the AES block length.
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        assertEquals("zone=1000", Aes.decryptBase64(Aes.encryptBase64("zone=1000", key, iv), key, iv));
        // Null and empty plaintext both give null rather than ciphertext, for the raw and the
        // Base64 forms alike.
        assertNull(Aes.encrypt("", key, iv));
        assertNull(Aes.encrypt(null, key, iv));
        assertNull(Aes.encryptBase64("", key, iv));   // was a NullPointerException
    }
}
