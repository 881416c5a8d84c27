/*
 * Runs downAndUnZip against a JDK HttpServer on loopback. Before each test the server is given a
 * freshly built zip at /pack.zip and nine bytes that are not a zip at /broken.zip, and it is
 * stopped after each test. Page.settle gathers answers until the background download has been
 * quiet for a second, and the tests then check the last answers and the files on disk.
 */
package com.example.hello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Job 11: downAndUnZip against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadZipTest {
    private HttpServer server;
    private String base;

    @Before
    public void serveAZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The archive holds a top-level file, an explicit directory entry and a file inside that
        // directory.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("game.json"));
            zip.write("{\"level\":1}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("img/"));
            zip.putNextEntry(new ZipEntry("img/a.txt"));
            zip.write("a".getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, and the base URL reads back the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", exchange -> {
            // Sending the exact length lets the download report progress up to 100.
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.createContext("/broken.zip", exchange -> {
            // 9 is the byte length of "not a zip".
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("not a zip".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void downAndUnZipGivesProgressThenTheUnzippedFolder() throws Exception {
        Page page = new Page();
        String id = page.exec("downAndUnZip", "[\"pack\",\"" + base + "/pack.zip\"]");
        List<String> answers = page.settle();
        // The answer before the last must be the 100 percent progress, and the last must carry the
        // unzipped folder's path.
        assertEquals("S11 " + id + " s{\"progress\":100}", answers.get(answers.size() - 2));
        // The status and callback prefix are stripped so the rest parses as JSON.
        String dirPath = new JSONObject(answers.get(answers.size() - 1).replace("S11 " + id + " s", "")).getString("dirPath");
        assertEquals(new File(page.activity.getFilesDir(), "pack").getAbsolutePath(), dirPath);
        assertEquals("{\"level\":1}", new String(Files.readAllBytes(new File(dirPath, "game.json").toPath()), StandardCharsets.UTF_8));
        // The nested file proves that the directory entry and the file inside it were both
        // unpacked.
        assertTrue(new File(dirPath, "img/a.txt").isFile());
    }

    @Test
    public void aMissingOrBrokenPackGivesNoFolder() throws Exception {
        Page page = new Page();
        page.exec("downAndUnZip", "[\"pack\",\"" + base + "/missing.zip\"]");
        // A path with no context gets an error status from the server, and the page then receives
        // no answers at all.
        assertEquals("[]", page.settle().toString());
        page.exec("downAndUnZip", "[\"pack\",\"" + base + "/broken.zip\"]");
        // The broken pack downloads but cannot be unzipped, so no answer may name a dirPath.
        assertFalse(page.settle().toString().contains("dirPath"));
    }
}
