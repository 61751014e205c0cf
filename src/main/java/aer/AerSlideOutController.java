/*
 * Base controller for panels that slide out in the main window. It handles bringing a panel to the
 * front on click, fixing its width, a progress overlay that blocks input while shown, a shadow
 * strip that fades to show a raised or sunk panel, and a clip that matches the panel's current
 * size.
 */
package aer;

import escapers.EscapersLogging;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Rectangle;

class AerSlideOutController extends AerController {
  
  @FXML ProgressIndicator _progress;
  @FXML AnchorPane _progressPane;
  @FXML Rectangle _shad;

  @FXML
  void bringToFront(MouseEvent e) {
    
    // Passing null skips the debug logging but still raises the panel.
    if (e!= null) {
      EscapersLogging.log("BRING TO FRONT: "+this.getClass().toString());
      EscapersLogging.log("TRANSLATE X: "+rootView().translateXProperty());
      EscapersLogging.log("TRANSLATE Y: "+rootView().translateYProperty());
    }
    
    mainWindow().bringSlideOutToFront (this);
  }
  
  void setWidth(double w) {
    rootView().setPrefWidth (w);
    rootView().setMaxWidth (w);
    rootView().setMinWidth (w);
  }
  
  void hideProgress() {
    
    _progress.setProgress (50);
    _progress.setVisible (false);
    _progressPane.setMouseTransparent (true);
    _progressPane.setVisible (false);
  }
  
  void showProgress() {
    
    // A negative progress value makes the indicator spin without a set amount, and the overlay
    // pane catches mouse input while it is visible.
    _progress.setProgress (-1);
    _progress.setVisible (true);
    _progressPane.setMouseTransparent (false);
    _progressPane.setVisible (true);
  }
  
  /**
   * Starts with progress hidden and the panel raised, with a 6 px shadow strip.
   */
  void setupSlideOut() {
    
    hideProgress();
    
    raise();
    _shad.setWidth (6);
  }
  
  /**
   * Raised means no shadow, and sunk means 0.3 opacity; both fades take 600 ms.
   */
  void raise() { 
    EscapersAnimation.opacityTo (_shad, 0.0, 600);
  }
  
  void sink() { 
    EscapersAnimation.opacityTo (_shad, 0.3, 600);
  }
  
  /**
   * Uses the size at the time of the call, so the clip does not follow later resizes unless this
   * runs again. The initial 200×200 is always overwritten.
   */
  void updateClip () {
    
    double w = rootView().getWidth();
    Rectangle clip = new Rectangle (200,200);
    clip.setWidth (w);
    double h = rootView().getHeight();
    clip.setHeight (h);
    
    rootView().setClip (clip);
  }
}
