/*
 * Tests how the expansion (OBB) resources are prepared. An ObbImpl with a chosen CDN is installed,
 * check_and_extrac_obb_files is called, and the test checks three outcomes: files unzipped into
 * files/upd, a dialog for each failure, and the Lua done call on success. Downloads run against a
 * local HttpServer that replays scripted range replies. The work runs off the main thread, so
 * idleUntil polls while it drains the main looper. Each test starts from a deleted OBB, a deleted
 * .tmp partial file and an empty list of bridge calls.
 */
package cn.mivivo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbTest {
    /**
     * The Lua call made once resources are ready. Tests wait for it or assert that it is absent.
     */
    private static final String DONE = "platform_sdk_set_obb_extract_done()";
    private AppActivity activity;
    private File obb;

    /** A channel impl that ships its resources as an expansion file on the given CDN. */
    static class ObbImpl extends SdkInterfaceImpl {
        /**
         * An empty string means there is no download source, so only a file already on disk can be
         * used.
         */
        private final String cdn;

        ObbImpl(Cocos2dxActivity act, String cdn) {
            super(act);
            this.cdn = cdn;
        }

        @Override
        public boolean is_obb_supported() {
            return true;
        }

        @Override
        public String get_obb_download_cdn() {
            return cdn;
        }
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The directory and file name are built from the package name and version 1. The
        // installed_obb_ver check compares against the same version.
        obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/cn.mivivo.cos.miyu/main.1.cn.mivivo.cos.miyu.obb");
        obb.delete();
        // A leftover partial download would change the Range that the next download asks for.
        new File(obb.getPath() + ".tmp").delete();
        idle();
        // Cleared after idling, so calls posted during startup don't appear in the assertions.
        Cocos2dxLuaJavaBridge.calls.clear();
    }

    private void check(String cdn) {
        // Calling init again replaces the channel impl, so each test can choose its CDN before the
        // check.
        SdkInterface.init(activity, activity.getGLSurfaceView(), new ObbImpl(activity, cdn));
        SdkInterface.check_and_extrac_obb_files();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Fails after 10 s. The sleep gives the background threads time to move before the next
        // drain of the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    private static String latestDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Returns null when no dialog has been shown yet. Tests use this to tell whether a failure
        // dialog has appeared.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static byte[] zip(String... namesAndContents) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Arguments alternate between a name and its content, so the count has to be even.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndContents[i]));
            zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }

    /**
     * Reads an extracted file from files/upd as UTF-8.
     */
    private String upd(String name) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "upd/" + name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void installedVersionTellsLuaAtOnce() {
        // A stored version of 1 matches the expected version, so the done call comes without any
        // file or network access.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("installed_obb_ver", 1).commit();
        check("");
        idle();
        assertEquals("[" + DONE + "]", Cocos2dxLuaJavaBridge.calls.toString());
    }

    @Test
    public void presentFileIsUnzippedIntoUpdWithTheProgressScreen() throws Exception {
        write(obb, zip("scripts/main.lua", "print(1)", "res/a.txt", "a"));
        check("");
        // The progress screen is on show while extraction runs. The test looks up its text view
        // through SdkInterface.getIdByKey.
        assertEquals("正在解压资源，不消耗流量", ((TextView) activity.findViewById(
                SdkInterface.getIdByKey("ttfDesc"))).getText().toString());
        idleUntil(() -> Cocos2dxLuaJavaBridge.calls.contains(DONE));
        assertEquals("print(1)", upd("scripts/main.lua"));
        assertEquals("a", upd("res/a.txt"));
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("installed_obb_ver", 0));
        // The progress view is removed once extraction finishes.
        assertNull(activity.findViewById(SdkInterface.getIdByKey("ttfDesc")));
    }

    /**
     * Serves data as the expansion file. Ranged requests are logged in ranges and take the next
     * reply in turn: "range" sends the rest, "cut" only 5 bytes of it, "whole" ignores the range.
     */
    private static HttpServer serve(byte[] data, List<String> ranges, String... replies) throws Exception {
        // Port 0 lets the system pick a free port. The tests read it back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/main.1.cn.mivivo.cos.miyu.obb", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            String reply = "whole";
            if (range != null) {
                ranges.add(range);
                // Replies are used in request order, so the second ranged request gets the second
                // scripted reply.
                reply = replies[ranges.size() - 1];
            }
            // Skips the six characters of "bytes=" to read the start, so "bytes=15-120" gives 15.
            // A "whole" reply starts at 0 whatever was asked.
            int from = reply.equals("whole") ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            byte[] body = Arrays.copyOfRange(data, from, reply.equals("cut") ? from + 5 : data.length);
            // A length of 0 makes HttpServer send a chunked body. With "cut", no Content-Length
            // warns the client that only 5 bytes arrive.
            exchange.sendResponseHeaders(reply.equals("whole") ? 200 : 206, reply.equals("cut") ? 0 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private void download(byte[] data, List<String> ranges, String... replies) throws Exception {
        HttpServer server = serve(data, ranges, replies);
        try {
            // Seeds the partial file with the first 10 bytes, so the first request asks for
            // bytes=10- up to the full length.
            write(new File(obb.getPath() + ".tmp"), Arrays.copyOf(data, 10));
            check("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            idleUntil(() -> Cocos2dxLuaJavaBridge.calls.contains(DONE) || latestDialogTitle() != null);
            // More than one scripted reply means the first one fails. The retry dialog must
            // appear, and its positive button starts the next attempt.
            if (replies.length > 1) {
                assertEquals("下载失败，点击重试", latestDialogTitle());
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idleUntil(() -> Cocos2dxLuaJavaBridge.calls.contains(DONE) || !"下载失败，点击重试".equals(latestDialogTitle()));
            }
        } finally {
            // Stopped before the file checks run, so a failed assertion still frees the port.
            server.stop(0);
        }
        // The finished OBB has to equal the served bytes, whether it was resumed or rewritten from
        // the start.
        assertTrue(Arrays.equals(data, Files.readAllBytes(obb.toPath())));
        assertEquals("print(2)", upd("scripts/main.lua"));
    }

    @Test
    public void downloadResumesWithRangeThenUnzips() throws Exception {
        byte[] data = zip("scripts/main.lua", "print(2)");
        List<String> ranges = new CopyOnWriteArrayList<String>();
        download(data, ranges, "range");
        assertEquals(Arrays.asList("bytes=10-" + data.length), ranges);
    }

    @Test
    public void cutDownloadAsksToRetryFromWhereItStoppedAndAWholeReplyIsWrittenFromTheStart() throws Exception {
        byte[] data = zip("scripts/main.lua", "print(2)");
        List<String> ranges = new CopyOnWriteArrayList<String>();
        download(data, ranges, "cut", "whole");
        // The retry asks from 15 because the 10 seeded bytes plus the 5 that were cut short are
        // already on disk. The final file comparison shows that the whole 200 reply was written
        // from byte 0.
        assertEquals(Arrays.asList("bytes=10-" + data.length, "bytes=15-" + data.length), ranges);
    }

    @Test
    public void entryOutsideUpdIsRefused() throws Exception {
        // The "../" entry would resolve outside files/upd. The earlier ok.txt entry still gets
        // extracted before extraction stops.
        write(obb, zip("ok.txt", "ok", "../evil.txt", "x"));
        check("");
        idleUntil(() -> latestDialogTitle() != null || Cocos2dxLuaJavaBridge.calls.contains(DONE));
        assertEquals("解压资源失败", latestDialogTitle());
        assertFalse(new File(activity.getFilesDir(), "evil.txt").exists());
        assertEquals("ok", upd("ok.txt"));
        // A refused entry ends in the extract-failure dialog and never reaches Lua.
        assertFalse(Cocos2dxLuaJavaBridge.calls.contains(DONE));
    }

    @Test
    public void downloadErrorAsksToRetryAndNoSourceReportsTheMissingFile() throws Exception {
        // Binds and then closes a socket to get a port that nothing listens on, so the download
        // fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        check("http://127.0.0.1:" + port + "/");
        idleUntil(() -> "下载失败，点击重试".equals(latestDialogTitle()));

        // With no CDN and no file on disk, the missing-file dialog is shown, not the download
        // retry.
        check("");
        idle();
        assertEquals("缺少资源文件", latestDialogTitle());
    }
}
