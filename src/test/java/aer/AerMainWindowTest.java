/*
 * Starts the app once for the whole class and checks the main window as a user meets it: the menu
 * bar, the welcome screen with its server tiles, the Register, About and Preferences sheets of the
 * first menu, and tab closing. It also checks that a cancelling tab holds up both closing the
 * window and switching servers. State is shared through the static mw and the app's own stores, so
 * the server added before the tests stays listed, and the preference toggles carry what earlier
 * rounds saved. Reads and changes of controls go through onFX. Actions that raise a dialog are
 * queued with Platform.runLater and followed by answer with the dialog's text and the button to
 * press.
 */
package aer;

import static aer.AerTestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import escapers.EscapersClipboard;
import escapers.EscapersStrings;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window as Aer.start builds it, with the app menu and the sheets of the native stand-in.
 */
class AerMainWindowTest
{
    /**
     * Set once in startMainWindow and shared by all tests, so a server or tab one test leaves open
     * is still there for the next.
     */
    static MainWindow mw;

    @BeforeAll
    static void startMainWindow() throws Exception
    {
        AerTestApp.start();
        AerServer server = new AerServer();
        server.put(AerServer.PRETTYNAME, "Tile Server");
        server.put(AerServer.ICON, "SERVER");
        // The server is added after the app has started, so the first test polls for its tile with
        // waitFor instead of asserting at once as it does for Get Started.
        Aer.AerApp.servers().allServers().add(server);
        mw = AerTestApp.mainWindow();
    }

    @Test
    void startShowsTheMainWindowWithTheWelcomeScreenTheMenusAndTheServerTiles() throws Exception
    {
        assertTrue(Aer.PrimaryStage.isShowing());
        MenuBar bar = (MenuBar) Aer.PrimaryStage.getScene().getRoot().lookup(".menu-bar");
        // Aer must be the first menu, because openSheet takes its items from getMenus().get(0).
        assertEquals(List.of("Aer", "File", "Edit", "View", "Go", "Insert", "Window", "Help"),
                onFX(() -> bar.getMenus().stream().map(m -> m.getText()).collect(Collectors.toList())));
        assertTrue(onFX(() -> texts(mw._welcome)).contains("Get Started"));
        waitFor(() -> texts(mw._welcome).contains("Tile Server"));
    }

    @Test
    void aWrongKeyIsRefused() throws Exception
    {
        Stage sheet = openSheet("Register...");
        onFX(() -> {
            // The sheet's first two TextFields receive the name and the key, in that order.
            List<Node> fields = nodes(sheet, TextField.class);
            ((TextField) fields.get(0)).setText("Tester");
            ((TextField) fields.get(1)).setText("NOT-A-KEY");
            return null;
        });
        // Queued rather than run inside onFX, so the test thread can go on to answer the refusal
        // dialog.
        Platform.runLater(() -> button(sheet, "Register").fire());
        answer("That does not look like serial key for Aer", "OK");
        assertFalse(onFX(() -> Aer.AerApp.registration().isRegistered()));
        // A refused key leaves the sheet open; only Cancel closes it.
        assertTrue(sheet.isShowing());
        onFX(() -> {
            button(sheet, "Cancel").fire();
            return null;
        });
        assertFalse(sheet.isShowing());
    }

    @Test
    void aboutShowsTheVersionAndThePreferencesTogglesPersist() throws Exception
    {
        Stage about = openSheet("About Aer");
        assertTrue(onFX(() -> texts(about.getScene().getRoot())).contains("You are using version 1.61"));
        onFX(() -> {
            button(about, "OK").fire();
            return null;
        });
        // Both toggles start from their saved state: off after the first round, on after the second.
        for (boolean expected : new boolean[] {false, true})
        {
            Stage prefs = openSheet("Preferences...");
            onFX(() -> {
                // A toggle is recognised as a Pane with a Circle child, and each one found is
                // clicked once, so every round flips both preferences.
                for (Node toggler : nodes(prefs, Pane.class))
                {
                    if (((Pane) toggler).getChildren().stream().anyMatch(n -> n instanceof Circle))
                    {
                        // The toggles are Panes, not buttons, so a primary MOUSE_CLICKED event
                        // with click count 1 is built and fired at each.
                        Event.fireEvent(toggler, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                                false, false, false, false, true, false, false, true, false, false, null));
                    }
                }
                button(prefs, "Done").fire();
                return null;
            });
            // A new AerPrefs reads the stored value, so this checks what Done saved and not only
            // the state of the controls.
            assertEquals(expected, new AerPrefs().getBooleanPref(AerPrefs.CHECKFORUPDATESONSTARTUP));
            assertEquals(expected, new AerPrefs().getBooleanPref(AerPrefs.SHOWCODESTRUCTUREIFSOURCECONTAINSOBJECTS));
        }
    }

    @Test
    void theIntroductionTabIsTheCurrentTabAndCloseTabOpensAFreshOne() throws Exception
    {
        AerTabContentController intro = onFX(() -> {
            // showNoTabsPane makes an introduction tab the current one.
            mw.showNoTabsPane();
            return mw.currentTab();
        });
        assertInstanceOf(AerIntroTab.class, intro);
        AerTabContentController next = onFX(() -> {
            // After the current tab is closed, another AerIntroTab takes its place, and
            // assertNotSame shows it is a new instance.
            mw.save();
            mw.closeCurrentTab();
            return mw.currentTab();
        });
        assertInstanceOf(AerIntroTab.class, next);
        assertNotSame(intro, next);
    }

    /**
     * Closing the window, and opening another server while one is open, both ask the changed tab;
     * Cancel keeps the window, the open server and the tab. Once the tab goes, the introduction
     * takes its place.
     */
    @Test
    void cancellingTheCloseOfAChangedTabKeepsTheWindowTheServerAndTheTab() throws Exception
    {
        Tab changed = new Tab("changed", new Pane());
        // This controller refuses to save and answers every close request with CANCEL.
        changed.setUserData(new AerTabContentController()
        {
            boolean save()
            {
                return false;
            }

            AerCloseRequestResult closeRequested()
            {
                return AerCloseRequestResult.CANCEL;
            }
        });
        // Only the identity of this server is checked, with assertSame, so no connection to it is
        // needed.
        AerServer open = AerRemoteFilesTest.server(AerServer.SFTP_PROTOCOL);
        AerServer other = new AerServer();
        other.put(AerServer.PRETTYNAME, "Other Server");
        onFX(() -> {
            mw.openServer(open);
            mw.tabs().getTabs().add(changed);
            // The close request reaches the changed tab, and its CANCEL must keep the primary
            // stage showing.
            Aer.PrimaryStage.fireEvent(new WindowEvent(Aer.PrimaryStage, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        assertTrue(Aer.PrimaryStage.isShowing());
        Platform.runLater(() -> mw.userOpenedServer(other));
        // Confirming the switch still leaves the first server current, because the changed tab
        // cancels.
        answer("Are you sure you want to open server \"Other Server\"?", "Open Server");
        assertSame(open, onFX(mw::currentServer));
        assertTrue(onFX(() -> mw.tabs().getTabs().contains(changed)));
        onFX(() -> {
            // The cancelling tab is removed before closeServer, which must then return true.
            mw.closeTab(changed);
            return null;
        });
        assertInstanceOf(AerIntroTab.class, onFX(mw::currentTab));
        assertTrue(onFX(mw::closeServer));
    }

    @Test
    void pasteWithNoTextOnTheClipboardLeavesTheFieldAsItIs() throws Exception
    {
        TextField field = new TextField("Alpha");
        onFX(() -> {
            // The system clipboard is cleared on the FX thread, so paste finds no text to insert.
            Clipboard.getSystemClipboard().clear();
            EscapersClipboard.paste(field);
            return null;
        });
        assertEquals("Alpha", field.getText());
    }

    @Test
    void theHighlightColourKeepsItsOpacityInTheStyleSheets()
    {
        Color half = Color.rgb(0, 122, 255, 0.5);
        // Round trip through the style-sheet string: Color.web must read back the same colour, and
        // an alpha lost on the way would make it opaque and unequal.
        assertEquals(half, Color.web(EscapersStrings.getRgbString(half)));
    }

    /**
     * Chooses the item of the app menu and returns the sheet it shows.
     */
    private static Stage openSheet(String item) throws Exception
    {
        // All of this runs in one onFX call. It expects the fired item to have shown its sheet
        // before getWindows is read, and the newest matching window to be last; with no sheet
        // open, sheets.get(-1) throws IndexOutOfBoundsException.
        return onFX(() -> {
            MenuBar bar = (MenuBar) Aer.PrimaryStage.getScene().getRoot().lookup(".menu-bar");
            for (MenuItem mi : bar.getMenus().get(0).getItems())
            {
                if (item.equals(mi.getText()))
                {
                    mi.fire();
                }
            }
            List<Window> sheets = Window.getWindows().filtered(w -> w instanceof Stage && "SHEETIFY".equals(((Stage) w).getTitle()));
            return (Stage) sheets.get(sheets.size() - 1);
        });
    }
}
