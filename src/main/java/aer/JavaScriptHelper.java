/*
 * Turns a Java boolean into the JavaScript literal true or false.
 */
package aer;

public class JavaScriptHelper {
    
    static String stringForBool(boolean b) {
        if(b) return "true";
        else return "false";
    }
    
}
