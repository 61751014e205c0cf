/*
 * Decides whether the app may be used. App-store builds always may; others may while a trial begun
 * on first use is younger than DAYSALLOWEDINTRIAL whole days, or once the stored registration key
 * matches one in a generated list. The trial start and the key live in the app preferences under
 * TRIALSTARTED and REGO, and the date is written and read back in the same MM/dd/yyyy HH:mm:ss
 * format. startTrialIfRequired must have stored a start date before daysLeftInTrial gives a
 * meaningful count.
 */
package aer;

import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EscapersRegistration {
    
     
    public static int DAYSALLOWEDINTRIAL = 30;

    
    public boolean isRegistered() {
        if (Aer.AerApp.isAppStore()) return(true);
        String regokey = Aer.AerApp.prefs().getPref(AerPrefs.REGO);
        
        if (regokey != null) {
            
            return(isKeyValid(regokey));
        }
        else {
            return(false);
        }
    }
    
    public long daysBetweenDates(Date d1, Date d2) {
        long diff = Math.abs(d1.getTime() - d2.getTime());
        // Whole days come from truncating the millisecond gap, e.g. 47 hours apart gives 1; the
        // absolute value makes argument order irrelevant.
        long diffDays = diff / (24 * 60 * 60 * 1000);
        return((long)diffDays);
        
    }
    
    public int daysLeftInTrial() {
        try {
            String datetrialstarted = Aer.AerApp.prefs().getPref(AerPrefs.TRIALSTARTED);
            
            DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date trialstarted = df.parse(datetrialstarted);
            Date today = new Date();
            // E.g. a trial started 12 days and some hours ago leaves 30 - 12 = 18; a future start
            // date counts the same as a past one because the gap is absolute.
            return((int)(DAYSALLOWEDINTRIAL - daysBetweenDates(today, trialstarted)));
        } catch (ParseException ex) {
            Logger.getLogger(EscapersRegistration.class.getName()).log(Level.SEVERE, null, ex);
        }
        // An unparsable stored date yields -1, which trialExpired treats as expired.
        return(-1);
    }
    
    public boolean startTrialIfRequired() {
        if (Aer.AerApp.isAppStore()) return(false);
        Date d = new Date();
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        String ds = df.format(d);

        
        // The start date is written only once, so later calls never reset the trial; the return
        // says whether this call began it.
        if (Aer.AerApp.prefs().getPref(AerPrefs.TRIALSTARTED) == null) {
            Aer.AerApp.prefs().setPref(AerPrefs.TRIALSTARTED, ds);
            return(true);
        }
        return(false);
    }
    
    public boolean isKeyValid(String key) {
        return(allValidKeys().contains(key));
    }
    
    public void outputKeys() {
        FileWriter writer = null;
        try {
            ArrayList<String> keys = allValidKeys();
            writer = new FileWriter("/Users/user/Desktop/aerkeysv1.txt");
            for (String str: keys) {
              writer.write(str+"\n");
            }
        } catch (IOException ex) {
            Logger.getLogger(EscapersRegistration.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(EscapersRegistration.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public ArrayList<String> allValidKeys() {
        ArrayList<String> strings = new ArrayList<>();
        // Keys come from indices 2 through 9999, 9998 in all, and the list is rebuilt on every
        // validity check.
        for (int i=2;i<10000;i++) {
            
            strings.add(fashionAKey(i));
        }
        
        return(strings);
    }
    
    private String fashionAKey(int i) {
        return("ESCAER1-"+(i*1024)+"-"+(264929-i)+"-"+(i+354214)+(i*444));
    }
    
    void register(String regkey) {
        Aer.AerApp.prefs().setPref(AerPrefs.REGO, regkey);
    }

    boolean trialExpired() {
        return(daysLeftInTrial() <= 0);
    }
    
    boolean permittedToUse() {
        if (Aer.AerApp.isAppStore()) return(true);
        // The trial is checked before the key, so the key list is built only once the trial has
        // run out.
        if (!trialExpired()) return(true);
        if (isRegistered()) return(true);
        return(false);
    }
    
    
}
