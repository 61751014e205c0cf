/*
 * Hosts a text editor that runs as JavaScript in a WebView. Each operation is a script string sent
 * to the page's global editor object, and text, selection and cursor come back from it. setFile
 * loads the page and, once it has loaded, fills the editor with the file's text and options. It
 * also publishes this object as window.ScriptEditor so page scripts can call back; before that,
 * setText only stores text in _initialdata. Find next and previous split the whole text into
 * lines, search them in Java and select the hit. Dirty state goes to the tab controller, and
 * contentChanged also notifies the registered listeners.
 */
package aer;

import aer.ContextMenu.GTContextMenu;
import aer.ContextMenu.GTContextMenuItem;

import escapers.EscapersClipboard;
import escapers.EscapersLogging;
import escapers.EscapersStrings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;

import netscape.javascript.JSObject;

import org.controlsfx.control.PopOver;

public class ScriptEditor extends AerController implements Initializable {

    /**
     * Wrapping state sent to the page by applyLineWrapping. It is flipped by the context menu,
     * while setLineWrapping only stores it until the next load or toggle.
     */
    boolean _lineWrapping = false;
    @FXML
    Pane _corner;
    /**
     * Text waiting to go into the editor. setText fills it, and the background read in setFile
     * overwrites it when a file is given.
     */
    private String _initialdata;
    @FXML
    WebView _editorbrowser;
    @FXML
    ProgressIndicator _progress;
    @FXML
    AnchorPane _main;
    private AerEditorOwner _owner;
    private String _languageMode;
    private boolean _lineNumbers = true;
    private boolean _sqlMode;
    /**
     * Becomes true only inside the FX-thread step after the page loads. Until then setText does
     * not touch the page, whose editor object may not exist yet.
     */
    private boolean _ready = false;
    private RemoteFileSystemItem _currentFile;
    private PopOver _findWindow = null;
    private AerTabContentController _tabController;
    private AerScriptEditor _aerscripteditor;
    private boolean _isDirty = false;
    /**
     * Each listener is called by contentChanged with a null observable and itself as both old and
     * new value, so listeners cannot learn anything from the arguments.
     */
    private ArrayList<ChangeListener> _changeListeners = new ArrayList<>();
    /**
     * Kept so that the next setFile can detach it before starting a new load.
     */
    private ChangeListener<Worker.State> _loadListener;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        UIHelper.removeBorder(_editorbrowser);
        // Stays hidden until setFile's load step has filled the editor and shows it.
        _editorbrowser.setVisible(false);
        _editorbrowser.setUserData(this);
        // An event filter runs before the WebView's own key handling. Consuming shortcut+V here
        // sends every paste through the main window instead of the page.
        _editorbrowser.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
            if (event.isShortcutDown() && event.getCode() == KeyCode.V) {
                EscapersLogging.log("CTRL+V pressed");
                mainWindow().paste();
                event.consume();
            }
        });
    }

    public AerScriptEditorFindControl findPanel() {
        return getAerScriptEditor().findPanel();
    }

    public void setAerScriptEditor(AerScriptEditor e) {
        _aerscripteditor = e;
    }

    public AerScriptEditor getAerScriptEditor() {
        return _aerscripteditor;
    }

    public void setLineNumbers(boolean mode) {
        _lineNumbers = mode;
    }

    public String findText() {
        return getAerScriptEditor().findText();
    }

    /**
     * Calls the page's editor object, so it only works after the page has loaded; setFile's load
     * step calls it.
     */
    public void setLineNumbersLater(boolean mode) {
        _editorbrowser.getEngine().executeScript("editor.setOption(\"lineNumbers\"," + JavaScriptHelper.stringForBool(_lineNumbers) + ");");
    }

    /**
     * setFile always passes "javascript" here, whatever file is open.
     */
    public void setLanguageMode(String mode) {
        _editorbrowser.getEngine().executeScript("editor.setOption(\"mode\",\"" + mode + "\");");
    }

    /**
     * Used only in SQL mode after the load. 'nocursor' makes the text read-only and also hides the
     * cursor.
     */
    private void setReadOnly() {
        _editorbrowser.getEngine().executeScript("editor.setOption(\"readOnly\",'nocursor');");
    }

    /**
     * Line breaks are normalised so that line and column counting in allLines and the find methods
     * match. For example, "a\r\nb" becomes "a\nb".
     */
    String allText() {
        String alltext = (String) _editorbrowser.getEngine().executeScript("editor.getValue();");
        alltext = alltext.replace("\r\n", "\n");
        return alltext;
    }

    void deleteClick() {
        EscapersLogging.log("LES DELETIONS!!");
    }

    /**
     * Right-clicks show a fresh context menu. In SQL mode the method returns before consuming, so
     * only that case lets the event travel on.
     */
    @FXML
    public void mousePressed(MouseEvent e) {
        if (e.isSecondaryButtonDown()) {
            if (this.sqlMode()) {
                return;
            }
            GTContextMenu menu = buildContextMenu();
            menu.show(e);
        }
        e.consume();
    }

    @FXML
    void startDrag(DragEvent e) {
        e.consume();
    }

    @FXML
    public void mouseClicked(MouseEvent e) {
        EscapersLogging.log("Mouse clicked " + e);
        e.consume();
    }

    /**
     * Copies first, then deletes by replacing the selection with an empty string. With nothing
     * selected, an empty string goes to the clipboard and the text is unchanged.
     */
    void cutClick() {
        String selection = (String) _editorbrowser.getEngine().executeScript("editor.getSelection();");
        EscapersClipboard.copy(selection);
        _editorbrowser.getEngine().executeScript("editor.replaceSelection('');");
    }

    /**
     * A null clipboard is ignored. insertAtCursor replaces any current selection with the pasted
     * text.
     */
    void pasteClick() {
        String data = EscapersClipboard.clipboardContents();
        if (data != null) {
            insertAtCursor(data);
        }
    }

    String getSelectedText() {
        return (String) _editorbrowser.getEngine().executeScript("editor.getSelection();");
    }

    void copyClick() {
        String selection = (String) _editorbrowser.getEngine().executeScript("editor.getSelection();");
        EscapersLogging.log("COPY FROM EDITOR: " + selection);
        EscapersClipboard.copy(selection);
    }

    void selectAllClick() {
        _editorbrowser.getEngine().executeScript("editor.execCommand(\"selectAll\");");
    }

    void toggleLineWrapping() {
        _lineWrapping = !_lineWrapping;
        applyLineWrapping();
    }

    /**
     * Needs a file from setFile, because the path comes from getFile(). It checks the current
     * editor text, which may be unsaved. The result is set after the sheet is shown.
     */
    void checkPHPSyntax() {
        String s = AerPHP.syntaxCheck(getFile().fullPath(), this.allText());
        EscapersLogging.log(s);
        AerPHPSyntaxCheckWindow syntaxwindow = (AerPHPSyntaxCheckWindow) Aer.AerApp.loadController(AerPHPSyntaxCheckWindow.class);
        AerStageSheeting.showAsSheet(syntaxwindow, this.mainWindow());
        syntaxwindow.setText(s);
    }

    /**
     * Unlike mousePressed, this consumes the event before the SQL-mode check, so it is consumed in
     * every case.
     */
    @FXML
    public void requestContextMenu(ContextMenuEvent e) {
        e.consume();
        if (this.sqlMode()) {
            return;
        }

        GTContextMenu menu = buildContextMenu();
        menu.show(e);
    }

    void showCodeStructure() {
        _aerscripteditor.showPHPCodeStructure();
    }

    void showObjectsLibrary() {
        _aerscripteditor.showObjectsLibrary();
    }

    boolean isDirty() {
        return _isDirty;
    }

    /**
     * Chooses which page setFile loads, so setSQLMode must be called before setFile for it to take
     * effect.
     */
    public String codeMirrorPath() {
        if (_sqlMode) {
            return OsUtils.codeMirrorPathForSQL();
        }

        return OsUtils.codeMirrorPath();
    }

    public RemoteFileSystemItem getFile() {
        return _currentFile;
    }

    /**
     * Reloads the editor page and waits for the load to SUCCEED. The file is read on a worker
     * thread, and all page setup then runs on the FX thread. The listener of an earlier call is
     * removed first, so only this file is read when the page loads.
     */
    void setFile(RemoteFileSystemItem fd) {
        // Clears the dirty flag at once; it is cleared again after the new text is in place.
        setDirty(false);
        _currentFile = fd;
        ScriptEditor editor = this;

        _languageMode = "javascript";
        _editorbrowser.getEngine().setJavaScriptEnabled(true);
        // The loaded page is the same for every file, so a listener left from an earlier call
        // would also fire on this load.
        if (_loadListener != null) {
            _editorbrowser.getEngine().getLoadWorker().stateProperty().removeListener(_loadListener);
        }
        // WebEngine loads in the background and reports state changes later on the FX thread, so
        // attaching the listener after load() still catches SUCCEEDED.
        _editorbrowser
                .getEngine()
                .load(codeMirrorPath());
        _loadListener = new ChangeListener<Worker.State>() {
            private boolean _lineNumbers;

            @Override
            public void changed(ObservableValue ov, Worker.State oldState, Worker.State newState) {
                // Only a successful load is handled. A failed or cancelled load leaves the editor
                // hidden and the progress indicator showing.
                if (newState == Worker.State.SUCCEEDED) {
                    // The file is read off the FX thread so the UI does not block. With a null
                    // item, _initialdata keeps whatever setText stored before.
                    new Thread(() -> {
                        if (fd != null) {
                            _initialdata = fd.read();
                        }
                        // WebEngine may only be used on the FX thread, so all page work goes back
                        // there.
                        Platform.runLater(() -> {
                            // Must come before clearUndoHistory, whose script calls
                            // window.ScriptEditor.setNotDirty.
                            attachUpcalls();
                            // Set before setText so the text is pushed into the editor rather than
                            // only stored.
                            _ready = true;
                            setText(_initialdata);
                            setLanguageMode(_languageMode);
                            setLineNumbersLater(_lineNumbers);
                            applyLineWrapping();
                            if (sqlMode()) {
                                setReadOnly();
                            }
                            _editorbrowser.setVisible(true);
                            _progress.setProgress(50);
                            _progress.setVisible(false);
                            if (_owner != null) {
                                _owner.editorChanged(editor);
                            }
                            // Clearing history stops undo from going back past the loaded text.
                            // Ending with setDirty(false) leaves a freshly loaded file marked
                            // clean.
                            clearUndoHistory();
                            setDirty(false);
                        });
                    }).start();
                }
            }
        };
        _editorbrowser.getEngine().getLoadWorker().stateProperty().addListener(_loadListener);
    }

    /**
     * The tab controller is optional; when it is absent, only the local flag changes.
     */
    public void setDirty(boolean b) {
        if (tabController() != null) {
            tabController().isDirty().set(b);
        }
        _isDirty = b;
        EscapersLogging.log("DIRTY: " + _isDirty);
    }

    public void setNotDirty() {
        this.setDirty(false);
    }

    public void contentChanged() {
        this.setDirty(true);
        for (ChangeListener cl : _changeListeners) {
            cl.changed(null, cl, cl);
        }
    }

    public void pasteEvent() {
        AerDialogs.showSimpleInfoDialog("PASTE!!", "");
    }

    /**
     * Each page load creates a new window object, so this runs again on every load. It lets page
     * scripts call this controller's public methods as window.ScriptEditor.
     */
    private void attachUpcalls() {
        JSObject jsobj = (JSObject) _editorbrowser.getEngine().executeScript("window");
        jsobj.setMember("ScriptEditor", this);
    }

    /**
     * Replaces the whole text. escapeForJS prepares the data for the single-quoted JavaScript
     * literal it is placed in.
     */
    private void setValue(String data) {
        _editorbrowser
                .getEngine()
                .executeScript("editor.setValue('" + EscapersStrings.escapeForJS(data) + "')");
    }

    private void clearUndoHistory() {
        _editorbrowser
                .getEngine()
                .executeScript("editor.clearHistory(); window.ScriptEditor.setNotDirty();");
    }

    /**
     * Reads the page's cursor fields, line and ch, through their string forms and wraps them as a
     * position.
     */
    private EscapersTextPosition getCursor() {
        JSObject o = (JSObject) _editorbrowser.getEngine().executeScript("editor.getCursor()");

        int line = Integer.parseInt(o.getMember("line").toString());
        int charpos = Integer.parseInt(o.getMember("ch").toString());

        return new EscapersTextPosition(line, charpos);
    }

    public void setTabController(AerTabContentController t) {
        _tabController = t;
    }

    public AerTabContentController tabController() {
        return _tabController;
    }

    void setOwner(AerEditorOwner a) {
        this._owner = a;
    }

    /**
     * Null becomes empty text. The text is always stored, so setFile's load step can apply it if
     * the page is not ready yet.
     */
    void setText(String data) {
        if (data == null) {
            data = "";
        }
        _initialdata = data;
        if (!ready()) {
            return;
        }
        setValue(data);
    }

    /**
     * Also decides the page codeMirrorPath picks, read-only mode after load and the blocking of
     * context menus. Passing false does not undo the styling.
     */
    void setSQLMode(boolean b) {
        _sqlMode = b;
        if (_sqlMode) {
            _corner.setOpacity(0);
            _main.setStyle("-fx-background-color: #494949;");
        }
    }

    /**
     * Only stores the flag; the page sees it at the next load or through toggleLineWrapping.
     */
    void setLineWrapping(boolean b) {
        _lineWrapping = b;
    }

    private void applyLineWrapping() {
        _editorbrowser
                .getEngine()
                .executeScript("editor.setOption(\"lineWrapping\"," + JavaScriptHelper.stringForBool(_lineWrapping) + ");");
    }

    private boolean ready() {
        return _ready;
    }

    /**
     * Every line gets a "\n" appended, including a last line that had none, so each entry's length
     * counts its line break. For example, "ab\ncd" gives ["ab\n", "cd\n"], and empty text gives an
     * empty list. Returns null if reading fails.
     */
    List<String> allLines() {
        try {
            String alltext = this.allText();
            BufferedReader rdr;
            rdr = new BufferedReader(new StringReader(alltext));
            List<String> lines = new ArrayList<>();
            String line = rdr.readLine();
            while (line != null) {
                lines.add(line + "\n");
                line = rdr.readLine();
            }
            rdr.close();
            return lines;
        } catch (IOException ex) {
            Logger.getLogger(ScriptEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Checks the start line from chari, then each earlier line starting from its full length, and
     * returns the first hit. Returns null when nothing is found or the start line is out of range.
     */
    EscapersTextPosition findTextInLinesBackwards(String s, List<String> lines, EscapersTextPosition currentpos, boolean casesensitive) {
        int linei = currentpos.linePos();
        int chari = currentpos.charPos();
        while (linei >= 0 && linei < lines.size()) {
            String line = lines.get(linei);
            if (EscapersStrings.lastIndexOf(line, s, chari, casesensitive) >= 0) {
                return new EscapersTextPosition(linei, EscapersStrings.lastIndexOf(line, s, chari, casesensitive));
            }
            linei--;
            if (linei >= 0) {
                chari = lines.get(linei).length();
            }
        }
        return null;
    }

    /**
     * Checks the start line from chari, then each later line from column 0. Returns null when the
     * search runs past the last line.
     */
    EscapersTextPosition findTextInLines(String s, List<String> lines, EscapersTextPosition currentpos, boolean casesensitive) {
        int linei = currentpos.linePos();
        int chari = currentpos.charPos();
        while (linei < lines.size()) {
            String line = lines.get(linei);
            if (EscapersStrings.indexOf(line, s, chari, casesensitive) >= 0) {
                return new EscapersTextPosition(linei, EscapersStrings.indexOf(line, s, chari, casesensitive));
            }
            linei++;
            chari = 0;
        }
        return null;
    }

    /**
     * Turns absolute offsets into line/column positions by advancing fresh positions over
     * allLines. from becomes the head, where the cursor ends, and to becomes the anchor.
     */
    void setSelection(int from, int to) {
        EscapersTextPosition frompos = new EscapersTextPosition();
        EscapersTextPosition topos = new EscapersTextPosition();
        List<String> lines = this.allLines();
        frompos.advance(from, lines);
        topos.advance(to, lines);
        this.setSelection(frompos, topos);
    }

    /**
     * Selection here ends with the cursor at the match's end, so stepping back by length+1 moves
     * before the match's start. For example, "foo" at columns 4-7 leaves the cursor at 7; 7-4
     * gives 3, and the backward search then cannot find the same match again.
     */
    void findPrevious() {
        if (this.findText() == null) {
            return;
        }

        List<String> lines = allLines();
        EscapersTextPosition currentpos = getCursor();
        currentpos.retreat(this.findText().length() + 1, lines);
        EscapersTextPosition from = findTextInLinesBackwards(this.findText(), lines, currentpos, caseSensitiveFind());
        if (from == null) {
            return;
        }
        EscapersTextPosition to = new EscapersTextPosition(from.linePos(), from.charPos());
        to.advance(this.findText().length(), lines);

        // Head and anchor are passed so the cursor lands at the match's end, which the retreat
        // step above relies on.
        this.setSelection(to, from);
    }

    void findNext() {
        if (this.findText() == null) {
            return;
        }

        List<String> lines = allLines();
        EscapersTextPosition currentpos = getCursor();
        // findNext leaves the cursor at the start of the selected match. Stepping forward by the
        // search length skips it, so the next search moves on; with nothing selected (as after
        // goToStart) the search starts at the cursor.
        if (!getSelectedText().isEmpty()) {
            currentpos.advance(this.findText().length(), lines);
        }
        EscapersTextPosition from = findTextInLines(this.findText(), lines, currentpos, caseSensitiveFind());
        if (from == null) {
            return;
        }
        EscapersTextPosition to = new EscapersTextPosition(from.linePos(), from.charPos());
        to.advance(this.findText().length(), lines);

        this.setSelection(from, to);
    }

    /**
     * The page's setSelection takes the anchor first and the head second, so the arguments are
     * swapped here and the cursor ends at head.
     */
    private void setSelection(EscapersTextPosition head, EscapersTextPosition anchor) {
        String command;
        command = "editor.setSelection({line:" + anchor.linePos() + ",ch:" + anchor.charPos() + "},{line:" + head.linePos() + ",ch:" + head.charPos() + "});";
        EscapersLogging.log(command);
        _editorbrowser
                .getEngine()
                .executeScript(command);
    }

    private void buildSelectionSubmenu(GTContextMenu menu) {
        GTContextMenuItem mi = new GTContextMenuItem("Selection", null);
        menu.add(mi);
        mi.children().add(new GTContextMenuItem("Wrap as Custom Code", () -> this.getAerScriptEditor().replaceSelection(AerServoObjectLibraryHelper.createUserCodeItemFromText(
                this.getAerScriptEditor().getSelectedText(),
                "Custom Code", "Custom Code, made in Aer."))
        ));
        mi.children().add(new GTContextMenuItem("Comment", () -> this.getAerScriptEditor().replaceSelection("/*\n" + this.getAerScriptEditor().getSelectedText() + "\n*/"))
        );
    }

    private void buildFindSubmenu(GTContextMenu menu) {
        GTContextMenuItem mi = new GTContextMenuItem("Find", null);
        menu.add(mi);
        mi.children().add(new GTContextMenuItem("Find...", () -> this.getAerScriptEditor().find()));
        mi.children().add(new GTContextMenuItem("Find Next", () -> findNext()));
        mi.children().add(new GTContextMenuItem("Find Previous", () -> findPrevious()));
    }

    /**
     * Case-insensitive mode lowercases both strings before searching; the case setting comes from
     * the find panel.
     */
    private int lastIndexOf(String line, String s, int chari) {
        if (!findPanel().caseSensitive()) {
            return line.toLowerCase().lastIndexOf(s.toLowerCase(), chari);
        }

        return line.lastIndexOf(s, chari);
    }

    private int indexOf(String line, String s, int chari) {
        if (!findPanel().caseSensitive()) {
            return line.toLowerCase().indexOf(s.toLowerCase(), chari);
        }

        return line.indexOf(s, chari);
    }

    private boolean sqlMode() {
        return _sqlMode;
    }

    void undo() {
        _editorbrowser
                .getEngine()
                .executeScript("editor.undo();");
    }

    void redo() {
        _editorbrowser
                .getEngine()
                .executeScript("editor.redo();");
    }

    void goToStart() {
        _editorbrowser
                .getEngine()
                .executeScript("editor.execCommand(\"goDocStart\");");
    }

    /**
     * Replaces the selection when there is one; otherwise it inserts at the cursor.
     */
    public void insertAtCursor(String data) {
        _editorbrowser
                .getEngine()
                .executeScript("editor.replaceSelection('" + EscapersStrings.escapeForJS(data) + "');");
    }

    void addChangeListener(ChangeListener cl) {
        _changeListeners.add(cl);
    }

    /**
     * Places the cursor by selecting an empty range.
     */
    private void setCursor(EscapersTextPosition pos) {
        this.setSelection(pos, pos);
    }

    /**
     * Needs setAerScriptEditor to have been called first.
     */
    private boolean caseSensitiveFind() {
        return getAerScriptEditor().findPanel().caseSensitive();
    }

    /**
     * A new menu is built for each request, so its entries reflect the current state of this
     * editor.
     */
    private GTContextMenu buildContextMenu() {
        EscapersLogging.log("Request context menu");
        GTContextMenu menu = new GTContextMenu();
        menu.add(new GTContextMenuItem("Cut", this::cutClick));
        menu.add(new GTContextMenuItem("Copy", this::copyClick));
        menu.add(new GTContextMenuItem("Paste", this::pasteClick));
        menu.add(new GTContextMenuItem("-", null));
        menu.add(new GTContextMenuItem("Select All", this::selectAllClick));
        menu.add(new GTContextMenuItem("-", null));
        menu.add(new GTContextMenuItem("Toggle line wrapping", this::toggleLineWrapping));
        menu.add(new GTContextMenuItem("-", null));
        menu.add(new GTContextMenuItem("Check PHP syntax", "P", this::checkPHPSyntax));
        menu.add(new GTContextMenuItem("-", null));
        buildFindSubmenu(menu);
        menu.add(new GTContextMenuItem("-", null));
        buildSelectionSubmenu(menu);
        menu.add(new GTContextMenuItem("-", null));
        menu.add(new GTContextMenuItem("PHP Snippets Library", "l", this::showObjectsLibrary));
        menu.add(new GTContextMenuItem("PHP Code Structure", "j", this::showCodeStructure));
        return menu;
    }
}
