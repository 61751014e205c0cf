/*
 * Tests drive the main window, made once in startMainWindow, against the local servers that
 * AerRemoteFilesTest supplies. They cover bookmark edit, copy and delete on the welcome view, and
 * browsing, copying and moving in the files panel for SFTP, FTP and FTPS. They also cover Get Info
 * permissions with their activity entry, the logs tab over SSH, and preview with the built-in
 * browser. UI calls go to the FX thread through onFX, while steps that open modal dialogs are
 * posted with Platform.runLater so that answer can press a dialog button from the test thread.
 * Results are checked by reading the server back through RemoteFileSystemItemFactory or by loading
 * a new AerServers, and tests that make a scratch folder delete it at the end.
 */
package aer;

import static aer.AerRemoteFilesTest.HOME;
import static aer.AerRemoteFilesTest.server;
import static aer.AerTestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The server jobs as the main window runs them: bookmarks, the files panel, Get Info, activity,
 * logs and preview, against the local servers.
 */
class AerServerWindowTest
{
    /**
     * Shared by every test in the class and set before any of them runs.
     */
    static MainWindow mw;

    @BeforeAll
    static void startMainWindow() throws Exception
    {
        mw = AerTestApp.mainWindow();
    }

    static void click(Node n, int count)
    {
        // Fires a primary-button MOUSE_CLICKED event straight at the node with the given click
        // count, so no hit testing happens; a count of 2 opens a folder row.
        Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, count,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    /** The names of the panel's rows; called on the FX thread. */
    static Set<String> shown(AerServerFilesPanel panel)
    {
        // A set, so the order of rows does not matter and repeated names count once.
        return panel.allFileControls().stream().map(AerFileControl::getFilename).collect(Collectors.toSet());
    }

    static AerFileControl row(AerServerFilesPanel panel, String name)
    {
        // Throws NoSuchElementException from get when no row has that name.
        return panel.allFileControls().stream().filter(c -> c.getFilename().equals(name)).findFirst().get();
    }

    @Test
    void aBookmarkIsEditedWithItsSavedPortAndDeletedFromItsTile() throws Exception
    {
        AerServer saved = server(AerServer.FTPS_PROTOCOL);
        // The saved port must show in the edit form instead of a default.
        saved.put(AerServer.FTPPORT, "2121");
        // nanoTime makes the name unique, so later lookups by prettyName find only this bookmark.
        String name = "Edited " + System.nanoTime();
        onFX(() -> {
            Aer.AerApp.servers().allServers().add(saved);
            mw.editServer(saved);
            assertEquals("2121", ((TextField) mw._welcome.lookup("#_sftpPort")).getText());
            ((TextField) mw._welcome.lookup("#_prettyname")).setText(name);
            return null;
        });
        // The cog opens a context menu whose copy item shows a dialog, so this runs through
        // runLater and answer dismisses the dialog.
        Platform.runLater(() -> {
            nodes((Parent) mw._welcome.lookup("#_controls"), FontAwesomeIconView.class).stream().filter(c -> "COG".equals(((FontAwesomeIconView) c).getGlyphName())).forEach(c -> click(c, 1));
            Window.getWindows().stream().filter(w -> w instanceof ContextMenu).flatMap(w -> ((ContextMenu) w).getItems().stream())
                    .filter(i -> "Make Copy of this Server Bookmark".equals(i.getText())).findFirst().get().fire();
        });
        answer("Copy of \"" + name + "\" created.", "OK");
        // A new AerServers reads the stored bookmarks again, which shows the copy kept FTPS and
        // passive mode.
        AerServer copy = new AerServers().allServers().stream().filter(s -> ("Copy of " + name).equals(s.prettyName())).findFirst().get();
        assertTrue(copy.isFTPSProtocol() && copy.getPassive());
        onFX(() -> {
            // Fires each button labelled Save on the welcome view, which stores the renamed
            // bookmark.
            nodes(mw._welcome, Button.class).stream().filter(b -> "Save".equals(((Button) b).getText())).forEach(b -> ((Button) b).fire());
            return null;
        });
        AerServer read = new AerServers().allServers().stream().filter(s -> name.equals(s.prettyName())).findFirst().get();
        assertTrue(read.isFTPSProtocol());
        assertEquals("2121", read.get(AerServer.FTPPORT));

        waitFor(() -> texts(mw._welcome).contains(name));
        // The tile is the parent of the label that shows the bookmark's name, and its delete
        // control is looked up inside it.
        Node tile = onFX(() -> nodes(mw._welcome, Label.class).stream().filter(l -> name.equals(((Label) l).getText())).findFirst().get().getParent());
        Platform.runLater(() -> click(tile.lookup("#_delete"), 1));
        answer("Are you sure you want to delete this bookmark?", "Delete");
        waitFor(() -> !texts(mw._welcome).contains(name));
        // Deleting from the tile also removes the bookmark from storage.
        assertTrue(new AerServers().allServers().stream().noneMatch(s -> name.equals(s.prettyName())));
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void theFilesPanelListsBrowsesCopiesAndMoves(String protocol) throws Exception
    {
        AerServer server = server(protocol);
        RemoteFileSystemItem folder = AerRemoteFilesTest.scratchFolder(server);
        // Each file holds its own name as content, so a later read shows which file was moved.
        for (String name : new String[] {"a.txt", "b.txt"})
            RemoteFileSystemItemFactory.create(folder.fullPath(), name, server, false).write(name);
        RemoteFileSystemItemFactory.create(folder.fullPath(), "sub", server, true).mkdir();

        onFX(() -> {
            mw.openServer(server);
            return null;
        });
        AerServerFilesPanel panel = mw.filesBrowser();
        // The home listing must load before goToFolder, or the navigation could race the first
        // listing.
        waitFor(() -> shown(panel).containsAll(Set.of("notes.txt", "docs")));
        onFX(() -> {
            panel.goToFolder(folder.fullPath());
            return null;
        });
        waitFor(() -> shown(panel).equals(Set.of("a.txt", "b.txt", "sub")));
        // copyMoveFile stores the row's file, and fileForCopyMove hands it back so it can be
        // stored again after the panel changes folder.
        RemoteFileSystemItem a = onFX(() -> {
            row(panel, "a.txt").copyMoveFile();
            return panel.fileForCopyMove();
        });
        RemoteFileSystemItem b = onFX(() -> {
            row(panel, "b.txt").copyMoveFile();
            return panel.fileForCopyMove();
        });
        onFX(() -> {
            // A double-click on the sub row opens that folder, which starts empty.
            click(row(panel, "sub").rootView(), 2);
            return null;
        });
        waitFor(() -> panel.currentFolder().endsWith("/sub") && shown(panel).isEmpty());

        // Copy asks for a filename, and OK keeps the offered name, so the copy appears as a.txt.
        Platform.runLater(() -> {
            panel.storeForCopyMove(a);
            panel.copyFile();
        });
        answer("Please enter a filename", "OK");
        waitFor(() -> shown(panel).equals(Set.of("a.txt")));
        // Move shows no dialog here, so it runs through onFX.
        onFX(() -> {
            panel.storeForCopyMove(b);
            panel.moveFile();
            return null;
        });
        waitFor(() -> shown(panel).equals(Set.of("a.txt", "b.txt")));
        // The moved file still holds "b.txt", so its content moved along with it.
        assertEquals("b.txt", RemoteFileSystemItemFactory.create(panel.currentFolder(), "b.txt", server, false).read());
        // OK takes the offered name myfile.html, and the written page has no placeholder left in
        // it.
        Platform.runLater(panel::basicHTMLFile);
        answer("Please enter a filename for the basic HTML file", "OK");
        waitFor(() -> shown(panel).contains("myfile.html"));
        assertFalse(RemoteFileSystemItemFactory.create(panel.currentFolder(), "myfile.html", server, false).read().contains("_FORM_CONTENT_"));
        onFX(() -> {
            mw.closeCurrentTab();
            // Back in the scratch folder only a.txt and sub are left, since b.txt moved out.
            panel.goUpFolderLevel();
            return null;
        });
        waitFor(() -> shown(panel).equals(Set.of("a.txt", "sub")));

        // Cleanup: the contents of sub, then sub, the original a.txt and the scratch folder,
        // because a folder is deleted only after what it holds.
        RemoteFileSystemItem subFolder = RemoteFileSystemItemFactory.create(folder.fullPath(), "sub", server, true);
        for (RemoteFileSystemItem item : subFolder.list())
            item.delete();
        subFolder.delete();
        a.delete();
        folder.delete();
    }

    @ParameterizedTest
    @ValueSource(strings = {"SFTP_PROTOCOL", "FTP_PROTOCOL", "FTPS_PROTOCOL"})
    void getInfoShowsAndChangesPermissionsAndTheActivityPanelReportsIt(String protocol) throws Exception
    {
        AerServer server = server(protocol);
        RemoteFileSystemItem folder = AerRemoteFilesTest.scratchFolder(server);
        RemoteFileSystemItem file = RemoteFileSystemItemFactory.create(folder.fullPath(), "info.txt", server, false);
        file.write("12345");

        Stage sheet = onFX(() -> {
            mw.getInfo(file);
            // The Get Info sheet is the Stage titled "SHEETIFY".
            return (Stage) Window.getWindows().filtered(w -> w instanceof Stage && "SHEETIFY".equals(((Stage) w).getTitle())).get(0);
        });
        onFX(() -> {
            // "12345" is five bytes.
            assertEquals("5 bytes", ((Label) sheet.getScene().lookup("#_size")).getText());
            assertEquals(MaterialDesignIcon.CHECK.toString(), ((MaterialDesignIconView) sheet.getScene().lookup("#_othersRead")).getGlyphName());
            // Each click flips one permission, turning others' read off and owner execute on; OK
            // applies the change and owner write stays as it was.
            click(sheet.getScene().lookup("#_othersRead"), 1);
            click(sheet.getScene().lookup("#_ownerExec"), 1);
            button(sheet, "OK").fire();
            return null;
        });
        AerRemoteFileInfo info = file.getFileInfo();
        assertFalse(info.getPermission(AerRemoteFileInfo.Permission.OTHERSREAD));
        assertTrue(info.getPermission(AerRemoteFileInfo.Permission.OWNEREXEC));
        assertTrue(info.getPermission(AerRemoteFileInfo.Permission.OWNERWRITE));

        // The change appears in the activity panel, and the clear button removes it.
        waitFor(() -> texts(Aer.PrimaryStage.getScene().getRoot()).contains("Set permissions of file info.txt"));
        onFX(() -> {
            click(Aer.PrimaryStage.getScene().lookup("#_clearButton"), 1);
            return null;
        });
        waitFor(() -> !texts(Aer.PrimaryStage.getScene().getRoot()).contains("Set permissions of file info.txt"));

        file.delete();
        folder.delete();
    }

    @Test
    void theLogsTabAsksForTheLogPathThenShowsItsTailOverSSH() throws Exception
    {
        AerServer server = server(AerServer.SFTP_PROTOCOL);
        // An empty log path makes showServerLogs ask for one.
        server.put(AerServer.PATHTOERRORLOG, "");
        onFX(() -> {
            mw.openServer(server);
            return null;
        });
        // Declined, no tail is run
        Platform.runLater(() -> mw.showServerLogs());
        answer("You do not seem to have a log file available.", "No thanks");
        onFX(() -> {
            // Declining starts no LOGVIEWER thread.
            assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("LOGVIEWER")));
            mw.closeCurrentTab();
            return null;
        });

        Platform.runLater(() -> mw.showServerLogs());
        answer("You do not seem to have a log file available.", "Enter Path");
        String ask = "Enter the path to your web server's log file: ";
        waitFor(() -> dialog(ask) != null);
        onFX(() -> {
            ((TextField) nodes(dialog(ask).getScene().getRoot(), TextField.class).get(0)).setText(HOME + "/logs/error.log");
            return null;
        });
        answer(ask, "Save");
        // Saving the dialog stores the entered path on the server object.
        waitFor(() -> server.pathToErrorLog().equals(HOME + "/logs/error.log"));

        // The log viewer shows the parse error line styled as an error.
        waitFor(() -> mw.currentTab() instanceof AerLogViewer && nodes(mw.currentTab().rootView(), Text.class).stream()
                .anyMatch(t -> ((Text) t).getText().contains("PHP Parse error") && t.getStyleClass().contains("sqllogitem_error")));
        onFX(() -> {
            mw.closeCurrentTab();
            return null;
        });

        // A host whose key is not in known_hosts is refused
        server.put(AerServer.FTPHOST, "localhost");
        // exec gives null here, since the host renamed to localhost is refused.
        assertNull(new AerSSHClient(server).exec("tail -n 500", server.pathToErrorLog()));
    }

    @Test
    void previewOffersTheExternalBrowserAndAersOwnBrowserShowsTheServersPage() throws Exception
    {
        // The fourth menu is View, and its first item is the Preview In submenu.
        Menu view = onFX(() -> ((MenuBar) Aer.PrimaryStage.getScene().getRoot().lookup(".menu-bar")).getMenus().get(3));
        Menu previewIn = (Menu) view.getItems().get(0);
        assertEquals("Preview In", previewIn.getText());
        assertEquals("External Browser", previewIn.getItems().get(0).getText());

        AerWebBrowser browser = onFX(() -> (AerWebBrowser) new UIHelper().createControllerOfType(AerWebBrowser.class));
        onFX(() -> {
            browser.load("127.0.0.1:8000/notes.txt");
            return null;
        });
        waitFor(() -> browser.getEngine().getDocument() != null
                && String.valueOf(browser.getEngine().executeScript("document.body.textContent")).contains("Things to do"));
        onFX(() -> {
            browser.load("127.0.0.1:8000/nosuchpage.txt");
            return null;
        });
        // The second load brings the history to index 1, and Back returns to the notes page.
        waitFor(() -> browser.getEngine().getHistory().getCurrentIndex() == 1);
        onFX(() -> {
            browser.backwardClick(null);
            return null;
        });
        assertEquals("http://127.0.0.1:8000/notes.txt", onFX(() -> browser.currentURL()));

        // Back at the first entry and Forward at the last stay where they are, as do both before
        // anything has loaded.
        List<Throwable> thrown = new ArrayList<>();
        // Exceptions not caught on the FX thread are collected during the edge cases, and the
        // finally block puts the former handler back.
        Thread.UncaughtExceptionHandler handler = onFX(() -> {
            Thread.UncaughtExceptionHandler was = Thread.currentThread().getUncaughtExceptionHandler();
            Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
            return was;
        });
        try
        {
            // Back is asynchronous, so the history must settle at index 0 before Back is tried
            // again at the first entry.
            waitFor(() -> browser.getEngine().getHistory().getCurrentIndex() == 0);
            onFX(() -> {
                browser.backwardClick(null);
                return null;
            });
            assertEquals("http://127.0.0.1:8000/notes.txt", onFX(() -> browser.currentURL()));
            onFX(() -> {
                browser.forwardClick(null);
                return null;
            });
            waitFor(() -> browser.getEngine().getHistory().getCurrentIndex() == 1);
            onFX(() -> {
                browser.forwardClick(null);
                return null;
            });
            assertEquals("http://127.0.0.1:8000/nosuchpage.txt", onFX(() -> browser.currentURL()));
            onFX(() -> {
                // A browser with no history takes Back and Forward without changing anything.
                AerWebBrowser fresh = (AerWebBrowser) new UIHelper().createControllerOfType(AerWebBrowser.class);
                fresh.backwardClick(null);
                fresh.forwardClick(null);
                return null;
            });
            // The fresh browser's clicks leave the first browser's history alone.
            assertEquals(1, onFX(() -> browser.getEngine().getHistory().getCurrentIndex()));
            assertEquals(List.of(), onFX(() -> thrown));
        }
        finally
        {
            onFX(() -> {
                Thread.currentThread().setUncaughtExceptionHandler(handler);
                return null;
            });
        }
    }
}
