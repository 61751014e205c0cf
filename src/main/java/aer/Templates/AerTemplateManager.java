/*
 * Keeps fixed catalogues of code templates (PHP handlers and HTML pages) and of named web
 * templates, and builds filled PHP from them. Each catalogue call creates new template objects, so
 * no instances are shared between calls. codeTemplateForName searches the code catalogue by exact
 * name, and generatedPHPForEmailForm uses it to load emailhandler.php before splicing generated
 * code into it.
 */
package aer.Templates;

import aer.Aer;
import aer.AerPlaceholders;
import aer.AerServoObject;
import aer.AerServoObjectLibraryHelper;

import escapers.EscapersStrings;

import java.util.ArrayList;

public class AerTemplateManager {

    /**
     * The order here is the order callers see; codeTemplateForName returns the first match, so a
     * second entry with the same name would never be found.
     */
    public static ArrayList<AerCodeTemplate> allCodeTemplates() {
        ArrayList<AerCodeTemplate> a = new ArrayList<>();
        a.add(new AerCodeTemplate("posthandler.php"));
        a.add(new AerCodeTemplate("emailhandler.php"));
        a.add(new AerCodeTemplate("simple.html"));
        a.add(new AerCodeTemplate("bootstrap.html"));
        a.add(new AerCodeTemplate("formonly.html"));
        a.add(new AerCodeTemplate("requestinfo_bootstrap.html"));
        a.add(new AerCodeTemplate("headers.html"));
        return a;
    }
    public static String generatedPHPForFileForm(AerPlaceholders placeholders) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * Fills emailhandler.php by putting the servo object's definition, then a call populated from
     * placeholders, in place of every _AERDEFS_ marker.
     */
    public static String generatedPHPForEmailForm(AerPlaceholders placeholders) {
        // If emailhandler.php is not in allCodeTemplates, this is null and template.read() below
        // throws a NullPointerException.
        AerCodeTemplate template = AerTemplateManager.codeTemplateForName("emailhandler.php");
        AerServoObject o = Aer.AerApp.servoObjectsLibrary().objectForName("escapers_phpmailer_send_email.json");
        
        String servophp ="";
        servophp += AerServoObjectLibraryHelper.createStructureItemFromTemplate(o);
        // Blank lines separate the servo object's definition from the call in the generated PHP.
        servophp+="\n\n\n\n";
        String functioncall = AerServoObjectLibraryHelper.createStructureItemFunctionCallFromTemplate(o);
        functioncall = AerServoObjectLibraryHelper.populateParameters(functioncall, placeholders);
        servophp+=functioncall;
        return EscapersStrings.replaceString(template.read(),"_AERDEFS_", servophp);

    }

    public static ArrayList<AerWebTemplate> allHTMLTemplates() {
        ArrayList<AerWebTemplate> a = new ArrayList<>();
        a.add(new AerWebTemplate("Vacation"));
        a.add(new AerWebTemplate("Steakhouse"));
        a.add(new AerWebTemplate("Hotel"));
        a.add(new AerWebTemplate("Impact"));
        a.add(new AerWebTemplate("Sea Breeze"));
        a.add(new AerWebTemplate("Clean"));
        a.add(new AerWebTemplate("Simple MUI"));
        a.add(new AerWebTemplate("More MUI"));
        return a;
    }

    /**
     * Linear search over a freshly built catalogue; names compare with equals, so case matters,
     * and null comes back when nothing matches.
     */
    public static AerCodeTemplate codeTemplateForName(String name) {
        for (AerCodeTemplate t : allCodeTemplates()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

}
