/*
 * Tests drive AerScriptEditor tabs in the main window on a file made by a dynamic proxy. The proxy
 * returns fixed text on read and counts reads in _reads. Its write copies the text into _saved
 * unless _writeFails is set. Each test opens its editor through open, which waits until the
 * editor's web view is visible, then calls editor methods on the FX thread through onFX and reads
 * results back with allText or by running scripts in the web engine. The tests cover edit, undo,
 * redo and save, a failed save on close, loading a second file, find and replace, PHP syntax
 * checks, library snippets and the structure view, and they run a script made by the auto builder
 * with the php command.
 */
package aer;

import static aer.AerTestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * The script editor tab (jobs 27-30) on CodeMirror in a real WebView, with a file whose text is
 * held in memory.
 */
class AerScriptEditorTest
{
    /**
     * Holds the text of the last successful write only, because the proxy empties it before
     * appending.
     */
    private final StringBuilder _saved = new StringBuilder();
    /**
     * Shared by every proxy this test instance makes, so it counts reads across both files of one
     * editor.
     */
    private final AtomicInteger _reads = new AtomicInteger();
    /**
     * When true, the proxy's write returns false and leaves _saved alone, so the editor sees a
     * failed save.
     */
    private boolean _writeFails;

    private RemoteFileSystemItem file(String text)
    {
        // Every call is dispatched on the method name alone, and any method besides read,
        // fullPath, getFilename and write returns null.
        return (RemoteFileSystemItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { RemoteFileSystemItem.class }, (proxy, m, args) -> {
                    switch (m.getName())
                    {
                        case "read": _reads.incrementAndGet(); return text;
                        case "fullPath": return "/home/aer/test.php";
                        case "getFilename": return "test.php";
                        // args[0] is the text handed to write, and the boolean result tells the
                        // editor whether the save worked.
                        case "write": if (_writeFails) return false; _saved.setLength(0); _saved.append(args[0]); return true;
                        default: return null;
                    }
                });
    }

    /**
     * The tab is added and taken back as the current tab in a single FX-thread call, so the cast
     * gets the editor that was just opened.
     */
    private AerScriptEditor open(String text) throws Exception
    {
        MainWindow mw = AerTestApp.mainWindow();
        RemoteFileSystemItem file = file(text);
        AerScriptEditor ed = onFX(() -> {
            mw.addScriptEditorTab(file);
            return (AerScriptEditor) mw.currentTab();
        });
        // Later steps run scripts in the page, so the test goes on only once the editor's web view
        // shows.
        waitFor(() -> ed._editor._editorbrowser.isVisible());
        return ed;
    }

    /**
     * Runs JavaScript in the editor's page on the FX thread and discards its result.
     */
    private static void run(String script, AerScriptEditor ed) throws Exception
    {
        onFX(() -> ed._editor._editorbrowser.getEngine().executeScript(script));
    }

    private static String selection(AerScriptEditor ed) throws Exception
    {
        return onFX(() -> ed._editor.getSelectedText() + "@" + ed._editor._editorbrowser.getEngine().executeScript("editor.getCursor().line"));
    }

    @Test
    void textIsEditedUndoneRedoneAndSaved() throws Exception
    {
        AerScriptEditor ed = open("<?php\necho 'a';\n");
        assertEquals("<?php\necho 'a';\n", onFX(ed::allText));
        // A freshly loaded file starts clean, so only the later insert makes it dirty.
        assertFalse(ed._editor.isDirty());

        // The cursor sits at the start after loading, so the insert lands before "<?php".
        onFX(() -> { ed.insertAtCursor("// x\n"); return null; });
        assertEquals("// x\n<?php\necho 'a';\n", onFX(ed::allText));
        assertTrue(ed._editor.isDirty());
        onFX(() -> { ed.undo(); return null; });
        assertEquals("<?php\necho 'a';\n", onFX(ed::allText));
        onFX(() -> { ed.redo(); return null; });
        assertEquals("// x\n<?php\necho 'a';\n", onFX(ed::allText));

        // save reports the proxy write's true, and _saved then holds exactly the editor's text.
        assertTrue(onFX(ed::save));
        assertEquals("// x\n<?php\necho 'a';\n", _saved.toString());
        // closeRequested asks to save only a dirty editor
        assertFalse(ed._editor.isDirty());
        assertFalse(ed.isDirty().get());

        // Edit › Select All and Cut, as the main window hands them to the focused editor
        MainWindow mw = AerTestApp.mainWindow();
        // The browser takes focus first, so the main window's Select All and Cut go to this
        // editor; the cut leaves the text empty and puts the old text on the system clipboard.
        onFX(() -> { ed._editor._editorbrowser.requestFocus(); mw.selectAll(); mw.cut(); return null; });
        assertEquals("", onFX(ed::allText));
        assertEquals("// x\n<?php\necho 'a';\n", onFX(() -> javafx.scene.input.Clipboard.getSystemClipboard().getString()));
    }

    @Test
    void aFailedSaveOnCloseKeepsTheTabAndStopsTheClose() throws Exception
    {
        AerScriptEditor ed = open("<?php\n");
        onFX(() -> { ed.insertAtCursor("// x\n"); return null; });
        // Set only after the edit, so the close below has a dirty editor to save and the write
        // then fails.
        _writeFails = true;
        CompletableFuture<AerTabContentController.AerCloseRequestResult> result = new CompletableFuture<>();
        // Posted with runLater instead of onFX, since closeRequested shows dialogs that answer
        // must press from this thread; result.get() then waits for the outcome.
        Platform.runLater(() -> result.complete(ed.closeRequested()));
        answer("Would you like to save?", "Save");
        answer("There was a problem saving.", "OK");
        // closing the window or quitting stops at CANCEL
        assertEquals(AerTabContentController.AerCloseRequestResult.CANCEL, result.get());
        // The tab is still in the tab pane and the editor still holds unsaved changes.
        assertTrue(onFX(() -> AerTestApp.mainWindow().tabs().getTabs().contains(ed.getTab())));
        assertTrue(ed._editor.isDirty());
    }

    @Test
    void anotherFileOpenedInTheSameEditorIsReadAloneAndShown() throws Exception
    {
        AerScriptEditor ed = open("<?php\necho 'first';\n");
        // Opening reads the file once.
        assertEquals(1, _reads.get());
        // The new proxy counts into the same _reads, so the total shows how many reads both files
        // took.
        onFX(() -> { ed.setFile(file("<?php\necho 'second';\n")); return null; });
        // allText can throw while the new page loads, and that counts as not loaded yet.
        waitFor(() -> {
            try
            {
                return "<?php\necho 'second';\n".equals(ed.allText());
            }
            catch (RuntimeException pageStillLoading)
            {
                return false;
            }
        });
        // the first file's page load does not run again for the second
        assertEquals(2, _reads.get());
    }

    @Test
    void findNextPreviousAndReplaceAll() throws Exception
    {
        // Three spellings of one word show that find ignores case.
        AerScriptEditor ed = open("$Abc = 1;\n$x = $abc;\necho $ABC;");
        onFX(() -> { ed.findPanel()._findText.setText("abc"); return null; });

        onFX(() -> { ed.findFromStart(); return null; });
        assertEquals("Abc@0", selection(ed));
        onFX(() -> { ed.findNext(); return null; });
        assertEquals("abc@1", selection(ed));
        onFX(() -> { ed.findNext(); ed.findNext(); return null; });
        assertEquals("ABC@2", selection(ed));
        onFX(() -> { ed.findPrevious(); ed.findPrevious(); return null; });
        assertEquals("Abc@0", selection(ed));
        // at either end of the text nothing more is found, and nothing throws
        run("editor.setCursor({line: 0, ch: 2})", ed);
        onFX(() -> { ed.findPrevious(); return null; });
        assertEquals("@0", selection(ed));
        // From the end, findNext finds nothing and findPrevious selects the last match.
        run("editor.execCommand('goDocEnd')", ed);
        onFX(() -> { ed.findNext(); ed.findPrevious(); return null; });
        assertEquals("ABC@2", selection(ed));

        // Each "abc", in any case, becomes "$name" while its leading "$" stays, giving "$$name"
        // three times.
        onFX(() -> { ed.findPanel()._replaceText.setText("$name"); ed.findPanel().replaceAllClick(null); return null; });
        assertEquals("$$name = 1;\n$x = $$name;\necho $$name;", onFX(ed::allText));
        // with nothing to find, nothing changes
        onFX(() -> { ed.findPanel()._findText.setText(""); ed.findPanel().replaceAllClick(null); return null; });
        assertEquals("$$name = 1;\n$x = $$name;\necho $$name;", onFX(ed::allText));
    }

    /**
     * A primary-button single click, built with the button held down and Alt set by the flag.
     */
    private static MouseEvent click(boolean alt)
    {
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, alt, false, true, false, false, false, false, false, null);
    }

    @Test
    void syntaxCheckOfAGoodAndABadFile() throws Exception
    {
        AerScriptEditor ed = open("<?php\necho 'a';\n");
        // The message names the proxy's fullPath, which shows the check runs under that path.
        assertTrue(checkSyntax(ed).contains("No syntax errors detected in /home/aer/test.php"));
        onFX(() -> { ed.setText("<?php\necho 'a'\n$b = 1;\n"); return null; });
        String bad = checkSyntax(ed);
        assertTrue(bad.contains("syntax error") && bad.contains("/home/aer/test.php on line 3"), bad);
    }

    /**
     * View › PHP Syntax Check: the text shown in the sheet, which OK closes.
     */
    private static String checkSyntax(AerScriptEditor ed) throws Exception
    {
        onFX(() -> { ed.checkSyntax(); return null; });
        // The sheet opens on its own after the check, so the test waits for a window with a text
        // area.
        waitFor(() -> sheet() != null);
        String text = onFX(() -> ((TextArea) nodes(sheet(), TextArea.class).get(0)).getText());
        onFX(() -> { button(sheet(), "OK").fire(); return null; });
        // Waiting for the close lets the next call find the next sheet rather than this one.
        waitFor(() -> sheet() == null);
        return text;
    }

    private static Stage sheet()
    {
        // The first showing window other than the primary stage whose scene holds a TextArea, or
        // null when there is none.
        return (Stage) Window.getWindows().stream().filter(w -> w.isShowing() && w != Aer.PrimaryStage && !nodes(w.getScene().getRoot(), TextArea.class).isEmpty())
                .findFirst().orElse(null);
    }

    @Test
    void snippetsFromTheLibraryAreFilteredAndInsertedAsCallsAndDefinitions() throws Exception
    {
        AerScriptEditor ed = open("<?php\n");
        AerServoObjectsLibraryView library = ed.servoObjectsLibraryView();
        List<AerServoObjectControl> controls = onFX(library::allControls);
        // The library offers thirteen snippets.
        assertEquals(13, controls.size());

        // typedInSearch applies the filter text, and only the two snippets whose names contain
        // "JSON" stay visible.
        onFX(() -> { library._filter.setText("JSON"); library.typedInSearch(null); return null; });
        String shown = onFX(() -> controls.stream().filter(c -> c.rootView().isVisible())
                .map(c -> c._name.getText()).sorted().collect(Collectors.joining(",")));
        assertEquals("Results as JSON,Write as JSON File", shown);

        // every definition (built-in PHP functions have none), then every call
        run("editor.execCommand('goDocEnd')", ed);
        onFX(() -> {
            // Only controls with a visible definition button insert one, which here makes eleven;
            // then all thirteen insert a call, so the parser counts 11 + 13 items.
            controls.stream().filter(c -> c._def.isVisible()).forEach(c -> c.insertDef(click(false)));
            controls.forEach(c -> c.insertCall(click(false)));
            return null;
        });
        String php = onFX(ed::allText);
        assertEquals(11 + 13, AerServoObjectTemplateParser.allFunctionDefsCallsAndUserCode(php).size());
        // A call's return variable sits between a pair of markers, ahead of the marked function
        // name.
        assertTrue(php.contains("/*a3r_return_value*/$connection = /*a3r_return_value*/escapers_mysql_connect("));
        String check = AerPHP.syntaxCheck("snippets.php", php);
        assertTrue(check.startsWith("No syntax errors detected in snippets.php"), check);
    }

    @Test
    void theStructureViewListsEditsCollapsesAndDeletesTheSnippets() throws Exception
    {
        // with no snippets the view shows its placeholder, which Collapse / Uncollapse All pass over
        AerServoStructureView none = open("<?php\n").servoStructureView();
        // With no snippets, update shows only the placeholder, and collapsing and expanding it
        // leaves zero items.
        onFX(() -> { none.update(); none.collapseAll(); none.unCollapseAll(); return null; });
        assertEquals(0, onFX(() -> none.allItems().size()));

        AerServoObject connect = Aer.AerApp.servoObjectsLibrary().objectForName("escapers_mysql_connect.json");
        AerServoObject echo = Aer.AerApp.servoObjectsLibrary().objectForName("escapers_echo.json");
        // The text holds connect's definition, a connect call and an echo call, in that order,
        // which gives the three rows checked below.
        String text = "<?php\n" + AerServoObjectLibraryHelper.createStructureItemFromTemplate(connect)
                + AerServoObjectLibraryHelper.createStructureItemFunctionCallFromTemplate(connect)
                + AerServoObjectLibraryHelper.createStructureItemFunctionCallFromTemplate(echo);
        AerScriptEditor ed = open(text);
        AerServoStructureView view = ed.servoStructureView();
        onFX(() -> { view.update(); return null; });
        List<AerServoStructureItem> items = onFX(view::allItems);
        assertEquals(List.of("MySQL Connect", "MySQL Connect", "Echo"), onFX(() -> items.stream().map(i -> i._name.getText()).collect(Collectors.toList())));

        // the call's parameters and return value, edited and saved into the text
        AerServoStructureItem call = items.get(1);
        onFX(() -> {
            // Each row under _params carries its control as user data: child 0 is the $host
            // parameter and child 4 the return-value field.
            AerServoParameterControl host = (AerServoParameterControl) call._params.getChildren().get(0).getUserData();
            assertEquals("$host", host.getParameter());
            assertEquals("\"localhost\"", host.getValue());
            host._field.setText("\"127.0.0.1\"");
            ((AerServoReturnValueControl) call._params.getChildren().get(4).getUserData())._field.setText("$db = ");
            // clickSave writes the edited field values back between their markers in the editor's
            // text.
            call.clickSave(null);
            return null;
        });
        String saved = onFX(ed::allText);
        assertTrue(saved.contains("/*a3r_return_value*/$db = /*a3r_return_value*/escapers_mysql_connect(\n/*a3r_param_$host*/\"127.0.0.1\"/*a3r_param_$host*/"), saved);
        assertTrue(AerPHP.syntaxCheck("s.php", saved).startsWith("No syntax errors"));
        // a parameter the text no longer has leaves the text as it is
        assertEquals(saved, AerServoObjectTemplateParser.setParameter(call.getFunctionID(), "$port", "3306", saved));
        assertEquals(saved, AerServoObjectLibraryHelper.setParameter("$port", "3306", saved));
        assertEquals(List.of("#8e24aa"), AerServoObjectTemplateParser.allTintsInString(AerServoObjectLibraryHelper.createStructureItemFunctionCallFromTemplate(echo)));

        // The view is rebuilt after the edit before collapsing, so the checks run on fresh items.
        onFX(() -> { view.update(); view.collapseAll(); return null; });
        assertTrue(onFX(() -> view.allItems().stream().allMatch(i -> i._collapsedStack.isVisible() && !i._params.isVisible())));
        onFX(() -> { view.unCollapseAll(); return null; });
        assertTrue(onFX(() -> view.allItems().stream().noneMatch(i -> i._collapsedStack.isVisible())));

        // a click selects the snippet in the text; an Option (Alt) click on the bin deletes it
        onFX(() -> { view.allItems().get(2).clicked(click(false)); return null; });
        assertTrue(onFX(() -> ed.getSelectedText()).contains("escapers_echo.json"));
        onFX(() -> { view.allItems().get(2).deleteClicked(click(true)); return null; });
        assertFalse(onFX(ed::allText).contains("escapers_echo.json"));
        assertEquals(2, onFX(() -> view.allItems().size()));
    }

    @Test
    void aScriptBuiltFromTheLibraryRunsAgainstTheDatabase() throws Exception
    {
        AerTestApp.start();
        // as the REST builder joins them: connect, query, format, echo
        AerServoScriptAutoBuilder builder = new AerServoScriptAutoBuilder();
        // Call parameters are set to PHP values and variable names, so query takes "$connection"
        // and echo takes "$results".
        AerServoScriptAutoBuilderFunctionCall connect = new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_connect.json");
        connect.setParameter("$host", "127.0.0.1");
        connect.setParameter("$username", "aer");
        connect.setParameter("$password", "aerpass");
        connect.setParameter("$database", "aertest");
        AerServoScriptAutoBuilderFunctionCall query = new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_query_and_return_results.json");
        query.setParameter("$connection", "$connection");
        query.setParameter("$query", "SELECT name FROM people ORDER BY id LIMIT 2");
        AerServoScriptAutoBuilderFunctionCall echo = new AerServoScriptAutoBuilderFunctionCall("escapers_echo.json");
        echo.setParameter("$text", "$results");
        // echo gives no value back, so its template has no slot for one
        echo.setReturnVar("$shown = ");
        // Definitions come first so the calls after them can use those functions; echo gets no
        // definition.
        for (String name : new String[] { "escapers_mysql_connect", "escapers_mysql_query_and_return_results", "escapers_mysql_results_as_json" })
        {
            builder.addItem(new AerServoScriptAutoBuilderFunctionDefinition(name + ".json"));
        }
        builder.addItem(connect);
        builder.addItem(query);
        builder.addItem(new AerServoScriptAutoBuilderFunctionCall("escapers_mysql_results_as_json.json"));
        builder.addItem(echo);

        File script = File.createTempFile("rest", ".php");
        FileUtils.writeStringToFile(script, builder.build(), "UTF-8");
        // The script runs with the php on the path, and stderr is merged so any PHP error would
        // show up in the compared output.
        Process php = new ProcessBuilder("php", script.getPath()).redirectErrorStream(true).start();
        // The query returns the first two rows by id, and the echo prints them as a JSON array.
        assertEquals("[{\"name\":\"Alice\"},{\"name\":\"Bob\"}]", new String(php.getInputStream().readAllBytes()).trim());
    }
}
