/*
 * Builds the text blocks the library inserts into a script and fills parameter values into them.
 * Each builder wraps its content between two identical enclosing marker lines that carry a kind
 * tag (usercode, functioncall or functiondef) and a 10-character random suffix, and puts Title,
 * Description and Tint header comments inside, plus Object for library objects. populateParameters
 * then rewrites values inside a function call, finding each parameter's pair of markers through
 * setParameter.
 */
package aer;

import escapers.EscapersStrings;

public class AerServoObjectLibraryHelper {
    
   public static String createUserCodeItemFromText(String towrap, String title, String desc) {
        
        // The random suffix gives each inserted block its own enclosing marker, so two insertions
        // of the same object still get distinct delimiters.
        String uni = EscapersStrings.randomString(10);
        
        String structure_function_enclose = "\r\n" + "/*a3r_usercode_" + uni + "*/" + "\r\n";

        String structure_item = "";

        structure_item += structure_function_enclose;

        structure_item += "/*Title: "+ title + "*/"  + "\r\n";
        structure_item += "/*Description: " + desc+ "*/" + "\r\n";
        // User code always gets the fixed tint #11aa33, and its body sits between two //code
        // lines.
        structure_item += "/*Tint: #11aa33*/" + "\r\n";
        structure_item += "//code\n";
        
        structure_item += towrap;
        
        structure_item += "\n//code\n";
        
        structure_item += structure_function_enclose + "\r\n";

        return structure_item;
        
   }
   
    public static String createStructureItemFunctionCallFromTemplate(AerServoObject slo) {
        
        String uni = EscapersStrings.randomString(10);
        
        String structure_function_enclose = "\r\n" + "/*a3r_functioncall_" + uni + "*/" + "\r\n";

        String structure_item = "";

        structure_item += structure_function_enclose;

        structure_item += "/*Title: "+ slo.getName() + "*/"  + "\r\n";
        structure_item += "/*Object: "+ slo.basedOnPath() + "*/" + "\r\n";
        structure_item += "/*Description: " + slo.getDesc() + "*/" + "\r\n";
        structure_item += "/*Tint: " + slo.getTint() + "*/" + "\r\n";

        // The call text comes from AerServoObject.assembleFunctionCall, which already places the
        // parameter markers that setParameter looks for.
        structure_item += slo.assembleFunctionCall();
        
        structure_item += structure_function_enclose + "\r\n";

        return structure_item;
        
    }
    
    public static String createStructureItemFromTemplate(AerServoObject slo) {
        
        String uni = EscapersStrings.randomString(10);
        
        String structure_function_enclose = "\r\n" + "/*a3r_functiondef_" + uni + "*/" + "\r\n";

        String structure_item = "";

        structure_item += structure_function_enclose;

        structure_item += "/*Title: "+ slo.getName() + "*/"  + "\r\n";
        structure_item += "/*Object: "+ slo.basedOnPath() + "*/" + "\r\n";
        structure_item += "/*Description: " + slo.getDesc() + "*/" + "\r\n";
        structure_item += "/*Tint: " + slo.getTint() + "*/" + "\r\n";

        // The definition uses the object's template unchanged.
        structure_item += slo.objectTemplate();
        
        structure_item += structure_function_enclose + "\r\n";

        return structure_item;
        
    }
    
    static String setParameter(String name, String val, String allcode) {
        
        int startpos = 0;
         
        String matcher = "/*a3r_param_" + name + "*/";
        
        // Only the first occurrence of the marker is used; the value is whatever lies between it
        // and the next copy.
        startpos = allcode.indexOf(matcher, startpos);
        
        // A parameter the code does not have leaves the code unchanged.
        if (startpos == -1) {
            return allcode;
        }
        
        startpos += matcher.length();
        
        int endpos = allcode.indexOf(matcher, startpos);
        
        return allcode.substring(0, startpos) + val + allcode.substring(endpos, allcode.length());
           
    }
    
    public static String populateParameters(String functioncall, AerPlaceholders placeholders) {
        
        for (String key : placeholders.keySet()) {

            String val = placeholders.get(key);
            
            // Values that do not start with "$" are wrapped in double quotes, so abc becomes "abc"
            // while $v stays a variable reference.
            if (val.startsWith("$") == false) {
                val = "\"" + val + "\"";
            }
            
            functioncall = AerServoObjectLibraryHelper.setParameter(key, val, functioncall);
            
        }
        
        return functioncall;
        
    }
    
}
