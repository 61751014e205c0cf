// Stand-in for the macOS JNI library libgmandialogs, written for Aer: stubs/native/gmandialogs.c
// hands each native method of aer.AerDialogs to the static method of the same name here, which
// does the work with JavaFX on the FX thread and waits for it.
package gmandialogs;

import aer.Aer;
import aer.EscapersFXSceneInfo;
import aer.EscapersFXUtilities;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

/**
 * Runs the dialog, menu, progress and window calls with JavaFX. Each call that touches the UI
 * hands its work to fx, which runs it on the FX thread (directly if already there) and blocks the
 * caller until it returns, wrapping any exception in a RuntimeException. A button choice comes
 * back as its 1-based position among the three button arguments, or 0 when the dialog closes
 * unanswered. Sheet text entry, menu picks and colour picks are instead passed to
 * Aer.callNamedRunnable, under the caller's identity or a fixed name. The progress window, its
 * labels and the Register item live in static fields that are built on first use and kept, so
 * updateProgressDialog and removeRegisterMenuItem do nothing until initProgressDialog or
 * modifyMenuBar has run. Sheets are found by their SHEETIFY title, and the last such window is the
 * one moved or closed.
 */
public class GManDialogs
{
    private static Stage progressWindow;
    private static Label progressText;
    private static Label progressSubtext;
    private static ProgressBar progressBar;
    private static MenuItem registerItem;

    /**
     * Runs c on the FX thread (directly when already on it) and returns its result.
     */
    private static <T> T fx(Callable<T> c)
    {
        try {
            if (Platform.isFxApplicationThread()) {
                return c.call();
            }
            FutureTask<T> task = new FutureTask<>(c);
            Platform.runLater(task);
            return task.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int show3ButtonMacDialog(String title, String message, String button1, String button2, String button3)
    {
        return fx(() -> {
            Alert alert = new Alert(Alert.AlertType.INFORMATION, message);
            alert.setTitle("Aer");
            alert.setHeaderText(title);
            List<ButtonType> buttons = new ArrayList<>();
            alert.getButtonTypes().clear();
            for (String b : new String[]{button1, button2, button3}) {
                ButtonType type = b == null ? null : new ButtonType(b, buttons.isEmpty() ? ButtonData.OK_DONE
                        : b.equals("Cancel") ? ButtonData.CANCEL_CLOSE : ButtonData.OTHER);
                buttons.add(type);
                if (type != null) {
                    alert.getButtonTypes().add(type);
                }
            }
            return alert.showAndWait().map(buttons::indexOf).orElse(-1) + 1;
        });
    }

    static int showMacDialog(String title, String message, String button1, String button2)
    {
        return show3ButtonMacDialog(title, message, button1, button2, null);
    }

    static String showMacTextEntryDialog(String title, String message, String button1, String button2, String initialValue)
    {
        return fx(() -> {
            TextInputDialog d = new TextInputDialog(initialValue);
            d.setTitle("Aer");
            d.setHeaderText(title);
            d.setContentText(message);
            d.getDialogPane().getButtonTypes().setAll(new ButtonType(button1, ButtonData.OK_DONE), new ButtonType(button2, ButtonData.CANCEL_CLOSE));
            return d.showAndWait().orElse(null);
        });
    }

    static int showTextEntrySheetDialog(String title, String message, String button1, String button2, String identity)
    {
        String text = showMacTextEntryDialog(title, message, button1, button2, "");
        if (text != null) {
            Aer.callNamedRunnable(identity, text);
        }
        return 0;
    }

    /**
     * The focused window (else the main one) and the screen point of x, y in its scene. y counts
     * from the scene's bottom edge, except in a sheetified scene, where GTContextMenu turns it back
     * to count from the top.
     */
    private static Point2D screenPoint(Window[] window, double x, double y)
    {
        window[0] = Window.getWindows().stream().filter(Window::isFocused).findFirst().orElse(Aer.PrimaryStage);
        Scene s = window[0].getScene();
        boolean sheet = s.getUserData() instanceof EscapersFXSceneInfo && ((EscapersFXSceneInfo) s.getUserData()).isSheetified();
        return new Point2D(window[0].getX() + s.getX() + x, window[0].getY() + s.getY() + (sheet ? y : s.getHeight() - y));
    }

    private static List<MenuItem> menuItems(List<Map<String, Object>> entries)
    {
        List<MenuItem> items = new ArrayList<>();
        for (Map<String, Object> e : entries) {
            String header = (String) e.get("HEADER");
            String identity = (String) e.get("IDENTITY");
            MenuItem mi;
            if ("-".equals(header)) {
                mi = new SeparatorMenuItem();
            } else if (e.get("CHILDREN") != null) {
                mi = new Menu(header, null, menuItems((List<Map<String, Object>>) e.get("CHILDREN")).toArray(new MenuItem[0]));
            } else {
                mi = e.get("STATE") == null ? new MenuItem(header) : new CheckMenuItem(header);
                if (mi instanceof CheckMenuItem) {
                    ((CheckMenuItem) mi).setSelected("1".equals(e.get("STATE")));
                }
                mi.setDisable("1".equals(e.get("DISABLED")));
                mi.setOnAction(a -> Aer.callNamedRunnable(identity));
            }
            mi.setMnemonicParsing(false);
            items.add(mi);
        }
        return items;
    }

    static int showMacContextMenuWithJSON(double x, double y, String json)
    {
        List<Map<String, Object>> entries = new Gson().fromJson(json, List.class);
        return fx(() -> {
            Window[] w = new Window[1];
            Point2D p = screenPoint(w, x, y);
            ContextMenu menu = new ContextMenu(menuItems(entries).toArray(new MenuItem[0]));
            menu.show(w[0], p.getX(), p.getY());
            return 0;
        });
    }

    static int initProgressDialog()
    {
        return fx(() -> {
            if (progressWindow == null) {
                progressText = new Label();
                progressText.setStyle("-fx-font-weight: bold;");
                progressSubtext = new Label();
                progressSubtext.setWrapText(true);
                progressBar = new ProgressBar();
                progressBar.setMaxWidth(Double.MAX_VALUE);
                VBox box = new VBox(8, progressText, progressSubtext, progressBar);
                box.setPadding(new Insets(16));
                progressWindow = new Stage(StageStyle.UTILITY);
                progressWindow.initOwner(Aer.PrimaryStage);
                progressWindow.setTitle("Aer");
                progressWindow.setResizable(false);
                progressWindow.setScene(new Scene(box, 420, 130));
            }
            progressWindow.show();
            progressWindow.setX(Aer.PrimaryStage.getX() + (Aer.PrimaryStage.getWidth() - progressWindow.getWidth()) / 2);
            progressWindow.setY(Aer.PrimaryStage.getY() + (Aer.PrimaryStage.getHeight() - progressWindow.getHeight()) / 3);
            return 0;
        });
    }

    /**
     * progress is a percentage from 0 to 100; a negative one shows an indeterminate bar.
     */
    static int updateProgressDialog(String text, String subtext, double progress)
    {
        return fx(() -> {
            if (progressBar != null) {
                progressText.setText(text);
                progressSubtext.setText(subtext);
                progressBar.setProgress(progress < 0 ? ProgressBar.INDETERMINATE_PROGRESS : progress / 100);
            }
            return 0;
        });
    }

    static int closeProgressDialog()
    {
        return fx(() -> {
            if (progressWindow != null) {
                progressWindow.hide();
            }
            return 0;
        });
    }

    /**
     * A colour picker at x, y (placed as a context menu is); the chosen colour goes back as
     * "#RRGGBB" through the named runnable COLORCHANGED.
     */
    static int showMacColorPopover(double x, double y)
    {
        return fx(() -> {
            Window[] w = new Window[1];
            Point2D p = screenPoint(w, x, y);
            ColorPicker picker = new ColorPicker();
            Popup popup = new Popup();
            popup.setAutoHide(true);
            popup.getContent().add(picker);
            picker.setOnAction(e -> {
                Aer.callNamedRunnable("COLORCHANGED", EscapersFXUtilities.toRGBCode(picker.getValue()));
                popup.hide();
            });
            popup.show(w[0], p.getX(), p.getY());
            picker.show();
            return 0;
        });
    }

    static String getMiscMacInfo(String key)
    {
        if (key.equals("APPLICATIONSUPPORTDIRECTORY")) {
            File dir = new File(System.getProperty("user.home"), "Library/Application Support/Aer");
            dir.mkdirs();
            return dir.getPath();
        }
        if (key.equals("HIGHLIGHTCOLOUR")) {
            return "{\"R\": 0.0, \"G\": 0.478, \"B\": 1.0, \"A\": 1.0}";
        }
        return null;
    }

    private static MenuItem appMenuItem(Menu menu, String header, String name)
    {
        MenuItem mi = new MenuItem(header);
        mi.setOnAction(e -> Aer.callNamedRunnable(name));
        menu.getItems().add(mi);
        return mi;
    }

    /**
     * Puts the application menu at the start of the main window's menu bar.
     */
    static int modifyMenuBar()
    {
        return fx(() -> {
            Menu menu = new Menu("Aer");
            appMenuItem(menu, "About Aer", "APPMENU_ABOUT");
            menu.getItems().add(new SeparatorMenuItem());
            appMenuItem(menu, "Check for Updates...", "APPMENU_CHECKFORUPDATES");
            appMenuItem(menu, "Preferences...", "APPMENU_PREFS");
            registerItem = appMenuItem(menu, "Register...", "APPMENU_REGISTER");
            ((MenuBar) Aer.PrimaryStage.getScene().getRoot().lookup(".menu-bar")).getMenus().add(0, menu);
            return 0;
        });
    }

    static int removeRegisterMenuItem()
    {
        return fx(() -> {
            if (registerItem != null) {
                registerItem.getParentMenu().getItems().remove(registerItem);
            }
            return 0;
        });
    }

    static int enterFullScreen()
    {
        return fx(() -> {
            Aer.PrimaryStage.setFullScreen(!Aer.PrimaryStage.isFullScreen());
            return 0;
        });
    }

    /**
     * Runs the command (a program and its arguments separated by spaces) and waits for it.
     */
    static int runCommandAsNSTask(String command) throws Exception
    {
        return new ProcessBuilder(command.split(" ")).inheritIO().start().waitFor();
    }

    /**
     * Starts the program again with the command line it was started with, then exits.
     */
    static int relaunchThyself() throws Exception
    {
        ProcessHandle.Info info = ProcessHandle.current().info();
        List<String> command = new ArrayList<>(List.of(info.command().get()));
        command.addAll(List.of(info.arguments().orElse(new String[0])));
        new ProcessBuilder(command).inheritIO().start();
        System.exit(0);
        return 0;
    }

    private static List<Window> sheets()
    {
        return Window.getWindows().filtered(w -> w instanceof Stage && "SHEETIFY".equals(((Stage) w).getTitle()));
    }

    /**
     * AerStageSheeting has just shown the sheet's stage, titled SHEETIFY, at 0,0. Its scene moves
     * to a stage owned by the main window, centred near the top of it.
     */
    static int sheetifyWindow()
    {
        return fx(() -> {
            List<Window> sheets = sheets();
            Stage shown = (Stage) sheets.get(sheets.size() - 1);
            Scene scene = shown.getScene();
            shown.hide();
            shown.setScene(null);
            Stage sheet = new Stage(StageStyle.UNDECORATED);
            sheet.initOwner(Aer.PrimaryStage);
            sheet.setTitle("SHEETIFY");
            sheet.setResizable(false);
            sheet.setScene(scene);
            sheet.setX(Aer.PrimaryStage.getX() + (Aer.PrimaryStage.getWidth() - scene.getWidth()) / 2);
            sheet.setY(Aer.PrimaryStage.getY() + Aer.PrimaryStage.getScene().getY());
            sheet.show();
            return 0;
        });
    }

    static int closeSheetifiedWindow()
    {
        return fx(() -> {
            List<Window> sheets = sheets();
            if (!sheets.isEmpty()) {
                sheets.get(sheets.size() - 1).hide();
            }
            return 0;
        });
    }

    static int modifyWindows()
    {
        return 0;
    }

    static int setAsAppStore()
    {
        return 0;
    }

    static int showSideRect()
    {
        return 0;
    }

    static int hideSideRect()
    {
        return 0;
    }
}
