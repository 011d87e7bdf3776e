/*
 * Checks the HTTP calls the engine makes through Native: form POST, file download with an on-disk
 * cache and resume, and PUT uploads, with a MockWebServer answering on localhost. Each test queues
 * responses in the order the code will request them, calls the method, then waits on EngineWatch
 * for the engine callback. The callback text is its name, a colon and its comma-joined arguments.
 * taken then pulls the recorded requests in that same order to check method, headers and body.
 * Calls are made both on engine.global.mNative and on the EngineWatch itself.
 */
package jp.selvevik.globalClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Form POST, download with cache and resume, upload; a local MockWebServer stands for the servers. */
@RunWith(RobolectricTestRunner.class)
public class EngineHttpTest {
    /**
     * One server per test instance. MockWebServer hands out the queued responses in order, one per
     * request.
     */
    final MockWebServer server = new MockWebServer();
    EngineWatch engine;

    @Before
    public void start() throws Exception {
        server.start();
        // The watcher records every engine callback, which the tests read through await and calls.
        engine = EngineWatch.start();
    }

    @After
    public void stop() throws Exception {
        // Some tests shut the server down early to produce the no-server case.
        server.shutdown();
    }

    String url(String path) {
        return server.url(path).toString();
    }

    RecordedRequest taken() throws InterruptedException {
        // Waits up to 10 s and returns null if no request arrived.
        return server.takeRequest(10, TimeUnit.SECONDS);
    }

    /** Whether a thread of this name is still alive after up to 5 s. */
    static boolean threadLives(String name) throws InterruptedException {
        for (int n = 0; n < 500; n++) {
            // Scans the names of all live threads and returns false as soon as none matches.
            if (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(name))) return false;
            Thread.sleep(10);
        }
        // The thread is still there after 500 checks 10 ms apart.
        return true;
    }

    @Test
    public void engineFormPostReachesTheServerAndTheBodyComesBack() throws Exception {
        server.enqueue(new MockResponse().setBody("ok,42"));
        // The last argument, 7, comes back as the first callback argument, so the engine can match
        // the answer to its request.
        engine.global.mNative.postDataUtilityMake(url("/php/score.php"), new String[]{"id", "score"}, new String[]{"u1", "42"}, 10, 7);
        // On success the raw body follows the number. Here the body "ok,42" itself contains a
        // comma.
        assertEquals("callBackPostDataUtilitySuccess:7,ok,42", engine.await("callBackPostDataUtility"));
        RecordedRequest req = taken();
        assertEquals("POST", req.getMethod());
        assertEquals("/php/score.php", req.getPath());
        String form = req.getBody().readUtf8();
        assertTrue(form, form.contains("id=u1") && form.contains("score=42"));
    }

    @Test
    public void postFailuresCarryTheirCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        engine.postDataUtilityMake(url("/a"), new String[0], new String[0], 10, 1);
        String fail = engine.await("callBackPostDataUtilityFail:1,");
        // A failure carries the number, the error text and a code. For an HTTP status the code is
        // that status, 503, which also appears in the text.
        assertTrue(fail, fail.endsWith(",503") && fail.contains("code=503"));

        // the body cannot be read: 0
        server.enqueue(new MockResponse().setBody("cut short").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        engine.postDataUtilityMake(url("/b"), new String[0], new String[0], 10, 2);
        // A connection dropped mid-body gives code 0.
        assertTrue(engine.await("callBackPostDataUtilityFail:2,").endsWith(",0"));

        // the engine side throws on the answer: -1
        server.enqueue(new MockResponse().setBody("x"));
        // Overrides the success callback to throw, so the failure carries the exception's message
        // and code -1.
        EngineWatch refusing = new EngineWatch(engine.global) {
            @Override public void callBackPostDataUtilitySuccess(long p, byte[] data) {
                throw new IllegalStateException("bad answer");
            }
        };
        refusing.postDataUtilityMake(url("/c"), new String[0], new String[0], 10, 3);
        assertEquals("callBackPostDataUtilityFail:3,bad answer,-1", refusing.await("callBackPostDataUtilityFail:3,"));

        // no server: -2
        String gone = url("/d");
        // After shutdown the URL points at a closed port, so connecting fails and gives -2.
        server.shutdown();
        engine.postDataUtilityMake(gone, new String[0], new String[0], 10, 4);
        assertTrue(engine.await("callBackPostDataUtilityFail:4,").endsWith(",-2"));
    }

    @Test
    public void aRelativeUrlGetsTheServersPrefix() {
        // A bare name gets an https prefix ending in /php/.
        String prefixed = new Game.PostDataUtility("ranking.php").url;
        assertTrue(prefixed, prefixed.startsWith("https://") && prefixed.endsWith("/php/ranking.php"));
        // A full URL is kept unchanged.
        assertEquals(url("/x.php"), new Game.PostDataUtility(url("/x.php")).url);
    }

    @Test
    public void engineDownloadIsCachedAndServedFromTheCacheTheSecondTime() throws Exception {
        // The HEAD answer gives size 5 and a modification stamp. It is queued twice, once for each
        // download.
        MockResponse head = new MockResponse().setHeader("Content-Length", 5).setHeader("Last-Modified", "Wed, 01 Jan 2020 00:00:00 GMT");
        server.enqueue(head);
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(head);
        String url = url("/res/stage1.dat");
        // Size -1 means unknown, so a HEAD request comes first. The request number 5 and the tag
        // mainGL come back in the callbacks.
        engine.global.mNative.webDataDownload(5, url, 10, 10, -1, -1, "mainGL");
        String end = engine.await("callBackWebDataDownloadEnd:5,");
        // Progress reports the number, the bytes so far, the total and the tag.
        assertTrue(engine.calls.contains("callBackWebDataDownloadProgress:5,5,5,mainGL"));
        // The second field of the end callback is the cached file's path.
        String path = end.split(",")[1];
        // The null field is the error, so this download succeeded.
        assertEquals("callBackWebDataDownloadEnd:5," + path + "," + url + ",null,mainGL", end);
        assertEquals(5, new File(path).length());
        assertEquals("HEAD", taken().getMethod());
        // The range starts at 0 because nothing was cached, and it ends at the Content-Length, 5.
        assertEquals("bytes=0-5", taken().getHeader("Range"));

        engine.calls.clear();
        engine.webDataDownload(6, url, 10, 10, -1, -1, "mainGL");
        // The same URL gives the same cached path.
        assertEquals("callBackWebDataDownloadEnd:6," + path + "," + url + ",null,mainGL", engine.await("callBackWebDataDownloadEnd:6,"));
        assertEquals("HEAD", taken().getMethod());
        // Three requests in all: HEAD, GET, then only a HEAD for the cached copy.
        assertEquals(3, server.getRequestCount());
        // Download threads are named download. followed by the URL.
        assertFalse(threadLives("download." + url));   // each download's thread ends with it
    }

    @Test
    public void aPartlyCachedDownloadResumesAndAChangedOneRestarts() throws Exception {
        String stamp = "Wed, 01 Jan 2020 00:00:00 GMT";
        server.enqueue(new MockResponse().setHeader("Content-Length", 5).setHeader("Last-Modified", stamp));
        server.enqueue(new MockResponse().setBody("hello"));
        String url = url("/res/big.dat");
        engine.webDataDownload(1, url, 10, 10, -1, -1, "t");
        String path = engine.await("callBackWebDataDownloadEnd:1,").split(",")[1];
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            // Cuts the cached file to 2 bytes, as if the download had been interrupted.
            f.setLength(2);
        }
        server.enqueue(new MockResponse().setHeader("Content-Length", 5).setHeader("Last-Modified", stamp));
        server.enqueue(new MockResponse().setResponseCode(206).setBody("llo"));
        engine.webDataDownload(2, url, 10, 10, -1, -1, "t");
        engine.await("callBackWebDataDownloadEnd:2,");
        // These three skip the HEAD and GET of the first download and the HEAD of the second.
        taken();
        taken();
        taken();
        // The GET resumes at byte 2: the 2 kept bytes plus "llo" give hello.
        assertEquals("bytes=2-5", taken().getHeader("Range"));
        assertEquals("hello", new String(Files.readAllBytes(new File(path).toPath())));

        // a server that ignores the Range answers 200 with the whole file, which replaces the partial data
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.setLength(2);
        }
        server.enqueue(new MockResponse().setHeader("Content-Length", 5).setHeader("Last-Modified", stamp));
        server.enqueue(new MockResponse().setBody("hello"));
        engine.webDataDownload(6, url, 10, 10, -1, -1, "t");
        engine.await("callBackWebDataDownloadEnd:6,");
        // Skips the HEAD of this download.
        taken();
        // A resume is requested, but the 200 answer's full body is written in place of the partial
        // data.
        assertEquals("bytes=2-5", taken().getHeader("Range"));
        assertEquals("hello", new String(Files.readAllBytes(new File(path).toPath())));

        // a newer server copy: the partial data is dropped and the download starts over
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.setLength(2);
        }
        // The server stamp is later than the one the cached data was fetched with.
        server.enqueue(new MockResponse().setHeader("Content-Length", 5).setHeader("Last-Modified", "Thu, 02 Jan 2020 00:00:00 GMT"));
        server.enqueue(new MockResponse().setBody("HELLO"));
        engine.webDataDownload(3, url, 10, 10, -1, -1, "t");
        engine.await("callBackWebDataDownloadEnd:3,");
        taken();
        // The range starts at 0 because the partial data was dropped.
        assertEquals("bytes=0-5", taken().getHeader("Range"));
        assertEquals("HELLO", new String(Files.readAllBytes(new File(path).toPath())));

        // no Last-Modified: the partial data can't be matched to the server copy, so it starts over
        server.enqueue(new MockResponse().setHeader("Content-Length", 5));
        server.enqueue(new MockResponse().setBody("world"));
        engine.webDataDownload(4, url, 10, 10, -1, -1, "t");
        engine.await("callBackWebDataDownloadEnd:4,");
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.setLength(2);
        }
        server.enqueue(new MockResponse().setHeader("Content-Length", 5));
        server.enqueue(new MockResponse().setBody("WORLD"));
        engine.webDataDownload(5, url, 10, 10, -1, -1, "t");
        engine.await("callBackWebDataDownloadEnd:5,");
        // These skip the HEAD and GET of download 4 and the HEAD of download 5.
        taken();
        taken();
        taken();
        // Without a stamp to compare, the range starts at 0 again.
        assertEquals("bytes=0-5", taken().getHeader("Range"));
        assertEquals("WORLD", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void aMissingFileEndsWithErrorText() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        engine.webDataDownload(8, url("/none.dat"), 10, 10, -1, -1, "t");
        // A 404 on the HEAD gives no path (null) and the error text fileSize=0:404.
        assertEquals("callBackWebDataDownloadEnd:8,null," + url("/none.dat") + ",fileSize=0:404,t", engine.await("callBackWebDataDownloadEnd:8,"));
        // with the size known there is no HEAD, and the GET's status is the error
        server.enqueue(new MockResponse().setResponseCode(404));
        // Here 5 is passed where the other calls pass -1, the size that otherwise triggers a HEAD.
        engine.webDataDownload(9, url("/gone.dat"), 10, 10, 5, 0, "t");
        assertTrue(engine.await("callBackWebDataDownloadEnd:9,").endsWith(",response fail code:404,t"));
    }

    @Test
    public void engineUploadsPutTheDataWithItsType() throws Exception {
        server.enqueue(new MockResponse());
        // The type json is sent as application/json; charset=utf-8.
        engine.global.mNative.putDataToURL(url("/up/save.json"), "{\"a\":1}".getBytes(), "json", 11);
        // A null error means the upload succeeded.
        assertEquals("callBackPutDataToURLEnd:11,null", engine.await("callBackPutDataToURLEnd:11"));
        RecordedRequest put = taken();
        assertEquals("PUT", put.getMethod());
        assertEquals("application/json; charset=utf-8", put.getHeader("Content-Type"));
        assertEquals("{\"a\":1}", put.getBody().readUtf8());

        server.enqueue(new MockResponse().setBody("stored"));
        engine.global.mNative.dataUpload(url("/up/img"), new byte[]{9, 9}, "image/png", 12);
        // On success the server's body follows the number.
        assertEquals("callBackDataUploadSuccess:12,stored", engine.await("callBackDataUpload"));
        put = taken();
        assertEquals("PUT", put.getMethod());
        assertEquals("image/png", put.getHeader("Content-Type"));
        assertEquals(2, put.getBodySize());
    }

    @Test
    public void uploadErrorsReachTheEngine() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // The type binary is sent as application/octet-stream.
        engine.putDataToURL(url("/up/x"), new byte[1], "binary", 21);
        String end = engine.await("callBackPutDataToURLEnd:21");
        // The error text is not null and carries the status.
        assertFalse(end, end.endsWith(",null"));
        assertTrue(end, end.contains("500"));
        assertEquals("application/octet-stream", taken().getHeader("Content-Type"));

        // the server's error body is the text
        server.enqueue(new MockResponse().setResponseCode(403).setBody("quota"));
        engine.dataUpload(url("/up/y"), new byte[1], "text/plain", 22);
        // The failure holds the number, the body text and the status.
        assertEquals("callBackDataUploadFail:22,quota,403", engine.await("callBackDataUpload"));
        // no server: -2
        String gone = url("/up/z");
        server.shutdown();
        engine.dataUpload(gone, new byte[1], "text/plain", 23);
        // With the server gone, connecting fails and gives -2.
        assertTrue(engine.await("callBackDataUploadFail:23,").endsWith(",-2"));
    }
}
