package escapers;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.IndexRange;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.commons.lang3.StringUtils;

public class EscapersClipboard {

    /**
     * Remembers the last field pasted into, and when, so a repeat paste can be ignored.
     */
    private static TextField _lastpaste = null;
    private static long _pasteTime = System.currentTimeMillis();

    public static void copy(String s) {
        Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(s);
        clipboard.setContent(content);
    }

    /**
     * Copies the selection, then rebuilds the text without it.
     */
    public static void cut(TextField textField) {
        String s = textField.getSelectedText();
        copy(s);
        IndexRange r = textField.getSelection();
        String fullstring = textField.getText();
        String start = fullstring.substring(0, r.getStart());
        String end = StringUtils.substring(fullstring, r.getEnd());
        textField.setText(start + end);
    }

    public static void paste(final TextField textField) {
        // A second paste into the same field within half a second is ignored
        if (_lastpaste == textField && System.currentTimeMillis() < _pasteTime + 500) {
            // Refreshing the time means repeated presses stay ignored until half a second passes
            // with none.
            _pasteTime = System.currentTimeMillis();
            _lastpaste = textField;
            EscapersLogging.log("Double up!!!!");
            return;
        } else {
            EscapersLogging.log("No double up");
        }
        Clipboard clipboard = Clipboard.getSystemClipboard();
        final String content = clipboard.getString();
        // No text on the clipboard (empty, or an image) leaves the field as it is.
        if (content == null) {
            return;
        }
        IndexRange r = textField.getSelection();
        String fullstring = textField.getText();
        String start = fullstring.substring(0, r.getStart());
        String end = StringUtils.substring(fullstring, r.getEnd());
        // Replaces the selection. With an empty selection, start equals end, so the content is
        // inserted at that position.
        textField.setText(start + content + end);
        _lastpaste = textField;
        _pasteTime = System.currentTimeMillis();
    }

    /**
     * Copies only the selected text, not the whole field.
     */
    public static void copy(TextField tf) {
        String s = tf.getSelectedText();
        copy(s);
    }

    public static String clipboardContents() {
        return Clipboard.getSystemClipboard().getString();
    }
    
    /**
     * Types the clipboard text one character at a time as KEY_TYPED events, so the focused
     * control gets key events rather than a paste. Nothing is typed when the clipboard has no
     * text.
     */
    public static void simulateUserPaste(Scene scene){
          String s = EscapersClipboard.clipboardContents();
          if (s!=null){
              for( int i =0; i<s.length();i++){
                  String ch = s.substring(i, i+1);
                  Event.fireEvent(scene.getFocusOwner(), new KeyEvent(KeyEvent.KEY_TYPED, ch, "", KeyCode.UNDEFINED, false, false, false, false));
              }
          }
            
    }
}
