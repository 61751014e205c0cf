/*
 * Loads classpath resources: an image resolved relative to the Aer class, or a whole text resource
 * read with the platform's default charset.
 */
package aer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.image.Image;

import org.apache.commons.io.IOUtils;

public class EscapersJavaHelper {
    
    public static Image loadImageFromJar(String name) {
        return new Image(Aer.class.getResourceAsStream(name));
    }
    
    public static String readResource(String name, Class type)  {
        try {
            InputStream stream = type.getResourceAsStream(name);
            return(IOUtils.toString(stream,Charset.defaultCharset()));        
        } catch (IOException ex) {
            // A read failure is logged under the given class's name, and null is returned instead
            // of an exception.
            Logger.getLogger(type.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    
}
