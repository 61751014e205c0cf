/*
 * Writes each log line to standard output and to java.util.logging at INFO. When a marker file
 * named SHOULDLOGAER exists in the user's home directory, it also writes to AERLOG.txt there. The
 * writer is opened once when the class loads, truncating any earlier log, and log() re-checks the
 * marker on every call. log is synchronized so that lines from different threads don't interleave
 * in the file.
 */
package escapers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EscapersLogging {
    public static FileWriter _fileWriter;
    static {
        if(shouldLog()){
            try {
                _fileWriter = new FileWriter(new File(logFile()));
            } catch (IOException ex) {
                Logger.getLogger(EscapersLogging.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static String shouldLogFile() {
        return homeDir() + "SHOULDLOGAER";
    }
    
    public static String logFile() {
        return homeDir() + "AERLOG.txt";
    }
     
    public static String homeDir(){
        return System.getProperty("user.home") + File.separator;
    }

   
    public static synchronized void log(String s) {
        try {
            if (shouldLog()){
                _fileWriter.append(s +"\n");
                // Flushing after each line keeps the file current even if the writer is never
                // closed.
                _fileWriter.flush();
            }
            System.out.println(s);
            Logger.getLogger(EscapersLogging.class.getName()).log(Level.INFO , s);
          
        } catch (IOException ex) {
            Logger.getLogger(EscapersLogging.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private static boolean shouldLog() {
        return EscapersFileSystem.fileExists(shouldLogFile());
    }
    
}
