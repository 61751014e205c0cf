/*
 * Native dialogs, windows and menus on macOS, loaded from a JNI library at class initialization,
 * with JavaFX fallbacks on other systems. The static block loads the library only on a Mac where
 * the file exists. The wrappers branch on OsUtils, so Windows and other systems do not reach the
 * native dialog methods. Numeric results share one code space across the OK/YES/NO/CANCEL and
 * BUTTON constants.
 */
package aer;

import aer.ContextMenu.GTContextMenuItem;

import escapers.EscapersFileSystem;
import escapers.EscapersLogging;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;

/**
 * Control dialog windows in the app.
 */
public class AerDialogs {
    /**
     * Result codes overlap: OK and YES equal BUTTON1, NO equals BUTTON2 and CANCEL equals BUTTON3,
     * so a Yes/No/Cancel answer can be compared against either set.
     */
    static int OK = 1;
    static int YES = 1;
    static int NO = 2;
    static int CANCEL = 3;
    
    static int BUTTON1 = 1;
    static int BUTTON2 = 2;
    static int BUTTON3 = 3;
    
    static {
        String libpath = OsUtils.pathToLib("libgmandialogs.jnilib");
        
        EscapersLogging.log("LOADING: " + libpath);
        
        if (!EscapersFileSystem.fileExists(libpath))
            EscapersLogging.log("DOES NOT EXIST: '" + libpath + "'");
        else
            EscapersLogging.log("EXISTS, WILL LOAD '" + libpath + "'");
                
        // Off a Mac, or when the file is missing, nothing is loaded and the class still
        // initializes; any native method called then throws UnsatisfiedLinkError, which is why the
        // wrappers check the OS or jniAvailable first.
        if (OsUtils.isMac()) {
            if (EscapersFileSystem.fileExists(libpath)) {
                EscapersLogging.log("LOADING JNI : " + libpath);
                System.load(libpath);
                EscapersLogging.log("LOADING JNI COMPLETED : " + libpath);
            }
        } 
        else {
            EscapersLogging.log("NOT LOADING: " + libpath);
            EscapersLogging.log("CRITICAL ERROR");
        }
    } 
    
    
    private native static int modifyWindows();
    native static int enterFullScreen();
    native static int closeSheetifiedWindow();
    private native static int sheetifyWindow();
    native static int initProgressDialog();
    public native static int updateProgressDialog(String text, String subtext, double progress);
    native static int closeProgressDialog();
    native static int setAsAppStore();
    native static int removeRegisterMenuItem();
    private native static int runCommandAsNSTask(String command);
    native static int relaunchThyself();
    native static int showTextEntrySheetDialog(String title, String message, String button1, String button2, String identity);
    native static int showMacColorPopover(double x, double y);
    native static byte[] renderMacButton(double x, double y, String title);
    
    native static int modifyMenuBar();
    
    native static int showMacContextMenuWithJSON(double x, double y, String json);
    
    native static int showMacContextMenu(double x, double y, String[] menuItems);
    
    native static int showMacDialog(String title, String message, String button1, String button2);
    private native static int show3ButtonMacDialog(String title, String message, String button1, String button2, String button3);
    
    native static String showMacTextEntryDialog(String title, String message, String button1, String button2, String initialValue);
    
    native static int showSideRect();
    native static int hideSideRect();

    native static String getMiscMacInfo(String inputvalue);
    
    /**
     * Cancel is the second button here, so choosing it returns BUTTON2 (2), not the CANCEL
     * constant (3).
     */
    static int showOKCancelDialog(String title, String message) {
        return show3ButtonDialog(title, message, "OK", "Cancel", null);
    }
    
    /**
     * The Runnable is wrapped in a context menu item with an empty title, and that item's identity
     * string is what is passed to the native sheet.
     */
    static int showTextEntrySheet(String title, String message, String button1, String button2, Runnable r) {
        GTContextMenuItem mi = new GTContextMenuItem("",r);
        EscapersLogging.log("RUNNABLE: " + r);
        EscapersLogging.log("IDENTITY: " + mi.identity());
        return showTextEntrySheetDialog(title, message, button1, button2, mi.identity());
    }
    
    private static int showDialog(String title, String message, String button1, String button2) {
        // Windows shows nothing and answers OK; a system that is neither Windows nor Mac gets -1.
        if (OsUtils.isWindows()) {
            return OK;
        }
        else if (OsUtils.isMac()) {
            int res = showMacDialog(title, message, button1, button2);
            EscapersLogging.log("MAC DIALOG RETURNING: " + res);
            return res;
        }
        return -1;
    }
    
    public static void showMacPopupMenu(double x, double y, String content) {
        showMacContextMenuWithJSON(x, y, content);
    }
    
    static String showTextEntryDialog(String title, String message, String initialValues) {
        // The JavaFX path shows only the title, as header text; message and initialValues are not
        // passed to it, and the result is null when the dialog is cancelled.
        if (OsUtils.isWindows()) {
            TextInputDialog d = new TextInputDialog();    
            d.setTitle("Aer");
            d.setHeaderText(title);
            d.showAndWait();
            
            return d.getResult();
        }
        else if (OsUtils.isMac()) {
            
            String res = showMacTextEntryDialog(title, message, "OK", "Cancel", initialValues);
            
            return res;
        }
        // Neither Windows nor Mac: no dialog, null result.
        return null;
    }
    
    /**
     * Checks only that the library file exists, not the OS or whether System.load succeeded.
     */
    static boolean jniAvailable() {
        String libpath = OsUtils.pathToLib("libgmandialogs.jnilib"); 
        if (EscapersFileSystem.fileExists(libpath)) 
            return true;
        return false;
    }
    
    static void modifyWindowsForMac() {
        if (jniAvailable())
            modifyWindows();
    }
    
    static int showSimpleInfoDialog(String title, String message) {
        return show3ButtonDialog(title, message, "OK", null, null);
    }
    
    static int show3ButtonDialog(String title, String message, String b1, String b2, String b3) {
        if (OsUtils.isMac()) {
            int res = show3ButtonMacDialog(title, message, b1, b2, b3);
            EscapersLogging.log("3button MAC DIALOG RETURNING: " + res);
            return res;
        }
        else {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Aer");
            alert.setHeaderText(title);
            alert.setContentText(message);
            alert.getButtonTypes().clear();
            // A button is added only when its label is non-null, b3 first and b1 last; the answer
            // is matched by identity against these exact instances to give BUTTON1 to BUTTON3, or
            // -1 when none matches.
            ButtonType[] buttons = new ButtonType[]{new ButtonType(b1),new ButtonType(b2),new ButtonType(b3)};
            if (b3 != null)
                alert.getButtonTypes().add(buttons[2]);
            if (b2 != null) 
                alert.getButtonTypes().add(buttons[1]);
            alert.getButtonTypes().add(buttons[0]);

            Optional<ButtonType> res = alert.showAndWait();
            int r = -1;

            if ( res.get() == buttons[0] )
                r = BUTTON1;
            else if ( res.get() == buttons[1] ) 
                r = BUTTON2;
            else if ( res.get() == buttons[2]) 
                r = BUTTON3;
            System.out.println("RETURNING: " + r);
            return r;

        }
        
    }

    /**
     * Yes, No and Cancel come back as 1, 2 and 3, the same values as YES, NO and CANCEL.
     */
    static int showYesNoCancelDialog(String title, String message) {
        int res = show3ButtonDialog(title, message, "Yes", "No", "Cancel");
        EscapersLogging.log("3button MAC DIALOG RETURNING: " + res);
        return res;
    }
    
    
    /**
     * The command is logged in full before it is handed to the native task runner.
     */
    static void runACommandAsNSTask(String command) {
        EscapersLogging.log(command);
        
        runCommandAsNSTask(command);
    }
    
    static void sheetifyStage() {
        sheetifyWindow();
    }
}
