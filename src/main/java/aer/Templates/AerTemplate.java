/*
 * Holds the placeholder marker strings that both code and web templates inherit; each marker is a
 * word wrapped in underscores, to be found and replaced in template text.
 */
package aer.Templates;

public class AerTemplate {
       public static String SUBMIT_TO_SCRIPT = "_SUBMIT_TO_SCRIPT_";
    public static String FORM_CONTENT = "_FORM_CONTENT_";
    public static String FORM_NAME = "_FORM_NAME_";
    public static String FORM_ID = "_FORM_ID_";
    public static String TABLE_NAME = "_TABLE_NAME_";
    public static String CREDENTIALS_INCLUDE ="_CREDENTIALS_INCLUDE_";
    
    
}
