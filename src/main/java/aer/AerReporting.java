/*
 * Shows errors to the user as dialogs and keeps an observable list of activity reports. Dialogs
 * and new reports are handed to the JavaFX application thread with Platform.runLater, so
 * background threads can report without touching the UI directly.
 */
package aer;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpException;

import java.sql.SQLException;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.lang3.StringUtils;

/**
 * A class to keep track of warnings and errors and to show them to the
 * user.
 */
public class AerReporting {
  public static int ERROR = 1;
  public static int WARNING = 2;
  public static int INFORMATIONAL = 3;
    
  public static int FILEACTIVITY = 1;
  public static int DATABASEACTIVITY = 2;
  public static int MULTIPLEDATABASEACTIVITY = 3;
  public static int FOLDERACTIVITY = 4;
  public static int IMPORTACTIVITY = 5;
  public static int SERVERACTIVITY = 6;
  public static int SECURITYACTIVITY = 7;
  public static int DATABASETABLEACTIVITY = 8;
  
  ObservableList<AerReport> _reports = FXCollections.observableList(new ArrayList<AerReport>());
    
    public ObservableList<AerReport> reports() {
        return _reports;
    }

    /**
     * The type argument is not used. The only effect is a dialog, shown later on the JavaFX thread
     * and only when showdialog is true, and nothing is added to the activity list.
     */
    public synchronized void report(int type, String message, String detail, boolean showdialog) {
        if (showdialog) {
            Platform.runLater(
                    () -> {
                        AerDialogs.showSimpleInfoDialog(message, detail);
                    });
        }
    }
    
    public synchronized void reportActivity(int type, int category, String title, String message) {
        Platform.runLater(
                    () -> {
                        // The report is built inside the runLater task, so its timestamp is when
                        // the task runs, not when reportActivity was called.
                        AerReport r = new AerReport(type,category,title,message);
                        _reports.add(r);
                    });
        
    }
    
    void reportSQLUpdatingError(SQLException ex) {
        report(ERROR,"Problem with updating the database",ex.getMessage(),true);
    }

    void reportSFTPListException(Exception ex) {
        // The exception text is not shown; the user gets a fixed hint about the settings instead.
        report(ERROR,"Problem listing files.","There was a problem listing the SFTP server, are you sure your settings are correct?",true);
    }

    void reportSFTPConnectException(JSchException ex) {
         report(ERROR,"Problem Connecting to SFTP server",prettyMessage(ex),true);
    }

    private String prettyMessage(JSchException ex) {
      // Example: "java.net.UnknownHostException: myhost" becomes "Unknown Host : : myhost", and
      // dropping the first ": " leaves "Unknown Host : myhost". A ConnectException message keeps
      // only the text after its first colon.
      String mess = ex.getMessage();
      mess = StringUtils.replace(mess,"java.net.ConnectException","");
      mess = StringUtils.replace(mess,"java.net.UnknownHostException","Unknown Host : ");
      mess = StringUtils.replaceOnce(mess,": ","");

      return mess;
    }
    
    void reportSQLConnectingError(SQLException ex) {
        report(ERROR,"Problem connecting to the database",ex.getMessage(),true);
    }

    void clearActivityReports() {
        _reports.clear();
    }

    void reportPermissionsException(SftpException ex) {
        report(ERROR,"Problem changing permissions",ex.getMessage(),true);
    }
}
