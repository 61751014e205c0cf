/*
 * Wraps Gson for pretty-printed JSON: general objects are written with a custom adapter for
 * AbstractElement, context menus with plain Gson, and strings can be parsed back or checked for
 * valid syntax.
 */
package aer;

import aer.ContextMenu.GTContextMenu;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonHelper {
   
   /**
    * Registers AbstractElementAdapter so values typed as AbstractElement are written through it; a
    * new Gson is built on every call.
    */
   static public String getJSON(Object o) {
       GsonBuilder gsonBuilder = new GsonBuilder();
       gsonBuilder.registerTypeAdapter(AbstractElement.class, new AbstractElementAdapter());
       gsonBuilder.setPrettyPrinting();
       Gson gson = gsonBuilder.create();
       return gson.toJson(o);
   }
   
   static public String getJson(GTContextMenu o) {
       Gson gson = new GsonBuilder().setPrettyPrinting().create();       
       return gson.toJson(o);
    }

      /**
       * The Class parameter is raw, so callers must cast the returned Object to the type they
       * asked for.
       */
      static Object getObject(String s,Class c) {
       Gson gson = new GsonBuilder().setPrettyPrinting().create();      
       return gson.fromJson(s, c);
   }

    /**
     * Only JsonSyntaxException maps to false; any other exception thrown while parsing propagates
     * to the caller.
     */
    static boolean isValidJSON(String s) {
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.fromJson(s, Object.class);
            return true;
        
        } catch(JsonSyntaxException ex) { 
            return false;
        }
    }

}
