/*
 * Keeps log messages in memory, starting with the running JRE version, and joins them for display
 * with a newline after each one.
 */
package aer;

import java.util.ArrayList;

public class AerInternalLogging
{
    private ArrayList<String> _log = new ArrayList<>();
    public void log(String message)
    {
        _log.add(message);
    }

    AerInternalLogging()
    {
        _log.add("JRE VERSION : "+System.getProperty("java.version"));
    }


    String fullLog()
    {
        String fout=new String();
        for(String l : _log)
        {
            fout = fout + l;
            fout = fout + "\n";
        }
        return fout;
    }
}
