/*
 * Tests the update check and download. Each check builds a checker from the test app's version and
 * a feed URL, attaches a Reports delegate that records each report as a short string, and runs
 * checkForUpdates at once, so the recorded list shows what the checker concluded. The second test
 * runs php -S on a temporary folder and rewrites update.json between checks to drive each outcome.
 * It then downloads and installs an archive, and finally points the download at a port where
 * nothing is listening.
 */
package aer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AerCheckForUpdatesTest
{
    /**
     * Records what the check and the download report.
     */
    static class Reports implements IEscapersCheckForUpdatesDelegate
    {
        final List<String> said = new ArrayList<>();
        /**
         * Only the latest progress report is kept, so after a download these fields hold the final
         * counts.
         */
        long read, total;

        public void reportError() { said.add("error"); }
        public void reportThatCurrentVersionIsNewer() { said.add("current is newer"); }
        public void reportThatCurrentVersionIsOlder(String notes) { said.add("update: " + notes); }
        public void reportThatCurrentVersionIsSame() { said.add("same"); }
        public void reportDone() { said.add("done"); }
        public void reportCancelComplete() { said.add("cancelled"); }
        public void reportProgress(long bytesRead, long oftotal) { read = bytesRead; total = oftotal; }
        public void reportInstalled() { said.add("installed"); }
    }

    static EscapersCheckForUpdates check(String url, Reports reports) throws Exception
    {
        // The checker compares the feed against the running test app's own version, so the
        // expected outcomes depend on that version.
        EscapersCheckForUpdates checker = new EscapersCheckForUpdates(AerTestApp.start().version(), url);
        checker.setDelegate(reports);
        checker.checkForUpdates();
        return checker;
    }

    @Test
    void theUpdateServerOffersTheNewerVersionWithItsNotes() throws Exception
    {
        Reports reports = new Reports();
        // Uses the feed URL constant of AerCheckForUpdates and expects one update report carrying
        // its notes.
        check(AerCheckForUpdates.URL, reports);
        assertEquals(List.of("update: Aer 1.62 is ready: faster table viewer and fixes to the form builder."), reports.said);
    }

    /**
     * Against the stand-in's server (php -S) on a folder of the test's own, whose update.json each
     * case rewrites. A download that is no archive is not installed, and one that cannot be fetched
     * is reported.
     */
    @Test
    void versionsAreComparedNumberByNumberAndTheDownloadArrivesWhole(@TempDir Path served, @TempDir Path tmp) throws Exception
    {
        // freePort only finds a port that is free at that moment; the server binds it right after.
        int port = freePort();
        // The server serves the temporary folder as document root on the loopback address, and its
        // merged output is discarded so it never fills a pipe.
        Process php = new ProcessBuilder("php", "-S", "127.0.0.1:" + port, "-t", served.toString())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
        String url = "http://127.0.0.1:" + port;
        String tmpdir = System.getProperty("java.io.tmpdir");
        try
        {
            // Polls up to 50 times at 100 ms, about five seconds, until a connection succeeds. If
            // the server never comes up, the loop itself does not fail; the checks that follow do.
            for (int i = 0; i < 50 && !isUp(port); i++)
            {
                Thread.sleep(100);
            }
            // Each case pairs a feed body with the single report it must produce. The app's own
            // version gives "same". "1.9" counts as older than it because versions compare number
            // by number (9 < 61), even though 1.9 > 1.61 as a decimal. A body that is not JSON
            // gives "error".
            String[][] cases = {{"{\"version\": \"1.61\"}", "same"}, {"{\"version\": \"1.9\"}", "current is newer"}, {"{not json", "error"}};
            for (String[] c : cases)
            {
                Files.writeString(served.resolve("update.json"), c[0]);
                Reports reports = new Reports();
                check(url + "/update.json", reports);
                // The feed body is used as the assertion message, so a failure names the case.
                assertEquals(List.of(c[1]), reports.said, c[0]);
            }

            // A fixed seed gives 300000 bytes of known content that do not form a zip archive.
            byte[] zip = new byte[300000];
            new Random(8).nextBytes(zip);
            Files.write(served.resolve("Aer.zip"), zip);
            // "1.61.1" has one more number than the app's version, so it counts as newer, and its
            // notes and location are used.
            Files.writeString(served.resolve("update.json"), "{\"version\": \"1.61.1\", \"notes\": \"Fixes\", \"location\": \"" + url + "/Aer.zip\"}");
            Reports reports = new Reports();
            // The download is expected in java.io.tmpdir, which is pointed at an empty folder so
            // that the single file in it can be checked. The finally block restores the old value.
            System.setProperty("java.io.tmpdir", tmp.toString());
            EscapersCheckForUpdates checker = check(url + "/update.json", reports);
            checker.download();
            // A whole download reports the notes and then done, and its last progress report gives
            // the archive's full length both as bytes read and as total.
            assertEquals(List.of("update: Fixes", "done"), reports.said);
            assertEquals(zip.length, reports.read);
            assertEquals(zip.length, reports.total);
            File[] downloaded = tmp.toFile().listFiles();
            assertEquals(1, downloaded.length);
            assertArrayEquals(zip, Files.readAllBytes(downloaded[0].toPath()));
            // Installing these random bytes reports an error, and the installed application jar is
            // still in place afterwards.
            checker.install();
            assertEquals(List.of("update: Fixes", "done", "error"), reports.said);
            assertTrue(new File(OsUtils.fullPathToAerDotApp(), "Contents/Java/aer.jar").isFile());

            // A fresh freePort gives a port with no server, so the download cannot be fetched and
            // reports an error after the notes.
            Files.writeString(served.resolve("update.json"), "{\"version\": \"1.61.1\", \"notes\": \"Fixes\", \"location\": \"http://127.0.0.1:" + freePort() + "/Aer.zip\"}");
            Reports unreachable = new Reports();
            check(url + "/update.json", unreachable).download();
            assertEquals(List.of("update: Fixes", "error"), unreachable.said);
        }
        finally
        {
            // Runs even when an assertion fails, so later tests see the usual temp folder and no
            // server process is left running.
            System.setProperty("java.io.tmpdir", tmpdir);
            php.destroy();
        }
    }

    static int freePort() throws Exception
    {
        // Binding port 0 lets the system choose a free port; the socket is closed at once, leaving
        // the port free for reuse.
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }

    /**
     * A successful connect means something is listening; any failure counts as not up.
     */
    static boolean isUp(int port)
    {
        try (Socket s = new Socket("127.0.0.1", port))
        {
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
