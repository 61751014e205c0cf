/*
 * Checks PHP syntax by writing the code to a temporary file and running the local php command with
 * -l on it. The command's standard output is collected, with display_errors sent to stdout. Before
 * returning, the temporary path in the output is swapped back to the caller's filename.
 */
package aer;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class AerPHP {
    
    public static String syntaxCheck(String filename, String phpcode) {
        
        try {

            String tmpdir = EscapersFileSystem.tmpDir();
            // The temporary copy is named after the tail of the given path, and that full
            // temporary path is what php prints in its messages.
            String localfilename = tmpdir+"/"+EscapersFileSystem.prettyTailForPath(filename);
            
            FileUtils.writeStringToFile( new File(localfilename), phpcode);
            
            StringBuilder sb = new StringBuilder();

            EscapersLogging.log(tmpdir);

            try{
                Runtime r = Runtime.getRuntime();
                // display_errors=stdout: php.ini may send the parse error to standard error only.
                Process p = r.exec(new String[] { "php", "-d", "display_errors=stdout", "-l", localfilename });
                // Waits for php to exit and then reads all of its standard output, one line at a
                // time, each ending in a newline.
                p.waitFor();
                BufferedReader b = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = "";
                while ((line = b.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                }

                b.close();
            }
            catch(IOException ex){
                // If running php or reading its output fails, the error is logged and whatever
                // output was gathered, possibly empty, is still returned.
                Logger.getLogger(AerPHP.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch(InterruptedException ex){
                Logger.getLogger(AerPHP.class.getName()).log(Level.SEVERE, null, ex);
            }
            
            String s = sb.toString();
            // For example, a message naming the temporary file is rewritten to name the original
            // filename instead.
            s = s.replace(localfilename, filename);
            return s;
            
        } 
        catch (IOException ex) {
            // Only a failure to write the temporary file makes the method return null.
            Logger.getLogger(AerPHP.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }
}
