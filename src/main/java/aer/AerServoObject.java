/*
 * Reads one library object's JSON file into a raw HashMap and exposes its fields through casting
 * getters. assembleFunctionCall turns the template and parameter list into call text in which each
 * parameter value sits between two identical marker comments, the form
 * AerServoObjectLibraryHelper.setParameter later rewrites.
 */
package aer;

import com.google.gson.internal.LinkedTreeMap;

import escapers.EscapersStrings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class AerServoObject {

    private HashMap _object;
    private File _file;

    AerServoObject(File file) {

        try {

            // If reading fails the error is only logged, and both _object and _file stay null.
            _object = (HashMap) JsonHelper.getObject(FileUtils.readFileToString(file), HashMap.class);

            _file = file;

        } catch (IOException ex) {
            Logger.getLogger(AerServoObject.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public String getDesc() {
        return (String) _object.get("desc");
    }

    public String getName() {
        return (String) _object.get("name");
    }

    String getTint() {
        return (String) _object.get("tint");
    }

    /**
     * The documentation field goes into the body as raw HTML, after the given CSS in a style
     * element.
     */
    String getDocs(String styles) {
        return "<!DOCTYPE html><html><head><style>" + styles + "</style></head><body>" + _object.get("documentation") + "</body></html>";
    }

    String getTemplate() {
        return ((String) _object.get("template"));
    }

    boolean isBuiltIn() {
        return (Boolean) _object.get("builtin");
    }

    String getReturnVar() {
        return (String) _object.get("returnvar");
    }

    String getReturnValue() {
        return (String) _object.get("returnvalue");
    }

    String functionNameFromTemplate() {

        // The name is what bitBeforeChar gives for the text before "(", with the word "function"
        // removed in any letter case and surrounding whitespace trimmed.
        String beforebracket = EscapersStrings.bitBeforeChar(getTemplate(), "(");

        beforebracket = EscapersStrings.replaceStringIgnoreCase(beforebracket, "function", "");

        beforebracket = StringUtils.trim(beforebracket);

        return beforebracket;

    }

    private String buildParamComment(LinkedTreeMap jo) {
        return "/*a3r_param_" + jo.get("var") + "*/";
    }

    String assembleFunctionCall() {

        String function_call_out = "";
        
        // Without a returnvar field the assignment target defaults to $results.
        String returnvar = "$results";
        
        if (getReturnVar() != null) {
            returnvar = getReturnVar();
        }
        
        if (getReturnValue().length() > 0) {
            function_call_out += "/*a3r_return_value*/" + returnvar + " = " + "/*a3r_return_value*/";
        }

        function_call_out += functionNameFromTemplate() + "(\n";

        // Each entry is cast to a Gson LinkedTreeMap and read for its "var" and "example" keys.
        List l = (List) _object.get("parameters");

        int i = 0;
        for (Object e : l) {

            LinkedTreeMap jo = (LinkedTreeMap) e;

            function_call_out += buildParamComment(jo);
            
            function_call_out += jo.get("example");

            function_call_out += buildParamComment(jo);

            // A comma and newline follow every entry but the last.
            if (i < l.size() - 1) {
                function_call_out += ",\n";
            }

        i++;
        }

        // With no parameters the result ends "foo(\n);", since the extra newline is only added
        // after at least one parameter.
        if (l.size() == 0) {
            function_call_out += ");";
        } else {
            function_call_out += "\n);";
        }

        return function_call_out;

    }

    String objectTemplate() {
        return getTemplate();
    }

    /**
     * Only the file name is returned, not its folder.
     */
    String basedOnPath() {
        return _file.getName();
    }

}
