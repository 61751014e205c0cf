package aer;

import static aer.AerTestApp.answer;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Servers and their files over SFTP, FTP and FTPS, against the local servers of scripts/servers.sh.
 */
class AerRemoteFilesTest
{
    /**
     * Home folder of the test account; scratch folders are made inside it, and the folder-upload
     * test searches it for stray copies.
     */
    static final String HOME = "/home/aer";

    static AerServer server(String protocol)
    {
        AerServer s = new AerServer();
        s.put(AerServer.PRETTYNAME, "Local " + protocol);
        s.put(AerServer.FILEPROTOCOL, protocol);
        s.put(AerServer.FTPHOST, "127.0.0.1");
        // Port 22 for SFTP, and port 21 for both FTP and FTPS.
        s.put(AerServer.FTPPORT, protocol.equals(AerServer.SFTP_PROTOCOL) ? "22" : "21");
        s.put(AerServer.FTPUSERNAME, "aer");
        s.put(AerServer.FTPPASSWORD, "aerpass");
        s.put(AerServer.FTPPATH, HOME);
        s.put(AerServer.URL, "http://127.0.0.1:8000");
        s.put(AerServer.DBHOST, "");
        s.put(AerServer.PASSIVEFTP, "true");
        s.put(AerServer.COLOR, "#2e7bcf");
        s.put(AerServer.ICON, "SERVER");
        return s;
    }

    /**
     * A Set drops order and duplicates, so assertions compare only which names are present.
     */
    static Set<String> names(ArrayList<RemoteFileSystemItem> items)
    {
        return items.stream().map(RemoteFileSystemItem::getFilename).collect(Collectors.toSet());
    }

    /** A new folder in the home folder, for one test's files. */
    static RemoteFileSystemItem scratchFolder(AerServer server)
    {
        // The nanoTime suffix keeps this folder apart from folders left by earlier calls or runs.
        RemoteFileSystemItem folder = RemoteFileSystemItemFactory.create(HOME, "aertest" + System.nanoTime(), server, true);
        folder.mkdir();
        return folder;
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void theConnectionIsTestedWithItsFolder(String protocol) throws Exception
    {
        AerTestApp.start();
        // Only the port comes from server, so this client built from explicit credentials reaches
        // the same server as the factory-built ones.
        String port = server(protocol).get(AerServer.FTPPORT);
        AerRemoteFileSystemClient client = AerRemoteFileSystemClientFactory.create(protocol, "aer", "aerpass", "127.0.0.1", port, true);
        assertEquals(AerRemoteFileSystemClient.PASSED, client.test(HOME));
        // A missing folder gives COULDNOTUSEDIRECTORY, not a failed connection, so the two
        // outcomes can be told apart.
        assertEquals(AerRemoteFileSystemClient.COULDNOTUSEDIRECTORY, client.test(HOME + "/nosuchfolder"));
        // Such a folder lists as empty (over SFTP its failure is reported)
        assertTrue(RemoteFileSystemItemFactory.create(HOME + "/nosuchfolder", server(protocol), true).list().isEmpty());
        if (protocol.equals(AerServer.SFTP_PROTOCOL))
            answer("Problem listing files.", "OK");
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void filesAreMadeEditedUploadedDownloadedRenamedDuplicatedAndDeleted(String protocol, @TempDir Path local) throws Exception
    {
        AerTestApp.start();
        AerServer server = server(protocol);
        RemoteFileSystemItem folder = scratchFolder(server);
        // dir, the scratch folder's full path, is the parent of every item made below.
        String dir = folder.fullPath();

        RemoteFileSystemItem file = RemoteFileSystemItemFactory.create(dir, "a.php", server, false);
        // write returns true on success, and the read checks that the content made the round trip.
        assertTrue(file.write("<?php echo 1; ?>"));
        assertEquals("<?php echo 1; ?>", file.read());
        file.rename("b.php");
        // A fresh item is made for the new name; the later listing has b.php and no a.php, so the
        // rename moved the file rather than copying it.
        RemoteFileSystemItem renamed = RemoteFileSystemItemFactory.create(dir, "b.php", server, false);
        // Duplicate, as the row menu does it
        RemoteFileSystemItem dup = renamed.makeCopyOfThis();
        // The copy starts with the original's path, setFileTail changes only its name, and write
        // creates c.php with the original's content.
        dup.setFileTail("c.php");
        dup.write(renamed.read());
        RemoteFileSystemItem sub = RemoteFileSystemItemFactory.create(dir, "sub", server, true);
        sub.mkdir();

        // Upload, then again over the remote file as the overwrite question is answered, with the bytes reported
        Path up = Files.writeString(local.resolve("up.txt"), "one");
        // With both callbacks null there is no progress report and no overwrite question, and
        // up.txt does not exist remotely yet.
        AerRemoteFileSystemClientFactory.create(server).uploadFile(up.toFile(), dir, null, null);
        Files.writeString(up, "two!");
        // The local file now holds two!, but DONOTOVERWRITE must keep the remote content one.
        AerRemoteFileSystemClientFactory.create(server).uploadFile(up.toFile(), dir, null, (name, path) -> IAerSFTPGUIDelegate.ShouldOverWriteFile.DONOTOVERWRITE);
        RemoteFileSystemItem uploaded = RemoteFileSystemItemFactory.create(dir, "up.txt", server, false);
        assertEquals("one", uploaded.read());
        // A one-element array lets the progress lambda add to the count, since a local variable it
        // captures must be effectively final.
        long[] reported = {0};
        // With OVERWRITE the four bytes of two! replace the remote file, and the progress calls
        // must add up to 4.
        AerRemoteFileSystemClientFactory.create(server).uploadFile(up.toFile(), dir, l -> reported[0] += l, (name, path) -> IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITE);
        assertEquals(4, reported[0]);
        assertEquals(Set.of("b.php", "c.php", "sub", "up.txt"), names(folder.list()));
        // A file the server refuses (a folder has its name) is reported
        AerRemoteFileSystemClientFactory.create(server).uploadFile(Files.writeString(local.resolve("sub"), "x").toFile(), dir, null, null);
        answer("There was an error writing the file \"sub\".", "OK");

        // Download over a local file the save dialog agreed to replace, with the bytes reported
        Path down = Files.writeString(local.resolve("down.txt"), "an older and longer file");
        reported[0] = 0;
        uploaded.readToFile(down.toString(), l -> reported[0] += l);
        assertEquals("two!", Files.readString(down));
        assertEquals(4, reported[0]);
        // The size in the remote file info agrees with the 4 bytes counted.
        assertEquals(4, uploaded.getFileInfo().getSize());

        // Every listed item is deleted, including sub, which is empty by then; the folder must
        // then list as empty.
        for (RemoteFileSystemItem item : folder.list())
        {
            // A copy of a listed item, as Duplicate makes it, has the item's path
            assertEquals(item.fullPath(), item.makeCopyOfThis().fullPath());
            item.delete();
        }
        assertTrue(folder.list().isEmpty());
        folder.delete();
        // The scratch folder's name must be gone from the listing of HOME.
        assertFalse(names(RemoteFileSystemItemFactory.create(HOME, server, true).list()).contains(folder.getFilename()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void aFolderIsUploadedIntoItsDestinationAndNowhereElse(String protocol, @TempDir Path local) throws Exception
    {
        AerTestApp.start();
        AerServer server = server(protocol);
        RemoteFileSystemItem folder = scratchFolder(server);
        // Both the local folder and its page carry nanoTime names, so a stray copy found in HOME
        // can only come from this run.
        Path tree = Files.createDirectory(local.resolve("tree" + System.nanoTime()));
        String page = "page" + System.nanoTime() + ".html";
        Files.writeString(tree.resolve(page), "<p>Hello</p>");

        // The local folder itself is copied, so the page lands in a subfolder named after the tree
        // inside the destination.
        AerRemoteFileSystemClientFactory.create(server).lsFolderCopy(tree.toString(), folder.fullPath());
        RemoteFileSystemItem copied = RemoteFileSystemItemFactory.create(folder.fullPath(), tree.getFileName().toString(), server, true);
        assertEquals(Set.of(page), names(copied.list()));
        // Into a folder that is gone, nothing lands in the folder the connection starts in
        AerRemoteFileSystemClientFactory.create(server).lsFolderCopy(tree.toString(), folder.fullPath() + "/gone");
        // Both names are searched for, to catch a stray copy of the whole folder as well as a copy
        // of its contents alone.
        Set<String> home = names(RemoteFileSystemItemFactory.create(HOME, server, true).list());
        assertFalse(home.contains(tree.getFileName().toString()) || home.contains(page));

        // Contents are deleted before their folders, innermost first.
        RemoteFileSystemItemFactory.create(copied.fullPath(), page, server, false).delete();
        copied.delete();
        folder.delete();
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void theFileJobsLeaveNoConnectionOpen(String protocol, @TempDir Path local) throws Exception
    {
        AerTestApp.start();
        AerServer server = server(protocol);
        RemoteFileSystemItem folder = scratchFolder(server);
        Path up = Files.writeString(local.resolve("up.txt"), "up");
        RemoteFileSystemItem uploaded = RemoteFileSystemItemFactory.create(folder.fullPath(), "up.txt", server, false);
        // Holds the count of open TCP connections measured after each of the two rounds.
        long[] open = new long[2];
        for (int round = 0; round < 2; round++)
        {
            // Each round uses a new client for test, upload and folder copy, then reads the file
            // through an item, so every kind of job opens its own connections.
            AerRemoteFileSystemClient client = AerRemoteFileSystemClientFactory.create(server);
            assertEquals(AerRemoteFileSystemClient.PASSED, client.test(HOME));
            client.uploadFile(up.toFile(), folder.fullPath(), null, null);
            // lsFolderCopy is given a single file here, so that path is also measured.
            client.lsFolderCopy(up.toString(), folder.fullPath());
            assertTrue(uploaded.exists());
            assertEquals("up", uploaded.read());
            if (protocol.equals(AerServer.SFTP_PROTOCOL))
                assertEquals("up", new AerSSHClient(server).exec("tail -n 500", uploaded.fullPath()));
            open[round] = AerTestApp.openFiles(AerTestApp.tcpConnections()::contains);
        }
        // The second round is compared with the first rather than with zero, so connections that
        // existed before the jobs are allowed, but any that pile up per round fail the test.
        assertTrue(open[1] <= open[0], open[1] + " connections open after the second round, " + open[0] + " after the first");

        uploaded.delete();
        folder.delete();
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void aServerThatCannotBeReachedAnswersWithoutFailing(String protocol, @TempDir Path local) throws Exception
    {
        AerTestApp.start();
        AerServer server = server(protocol);
        // Port 1 is used so that every connection attempt fails.
        server.put(AerServer.FTPPORT, "1");
        RemoteFileSystemItem notes = RemoteFileSystemItemFactory.create(HOME, "notes.txt", server, false);
        assertFalse(notes.exists());
        // Even with no connection, getFileInfo must return an object rather than null.
        assertNotNull(notes.getFileInfo());
        RemoteFileSystemItemFactory.create(HOME, "new", server, true).mkdir();
        AerRemoteFileSystemClientFactory.create(server).lsFolderCopy(Files.writeString(local.resolve("up.txt"), "up").toString(), HOME);
        // Over SFTP each failed connection is reported
        if (protocol.equals(AerServer.SFTP_PROTOCOL))
            for (int i = 0; i < 4; i++)
                answer("Problem Connecting to SFTP server", "OK");
    }
}
