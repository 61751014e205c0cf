package aer;

import static aer.AerTestApp.onFX;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;

import javafx.scene.Scene;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * The script editor tab (jobs 27-30) on CodeMirror in a real WebView, with a file whose text is
 * held in memory.
 */
class AerScriptEditorTest
{
    private final StringBuilder _saved = new StringBuilder();

    private AerScriptEditor open(String text) throws Exception
    {
        AerTestApp.start();
        RemoteFileSystemItem file = (RemoteFileSystemItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { RemoteFileSystemItem.class }, (proxy, m, args) -> {
                    switch (m.getName())
                    {
                        case "read": return text;
                        case "fullPath": return "/home/aer/test.php";
                        case "getFilename": return "test.php";
                        case "write": _saved.setLength(0); _saved.append(args[0]); return true;
                        default: return null;
                    }
                });
        AerScriptEditor ed = onFX(() -> {
            AerScriptEditor e = (AerScriptEditor) Aer.AerApp.loadController(AerScriptEditor.class);
            Stage stage = new Stage();
            stage.setScene(new Scene(e.rootView(), 1200, 700));
            stage.show();
            e.setFile(file);
            return e;
        });
        for (int i = 0; i < 200 && !onFX(() -> ed._editor._editorbrowser.isVisible()); i++)
        {
            Thread.sleep(50);
        }
        return ed;
    }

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
        assertFalse(ed._editor.isDirty());

        onFX(() -> { ed.insertAtCursor("// x\n"); return null; });
        assertEquals("// x\n<?php\necho 'a';\n", onFX(ed::allText));
        assertTrue(ed._editor.isDirty());
        onFX(() -> { ed.undo(); return null; });
        assertEquals("<?php\necho 'a';\n", onFX(ed::allText));
        onFX(() -> { ed.redo(); return null; });
        assertEquals("// x\n<?php\necho 'a';\n", onFX(ed::allText));

        assertTrue(onFX(ed::save));
        assertEquals("// x\n<?php\necho 'a';\n", _saved.toString());
        // closeRequested asks to save only a dirty editor
        assertFalse(ed._editor.isDirty());
        assertFalse(ed.isDirty().get());
    }

    @Test
    void findNextPreviousAndReplaceAll() throws Exception
    {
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
        run("editor.execCommand('goDocEnd')", ed);
        onFX(() -> { ed.findNext(); ed.findPrevious(); return null; });
        assertEquals("ABC@2", selection(ed));

        onFX(() -> { ed.findPanel()._replaceText.setText("$name"); ed.findPanel().replaceAllClick(null); return null; });
        assertEquals("$$name = 1;\n$x = $$name;\necho $$name;", onFX(ed::allText));
    }
}
