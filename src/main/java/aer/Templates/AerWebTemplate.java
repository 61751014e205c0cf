/*
 * Represents a web page template stored as a folder, named by its short name, under a templates
 * directory; the folder holds index.html, a thumb.png preview and any other files. The directory
 * is a fixed development folder unless OsUtils reports a packaged app, in which case OsUtils
 * supplies it. read loads index.html, image loads the thumbnail, and supportingFiles lists the
 * remaining files to copy alongside the page.
 */
package aer.Templates;

import aer.Aer;
import aer.OsUtils;
import aer.UIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;

import org.apache.commons.io.FileUtils;

public class AerWebTemplate extends AerTemplate {

    private final String _shortname;

    AerWebTemplate(String shortname) {
        _shortname = shortname;

    }
    /**
     * Returns null, after logging at SEVERE, when index.html can't be read, so callers must check
     * for it.
     */
    public String read() {
        try {
            return FileUtils.readFileToString(htmlFile());
        } catch (IOException ex) {
            Logger.getLogger(AerTemplate.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
        
    }

    public String prettyName() {
        return _shortname;
    }

    public ArrayList<File> supportingFiles() {
        ArrayList<File> files = new ArrayList<>();
        // If the folder is missing, listFiles gives null and this loop throws a
        // NullPointerException; names starting with a dot, such as hidden files, are skipped.
        for (File f : templateFolder().listFiles()) {
            if (!f.getName().equals("index.html") && !f.getName().equals("thumb.png")  && ! f.getName().startsWith(".") ){
                files.add(f);
            }
        }
        return files;

    }

    private File getTemplatesDir() {
        // Outside the packaged app, templates are read from a development folder
        if (!OsUtils.runningAsDotApp()) {
           return new File("/Users/someuser/Dropbox/Projects/AerFormTemplates/");
        }
        return new File(OsUtils.aerFormTemplatesDir());
    }

    public Image image() {
        Aer.AerApp.internalLogging().log(getFolder() + "/thumb.png");
        return UIHelper.imageForName(getFolder() + "/thumb.png");

    }

    private File templateFolder() {
        return new File(getTemplatesDir(), _shortname);
    }

    /**
     * Gives a URI string rather than a file path; only image() uses it to locate thumb.png.
     */
    private String getFolder() {
        return getTemplatesDir().toURI().toString() + "/" + _shortname;
    }

    private File htmlFile() {
        return new File(templateFolder(), "index.html");
    }

    String name() {
        return _shortname;
    }
}
