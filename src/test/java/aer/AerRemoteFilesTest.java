package aer;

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
    static final String HOME = "/home/aer";

    static AerServer server(String protocol)
    {
        AerServer s = new AerServer();
        s.put(AerServer.PRETTYNAME, "Local " + protocol);
        s.put(AerServer.FILEPROTOCOL, protocol);
        s.put(AerServer.FTPHOST, "127.0.0.1");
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

    static Set<String> names(ArrayList<RemoteFileSystemItem> items)
    {
        return items.stream().map(RemoteFileSystemItem::getFilename).collect(Collectors.toSet());
    }

    /** A new folder in the home folder, for one test's files. */
    static RemoteFileSystemItem scratchFolder(AerServer server)
    {
        RemoteFileSystemItem folder = RemoteFileSystemItemFactory.create(HOME, "aertest" + System.nanoTime(), server, true);
        folder.mkdir();
        return folder;
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void theConnectionIsTestedWithItsFolder(String protocol) throws Exception
    {
        AerTestApp.start();
        String port = server(protocol).get(AerServer.FTPPORT);
        AerRemoteFileSystemClient client = AerRemoteFileSystemClientFactory.create(protocol, "aer", "aerpass", "127.0.0.1", port, true);
        assertEquals(AerRemoteFileSystemClient.PASSED, client.test(HOME));
        assertEquals(AerRemoteFileSystemClient.COULDNOTUSEDIRECTORY, client.test(HOME + "/nosuchfolder"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void filesAreMadeEditedUploadedDownloadedRenamedDuplicatedAndDeleted(String protocol, @TempDir Path local) throws Exception
    {
        AerTestApp.start();
        AerServer server = server(protocol);
        RemoteFileSystemItem folder = scratchFolder(server);
        String dir = folder.fullPath();

        RemoteFileSystemItem file = RemoteFileSystemItemFactory.create(dir, "a.php", server, false);
        assertTrue(file.write("<?php echo 1; ?>"));
        assertEquals("<?php echo 1; ?>", file.read());
        file.rename("b.php");
        RemoteFileSystemItem renamed = RemoteFileSystemItemFactory.create(dir, "b.php", server, false);
        // Duplicate, as the row menu does it
        RemoteFileSystemItem dup = renamed.makeCopyOfThis();
        dup.setFileTail("c.php");
        dup.write(renamed.read());
        RemoteFileSystemItem sub = RemoteFileSystemItemFactory.create(dir, "sub", server, true);
        sub.mkdir();

        // Upload, then again over the remote file as the overwrite question is answered, with the bytes reported
        Path up = Files.writeString(local.resolve("up.txt"), "one");
        AerRemoteFileSystemClientFactory.create(server).uploadFile(up.toFile(), dir, null, null);
        Files.writeString(up, "two!");
        AerRemoteFileSystemClientFactory.create(server).uploadFile(up.toFile(), dir, null, (name, path) -> IAerSFTPGUIDelegate.ShouldOverWriteFile.DONOTOVERWRITE);
        RemoteFileSystemItem uploaded = RemoteFileSystemItemFactory.create(dir, "up.txt", server, false);
        assertEquals("one", uploaded.read());
        long[] reported = {0};
        AerRemoteFileSystemClientFactory.create(server).uploadFile(up.toFile(), dir, l -> reported[0] += l, (name, path) -> IAerSFTPGUIDelegate.ShouldOverWriteFile.OVERWRITE);
        assertEquals(4, reported[0]);
        assertEquals(Set.of("b.php", "c.php", "sub", "up.txt"), names(folder.list()));

        // Download over a local file the save dialog agreed to replace, with the bytes reported
        Path down = Files.writeString(local.resolve("down.txt"), "an older and longer file");
        reported[0] = 0;
        uploaded.readToFile(down.toString(), l -> reported[0] += l);
        assertEquals("two!", Files.readString(down));
        assertEquals(4, reported[0]);
        assertEquals(4, uploaded.getFileInfo().getSize());

        for (RemoteFileSystemItem item : folder.list())
            item.delete();
        assertTrue(folder.list().isEmpty());
        folder.delete();
        assertFalse(names(RemoteFileSystemItemFactory.create(HOME, server, true).list()).contains(folder.getFilename()));
    }
}
