/*
 * Reports whether Shift was held for a key or mouse event; any other kind of input event counts as
 * not shifted.
 */
package aer;

import javafx.scene.input.InputEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class EscapersKeyboard {
    
    public static boolean isShiftPressed(InputEvent event) {
      if (event instanceof KeyEvent) {
          return((KeyEvent)event).isShiftDown();
      }
      else if (event instanceof MouseEvent) {
          return((MouseEvent)event).isShiftDown();
      }
      return(false);
    }
    
}
