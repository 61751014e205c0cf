/*
 * End-to-end tests of the form builder in the main window. They run against an SFTP server on the
 * loopback address whose files are also read locally under the same path, a MySQL-protocol
 * database, and a PHP server at port 8000. Setup registers a server, creates a fresh remote folder
 * named with nanoTime and opens it in the file browser. Each test writes an HTML file there, opens
 * it, and waits for the structure view to have cards. It then drives controllers directly on the
 * FX thread and checks the editor's HTML, the files on disk or the responses of the generated
 * scripts. Helpers answer dialogs by header and button, type into text-entry dialogs, and post to
 * the generated scripts.
 */
package aer;

import static aer.AerTestApp.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * HTML forms (jobs 31-33) in the main window, on the local SFTP server, MariaDB and php -S.
 */
class AerFormsTest
{
    /**
     * Shared by every test in the class and set once in openServer.
     */
    static MainWindow mw;
    static AerServer server;
    static RemoteFileSystemItem folder;

    @BeforeAll
    static void openServer() throws Exception
    {
        mw = AerTestApp.mainWindow();
        server = new AerServer();
        // Each pair is a setting key and its value: SFTP on port 22 for files, the web URL at port
        // 8000, and the database, all on the loopback address.
        for (String[] kv : new String[][] { { AerServer.PRETTYNAME, "Forms" }, { AerServer.FILEPROTOCOL, AerServer.SFTP_PROTOCOL },
                { AerServer.FTPHOST, "127.0.0.1" }, { AerServer.FTPPORT, "22" }, { AerServer.FTPUSERNAME, "aer" },
                { AerServer.FTPPASSWORD, "aerpass" }, { AerServer.FTPPATH, "/home/aer" }, { AerServer.URL, "http://127.0.0.1:8000" },
                { AerServer.DBHOST, "127.0.0.1" }, { AerServer.DBUSERNAME, "aer" }, { AerServer.DBPASSWORD, "aerpass" }, { AerServer.DBDB, "aertest" } })
        {
            server.put(kv[0], kv[1]);
        }
        Aer.AerApp.servers().allServers().add(server);
        // nanoTime gives every run its own folder name, so files from an earlier run cannot clash.
        folder = RemoteFileSystemItemFactory.create("/home/aer", "aerforms" + System.nanoTime(), server, true);
        folder.mkdir();
        // Opening the server and moving the file browser are UI work, so they run on the FX thread
        // through onFX.
        onFX(() -> {
            mw.openServer(server);
            mw.filesBrowser().setCurrentFolder(folder.fullPath());
            return null;
        });
    }

    /** The test's folder goes. */
    @AfterAll
    static void removeFolder() throws Exception
    {
        // The folder is deleted through the local file system, which works because its SFTP path
        // is a path on this machine.
        FileUtils.deleteDirectory(new File(folder.fullPath()));
    }

    static AerFormBuilder open(String name, String html) throws Exception
    {
        RemoteFileSystemItem fd = RemoteFileSystemItemFactory.create(folder.fullPath(), name, server, false);
        // write reports success; a false result fails the test before anything is opened.
        assertTrue(fd.write(html));
        AerFormBuilder fb = onFX(() -> {
            mw.openFile(fd);
            return mw.currentFormBuilder();
        });
        // The structure view is filled after the file opens, so this waits until its stack holds
        // at least one card.
        waitForStructure(fb);
        return fb;
    }

    static void waitForStructure(AerFormBuilder fb) throws Exception
    {
        // The first card is either the whole-form card or the no-forms card, so a non-empty stack
        // means the view has been built.
        waitFor(() -> fb.structureView() != null && !fb.structureView()._stack.getChildren().isEmpty());
    }

    static List<String> names(AerFormBuilder fb) throws Exception
    {
        // The element cards are read on the FX thread, in their on-screen order.
        return onFX(() -> fb.structureView().allElements().stream().map(c -> c.getName()).collect(Collectors.toList()));
    }

    static AerFormStructureComponentTextAttrEditor attr(FlowPane attrs, String name)
    {
        // Each attribute editor's node carries its controller as user data; the first editor whose
        // attribute has the given name is returned, or null if none does.
        return attrs.getChildren().stream().map(n -> (AerFormStructureComponentTextAttrEditor) n.getUserData())
                .filter(e -> e.getAttribute().attribute().equals(name)).findFirst().orElse(null);
    }

    /** Types the text into the text entry dialog with this header and presses OK. */
    static void type(String header, String text) throws Exception
    {
        // The dialog may appear after the caller returns, so this waits for it; the text goes into
        // the first TextField in the dialog's scene.
        waitFor(() -> dialog(header) != null);
        onFX(() -> {
            ((TextField) nodes(dialog(header).getScene().getRoot(), TextField.class).get(0)).setText(text);
            return null;
        });
        answer(header, "OK");
    }

    static void click(Node n)
    {
        // A synthetic single click with the primary button and no modifier keys, fired straight at
        // the node so its click handlers run without a real pointer.
        Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    static String local(String name)
    {
        // Local path of a file in the test folder, usable because the SFTP path is on this
        // machine.
        return folder.fullPath() + "/" + name;
    }

    @Test
    void aFormMadeFromATemplateIsWrittenWithItsSupportingFilesAndOpensInTheBuilder() throws Exception
    {
        AerNewFormWithTemplate sheet = onFX(() -> {
            // as MainWindow.newForm does
            AerNewFormWithTemplate s = (AerNewFormWithTemplate) Aer.AerApp.loadController(AerNewFormWithTemplate.class);
            s.setup();
            AerStageSheeting.showAsSheet(s, mw);
            return s;
        });
        onFX(() -> {
            // Clicking the Sea Breeze tile deselects the other tiles and selects it; clicked does
            // not read its event, so null is passed.
            for (Node n : sheet._stack.getChildren())
            {
                AerFormTemplateControl t = (AerFormTemplateControl) n.getUserData();
                if (t.template().prettyName().equals("Sea Breeze"))
                    t.clicked(null);
            }
            sheet._htmlfile.setText("seabreeze.html");
            return null;
        });
        assertEquals("Sea Breeze", onFX(() -> sheet.selectedHTMLTemplate().template().prettyName()));
        // createForm is queued with runLater and not awaited, so the test can answer its two
        // dialogs in order.
        Platform.runLater(() -> sheet.createForm(null));
        answer("This will create a HTML file and supporting files on your server", "OK");
        answer("HTML Form created!", "OK");

        String html = Files.readString(Path.of(local("seabreeze.html")));
        // The template's _FORM_CONTENT_ marker must be replaced, the form named myform, and
        // style.css linked.
        assertTrue(html.contains("<form name=\"myform\"") && html.contains("href=\"style.css\"") && !html.contains("_FORM_CONTENT_"));
        assertTrue(Files.readString(Path.of(local("style.css"))).contains("body"));

        // The new file opens in a builder tab only after the dialogs, so the test waits for that
        // tab.
        waitFor(() -> mw.currentTab() instanceof AerFormBuilder);
        AerFormBuilder fb = onFX(() -> mw.currentFormBuilder());
        waitForStructure(fb);
        assertEquals("myform", fb.structureView().currentFormName());
        // The last name is empty because that element has no name attribute.
        assertEquals(List.of("name", "phonenumber", "email", "message", "requestcall", ""), names(fb));
    }

    @Test
    void theBuilderListsFormsAndElementsAndItsEditsChangeTheHTML() throws Exception
    {
        // Neither form has a name, so the builder names them aerform1 and aerform2 in page order
        // and shows the first.
        AerFormBuilder fb = open("two.html", "<html><body><form action=\"a.php\" id=\"f1\"><input type=\"text\" name=\"who\">"
                + "<textarea name=\"note\"></textarea></form><form><select name=\"s\"></select></form></body></html>");
        AerFormStructureView sv = fb.structureView();
        assertEquals("aerform1", sv.currentFormName());
        assertEquals(List.of("who", "note"), names(fb));
        onFX(() -> { sv.setCurrentFormName("aerform2"); return null; });
        assertEquals(List.of("s"), names(fb));
        onFX(() -> { sv.setCurrentFormName("aerform1"); return null; });

        // insert a checkbox below the first element
        onFX(() -> {
            // addElement is private, so it is called by reflection to insert a checkbox after the
            // first card.
            Method add = AerFormStructureComponent.class.getDeclaredMethod("addElement", AerFormElementType.class, AerFormStructureComponent.AddPosition.class);
            add.setAccessible(true);
            add.invoke(sv.allElements().get(0), new AerFormElementType("Checkbox", "input", "checkbox"), AerFormStructureComponent.AddPosition.ADDAFTER);
            return null;
        });
        assertEquals(3, onFX(() -> sv.allElements().size()));
        assertEquals(AerFormElement.CHECKBOX, onFX(() -> sv.allElements().get(1).getElement().inputType()));
        // The regex checks that the new checkbox sits between the "who" input and the textarea in
        // the HTML itself, not only among the cards.
        assertTrue(onFX(fb::allHTML).matches("(?s).*name=\"who\"[^>]*>\\s*<input [^>]*type=\"checkbox\".*<textarea.*"));

        // edit, rename and remove an attribute of the first element
        AerFormStructureComponent who = onFX(() -> sv.allElements().get(0));
        onFX(() -> {
            AerFormStructureComponentTextAttrEditor name = attr(who._attrs, "name");
            // Setting the field's text alone changes nothing; setValue writes it into the HTML.
            name._value.setText("whom");
            name.setValue();
            return null;
        });
        assertTrue(onFX(fb::allHTML).contains("name=\"whom\""));
        // The rename dialog waits for input, so it is started with runLater and answered through
        // type, and the HTML is polled until the renamed attribute shows.
        Platform.runLater(() -> attr(who._attrs, "name").clickEditAttributeName(null));
        type("Enter a new name for the attribute", "title");
        waitFor(() -> fb.allHTML().contains("title=\"whom\""));
        // Removing the renamed attribute takes its value out of the HTML as well.
        onFX(() -> { attr(who._attrs, "title").clickRemove(null); return null; });
        assertFalse(onFX(fb::allHTML).contains("whom"));

        // the whole-form card: action, and removing one of the form's own attributes
        AerWholeFormControl form = sv.wholeFormElement();
        onFX(() -> {
            form._action.setText("b.php");
            // The action text is applied through the field's Enter handler, and the form's own id
            // attribute is removed through its editor.
            form.enterOnAction(null);
            attr(form._attrs, "id").clickRemove(null);
            return null;
        });
        String html = onFX(fb::allHTML);
        assertTrue(html.contains("action=\"b.php\"") && !html.contains("id=\"f1\""));
        // The id editor is gone from the card as well as from the HTML.
        assertNull(onFX(() -> attr(form._attrs, "id")));

        // an element typed in the HTML view is in the structure when it is shown again
        onFX(() -> {
            // HTML typed straight into the editor reaches the cards only after the STRUCTURE VIEW
            // label is clicked; the label is found by its text among the builder's labeled nodes.
            fb.editor().setText(fb.allHTML().replace("</textarea>", "</textarea><input type=\"email\" name=\"mail\">"));
            click(nodes(fb.rootView(), Labeled.class).stream().filter(l -> "STRUCTURE VIEW".equals(((Labeled) l).getText())).findFirst().get());
            return null;
        });
        assertTrue(names(fb).contains("mail"));
    }

    /** Runs the call on the FX thread, answers its dialogs (header, button, ...) and waits for it to end. */
    static <T> T answered(Callable<T> call, String... answers) throws Exception
    {
        // later starts the call without waiting, so the dialogs it opens can be answered here pair
        // by pair: a header at each even index and its button at the next. waitFor then blocks
        // until the call completes, and get returns its value or throws its failure wrapped in
        // ExecutionException.
        CompletableFuture<T> result = later(call);
        for (int i = 0; i < answers.length; i += 2)
            answer(answers[i], answers[i + 1]);
        waitFor(result::isDone);
        return result.get();
    }

    @Test
    void cancellingANameLeavesTheFormAsItWas() throws Exception
    {
        // The form has no action, so Open PHP... first asks what to create.
        AerFormBuilder fb = open("cancel.html", "<html><body><form><input type=\"text\" name=\"who\"></form></body></html>");
        AerWholeFormControl form = fb.structureView().wholeFormElement();
        String html = onFX(fb::allHTML);
        // Open PHP... on a form with no action: an empty script or the attribute only, then Cancel
        answered(() -> { form.openPHP(); return null; }, "No action for this form", "Make Empty Script", "Please enter a name for the PHP script", "Cancel");
        // Cancelling the name dialog in either branch must leave the HTML exactly as it was read
        // before.
        assertEquals(html, onFX(fb::allHTML));
        answered(() -> { form.openPHP(); return null; }, "No action for this form", "Attribute Only", "Please enter a name for the PHP script", "Cancel");
        assertEquals(html, onFX(fb::allHTML));
        // the card's Add Another Attribute...
        Method addAttr = AerWholeFormControl.class.getDeclaredMethod("addAttr");
        addAttr.setAccessible(true);
        // addAttr is private, so it is invoked by reflection; cancelling its name dialog must add
        // nothing.
        answered(() -> addAttr.invoke(form), "Please enter a name for the attribute", "Cancel");
        assertEquals(html, onFX(fb::allHTML));
    }

    @Test
    void aFailedSaveOnCloseKeepsTheTabAndStopsTheClose() throws Exception
    {
        AerFormBuilder fb = open("locked.html", "<html><body><form><input type=\"text\" name=\"who\"></form></body></html>");
        // Setting an attribute leaves unsaved changes, so closing asks whether to save.
        onFX(() -> { fb.setFormAttribute("action", "b.php"); return null; });
        // The file is made read-only for everyone, so the save on close fails when it writes.
        assertTrue(new File(local("locked.html")).setWritable(false, false));
        String path = onFX(() -> fb.currentFile().fullPath());
        // closing the window or quitting stops at CANCEL
        assertEquals(AerTabContentController.AerCloseRequestResult.CANCEL, answered(fb::closeRequested,
                "Would you like to save?", "Save", "There was an error writing the file \"" + path + "\".", "OK", "There was a problem saving.", "OK"));
        // After the failed save, the builder's tab is still open.
        assertTrue(onFX(() -> mw.tabs().getTabs().contains(fb.getTab())));
        // Don't Save ends the builder without writing anything.
        answered(fb::closeRequested, "Would you like to save?", "Don't Save");
    }

    @Test
    void aPageWithNoFormGetsOne() throws Exception
    {
        // With no form in the page, the stack shows only the no-forms card and there is no
        // whole-form card.
        AerFormBuilder fb = open("noform.html", "<html><head><title>t</title></head><body><p>Hi</p></body></html>");
        assertNull(fb.structureView().wholeFormElement());
        onFX(() -> {
            ((Button) nodes((Pane) fb.structureView()._stack.getChildren().get(0), Button.class).get(0)).fire();
            return null;
        });
        String html = onFX(fb::allHTML);
        assertTrue(html.matches("(?s).*<meta name=\"viewport\".*</head>.*<p>Hi</p>.*<form name=\"myform\".*</body>.*"));
        assertEquals("myform", fb.structureView().currentFormName());
        assertEquals(1, onFX(() -> fb.structureView().allElements().size()));
    }

    /** Generates with the sheet's Generate, saves the script under that name and returns its text. */
    static String generate(AerFormBuilder fb, AerController sheet, Runnable generate, String script) throws Exception
    {
        onFX(() -> {
            // The builder's tab is selected first, because the generation sheets read the form
            // from the main window's current builder.
            mw.tabs().getSelectionModel().select(fb.getTab());
            AerStageSheeting.showAsSheet(sheet, mw);
            return null;
        });
        // Generate is queued without waiting; the result dialog's Save and the name prompt are
        // then answered.
        Platform.runLater(generate);
        answer("PHP Script Generated!", "Save");
        type("Please enter a name for PHP script", script);
        // Saving opens the script in a script editor tab, after which the file is on disk.
        waitFor(() -> mw.currentTab() instanceof AerScriptEditor);
        // php -l only parses the file. Its merged output must report no syntax errors and is used
        // as the failure message otherwise.
        Process php = new ProcessBuilder("php", "-l", local(script)).redirectErrorStream(true).start();
        String checked = new String(php.getInputStream().readAllBytes());
        assertTrue(checked.contains("No syntax errors detected"), script + ": " + checked);
        return Files.readString(Path.of(local(script)));
    }

    static String post(String script, String body) throws Exception
    {
        // The folder's name is used as a path under the web root at port 8000, so that server's
        // document root is the folder's parent.
        String url = "http://127.0.0.1:8000/" + folder.getFilename() + "/" + script;
        // The body is sent URL-encoded, as a browser sends a submitted form.
        HttpRequest r = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        return HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void theGeneratedScriptsAreSavedPassTheSyntaxCheckAndDoTheirWork() throws Exception
    {
        AerFormBuilder fb = open("people.html", "<html><body><form name=\"people\" method=\"POST\"><input type=\"text\" name=\"name\">"
                + "<input type=\"number\" name=\"age\"><input type=\"submit\"></form></body></html>");
        // only "name" takes part
        onFX(() -> {
            AerSelectElementForGenerationControl name = (AerSelectElementForGenerationControl) fb.structureView().wholeFormElement()._forgeneration.getChildren().get(0).getUserData();
            name.clicked(null);
            // an edit elsewhere makes the list again
            attr(fb.structureView().allElements().get(1)._attrs, "type").setValue();
            return null;
        });
        // This check runs after the list has been rebuilt, so the choice must survive the rebuild
        // and leave name as the only checked field.
        assertEquals(List.of("name"), onFX(() -> fb.structureView().wholeFormElement().getCheckedForGenerationFields().stream()
                .map(AerSelectElementForGenerationControl::getName).collect(Collectors.toList())));

        AerSaveToFileScriptTemplateEditor save = (AerSaveToFileScriptTemplateEditor) onFX(() -> Aer.AerApp.loadController(AerSaveToFileScriptTemplateEditor.class));
        onFX(() -> {
            // Results go to a "results" folder. The first node in each of the human-readable and
            // JSON panes is clicked, after which one post is expected to produce two result files.
            save._dir.setText("results");
            click(save._humanReadablePane.getChildren().get(0));
            click(save._jsonPane.getChildren().get(0));
            return null;
        });
        generate(fb, save, () -> save.generateClick(null), "save.php");
        // Generating also sets the form's action to the saved script.
        assertTrue(onFX(fb::allHTML).contains("action=\"save.php\""));
        post("save.php", "name=Ann&age=7");
        File[] results = new File(local("results")).listFiles();
        assertEquals(2, results.length);
        for (File f : results)
            assertTrue(FileUtils.readFileToString(f, "UTF-8").contains("Ann") && !FileUtils.readFileToString(f, "UTF-8").contains("age"), f.getName());

        AerInsertIntoDatabaseTableTemplateEditor insert = (AerInsertIntoDatabaseTableTemplateEditor) onFX(() -> {
            AerInsertIntoDatabaseTableTemplateEditor c = (AerInsertIntoDatabaseTableTemplateEditor) Aer.AerApp.loadController(AerInsertIntoDatabaseTableTemplateEditor.class);
            c.setup();
            // setup runs before the target table is picked by its tag.
            c._tablePicker.setSelectedTag("people");
            return c;
        });
        String php = generate(fb, insert, () -> insert.generateClick(null), "insert.php");
        // The insert script must read name from POST and never age.
        assertTrue(php.contains("$_POST[\"name\"]") && !php.contains("$_POST[\"age\"]"));
        // nanoTime makes the inserted name unique, so the count finds exactly this row, which is
        // then deleted.
        String who = "Zed" + System.nanoTime();
        post("insert.php", "name=" + who + "&age=33");
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/aertest", "aer", "aerpass");
                PreparedStatement find = db.prepareStatement("SELECT COUNT(*) FROM people WHERE name = ?");
                PreparedStatement delete = db.prepareStatement("DELETE FROM people WHERE name = ?"))
        {
            find.setString(1, who);
            ResultSet rs = find.executeQuery();
            rs.next();
            assertEquals(1, rs.getInt(1));
            delete.setString(1, who);
            delete.executeUpdate();
        }

        // Only the recipient and the GMail account are filled; the empty subject is accepted by
        // generateClick.
        AerGMailTemplateEditor mail = (AerGMailTemplateEditor) onFX(() -> Aer.AerApp.loadController(AerGMailTemplateEditor.class));
        onFX(() -> {
            mail._to.setText("owner@example.test");
            mail._gmailAddress.setText("sender@example.test");
            mail._gmailPassword.setText("secret");
            return null;
        });
        php = generate(fb, mail, () -> mail.generateClick(null), "email.php");
        // The script must call the mail snippet with the recipient written as a quoted PHP string.
        assertTrue(php.contains("escapers_phpmailer_send_email(") && php.contains("\"owner@example.test\""));
    }
}
