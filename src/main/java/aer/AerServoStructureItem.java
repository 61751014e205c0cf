/*
 * Controller for one card in the structure view, standing for a single function definition,
 * function call or user-code block in the editor's script. setup() parses that block out of the
 * full script text and fills the title, description, tint, parameter controls and shape. Edits
 * made on the card are written back by rewriting the whole editor text through the template
 * parser, one field at a time. Double-clicks toggle a collapsed state that the owning view
 * remembers by function ID, and every height change goes back to the view, which sizes the cards
 * by hand.
 */
package aer;

import escapers.EscapersLogging;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineJoin;

public class AerServoStructureItem extends AerController implements Initializable {

  @FXML Rectangle _rect;
  @FXML Polygon _poly;
  @FXML Polygon _funcDefPoly;
  @FXML VBox _stack;
  @FXML VBox _collapsedStack;
  @FXML FlowPane _params;
  @FXML Label _name;
  @FXML Label _desc;
  @FXML Label _collapseLabel;
  @FXML AnchorPane _outer;
  @FXML HBox _callbuttons;
  @FXML HBox _buttons;
  @FXML Button _saveButton;
  
  private AerServoStructureView _structureView;
  /**
   * Identifier string from the parser; its substrings decide the card kind and it keys both the
   * collapse memory and every write-back.
   */
  private String _functionID;
  /**
   * Full script text captured when the card was built; only setup() reads it, and later edits read
   * the editor's live text instead.
   */
  private String _allcode;
  /**
   * This block's own text, or null when the parser found none.
   */
  private String _code;
  private String _colorString;

  public void initialize(URL url, ResourceBundle rb) {
    
    // The card background is always 40 px taller than the content stack; for example, a 100 px
    // stack gives a 140 px rectangle.
    _rect.heightProperty().bind (_stack.heightProperty().add(40));
    
    // The zigzag outline uses the rectangle's height, so it is redrawn whenever the content grows
    // or shrinks.
    _rect.heightProperty().addListener ((observable, oldValue, newValue) -> {
      updatePoly();
    });
    
    // The collapsed view shows the same title with no separate update.
    _collapseLabel.textProperty().bind (_name.textProperty()); 
    _funcDefPoly.setVisible (false);
    
  }
  
  String getFunctionID() { return _functionID; }
  
  void setStructureView(AerServoStructureView structureView) { _structureView = structureView; }
  
  void setFunction(String function) {
    
    _functionID = function;
  }

  @FXML
  void deleteClicked(MouseEvent e) {
    // The card's own click handler would jump to the snippet being deleted.
    e.consume();
    // Option/Alt-click deletes at once; otherwise only the first dialog button deletes.
    if (e.isAltDown()) {
      delete();
    } else {
      int res = AerDialogs.show3ButtonDialog (
        "Are you sure you want to delete this object?",
        "Hint: Hold the Option key to skip this confirmation.",
        "Delete", 
        "Cancel", 
        null); 
      if (res == AerDialogs.BUTTON1) {
        delete();
      }
    }
  }
  
  @FXML
  void clicked(MouseEvent e) {
    
    System.out.println ("Clicked "+getFunctionID());
    
    // Only double-clicks toggle collapse; a single click only moves the editor to this object.
    if (e.getClickCount()==2) {
      
      if (isCollapsed()) {
        
        unCollapse();
        
      } else {
        
        collapse();
      }
      
      // Heights change only after layout catches up with the newly shown or hidden children.
      // Sizing is therefore repeated now, after the next pulse and again after 200 ms, so the last
      // pass reads the settled rectangle height.
      _structureView.sortOutSizes();
      
      Platform.runLater (() -> {
        _structureView.sortOutSizes();
      });
      
      UIHelper.runInMilliSecondsInUI (200, () -> {
        _structureView.sortOutSizes();
      });
    }
    
    _structureView.getEditor().jumpToObject (this);
  }
  
  void setAllCode (String allcode) { _allcode = allcode; }
  
  /**
   * The outer pane is pinned to the rectangle height plus 20 px; for example, a 140 px rectangle
   * gives 160 px. The view calls this on every card except the last.
   */
  void fixSize() {
    _outer.setPrefHeight (_rect.getHeight()+20);
    _outer.setMaxHeight (_rect.getHeight()+20);
    _outer.setMinHeight (_rect.getHeight()+20);
  }
  
  /**
   * Same as fixSize but with 25 px of slack, for the bottom card in the stack.
   */
  void fixSizeAsLast() {
    _outer.setPrefHeight (_rect.getHeight()+25);
    _outer.setMaxHeight (_rect.getHeight()+25);
    _outer.setMinHeight (_rect.getHeight()+25);
  }
  
  /**
   * Substring test, so any ID containing "functiondef" counts.
   */
  boolean isFunctionDef() { return getFunctionID().contains("functiondef"); }
  
  private void createFromCode(String function, String allcode) {
    
    try {
      
      _code = AerServoObjectTemplateParser.functionForFunctionName (function, allcode);
      
    } catch (Exception x) {
      
      _name.setText ("Cannot parse object");
      _desc.setText ("This object might have a missing end comment.");
      
      return;
    }

    if (_code == null) return;
    
    _name.setText (AerServoObjectTemplateParser.commentedItem ("Title", _code));
    _desc.setText (AerServoObjectTemplateParser.commentedItem ("Description", _code));
    
    // A missing or malformed tint is ignored, and the card keeps the fill from its layout.
    try {
      _colorString = AerServoObjectTemplateParser.commentedItem ("Tint", _code);
      setColor (_colorString);
    } catch (Exception e) { }
    
    List<String> l = AerServoObjectTemplateParser.allParameterNames(_code);
    _params.getChildren().clear();
    
    // One control per parameter name. Each root node stores its control as user data so that
    // updateCode can find it again by walking _params.
    for (String p : l) {
      
      EscapersLogging.log(p);
      AerServoParameterControl param = (AerServoParameterControl) Aer.AerApp.loadController(AerServoParameterControl.class); 
      param.setStructureItem(this);
      param.setParam(p);
      param.rootView().setUserData(param);
      _params.getChildren().add (param.rootView());
      
    }
    
    String returnValue = AerServoObjectTemplateParser.getReturnValue(_code);
    // The return-value control, when present, is always added after every parameter control.
    if (returnValue!="") {
      AerServoReturnValueControl retval = (AerServoReturnValueControl) Aer.AerApp.loadController(AerServoReturnValueControl.class);
      retval.setStructureItem(this);
      retval.rootView().setUserData(retval);
      _params.getChildren().add (retval.rootView());
    }
    
    if (!isFunctionCall()) {
      _callbuttons.setVisible (false);
      _callbuttons.setManaged (false);
    }
    
    // Function definitions get a 30 px corner triangle at the top left.
    if (isFunctionDef()) {
      
      _funcDefPoly.setVisible (true);
      
      _funcDefPoly.getPoints().clear();
      _funcDefPoly.getPoints().addAll (new Double[]{0.0,0.0});
      _funcDefPoly.getPoints().addAll (new Double[]{30.0,0.0});
      _funcDefPoly.getPoints().addAll (new Double[]{0.0,30.0});
    }
    
    // User code swaps the plain rectangle for the zigzag polygon and moves the stack and buttons
    // 10 px down to clear the top teeth.
    if (isUserCode()) {
      
      _rect.setOpacity (0);
      _poly.setOpacity (0.6);
      
      updatePoly();
      
      AnchorPane.setTopAnchor (_collapsedStack, 21.0);
      
      _stack.setMinHeight (20);
      
      VBox.setMargin(_saveButton, new Insets (0,0,10,0));
      AnchorPane.setTopAnchor(_buttons, AnchorPane.getTopAnchor (_buttons)+10);
      AnchorPane.setTopAnchor(_stack, AnchorPane.getTopAnchor (_stack)+10);
      
      
    } else {
      
      _rect.setOpacity (0.6);
      _poly.setOpacity (0);
      
    }
  }
  
  void setup() {
    createFromCode(getFunctionID(), _allcode);
  }
   
  private void setColor(String cs) {
    _rect.setFill(Color.web(cs));
    _poly.setFill(Color.web(cs));
  }
  
  @FXML
  void clickSave(ActionEvent e) {
    updateCode();
  }
  
  String fullCode() {
    return _structureView.getEditor().allText();
  }
  
  /**
   * Each write-back replaces the whole editor text. Each step reads fullCode() fresh, so edits
   * land in order (title, description, then the controls in display order) and none overwrites an
   * earlier one.
   */
  private void updateCode() {
    
    setCommentedItem ("Title", _name.getText());
    setCommentedItem ("Description", _desc.getText());
    
    for (Node n : _params.getChildren()) {
      
      if (n.getUserData() instanceof AerServoParameterControl) {
        
        updateCodeWith((AerServoParameterControl) n.getUserData());
        
      } else if (n.getUserData() instanceof AerServoReturnValueControl) {
        
        updateCodeWith((AerServoReturnValueControl) n.getUserData());
      }
    }
  }
  
  private void updateCodeWith(AerServoParameterControl f) {
    setParameter (f.getParameter(), f.getValue());
  }
 
  private void updateCodeWith(AerServoReturnValueControl f) {
    setReturnValue (f.getReturnValue());
  }
  
  void setCommentedItem(String name, String val) {
    
    // The parser finds this block by its ID inside the full text and returns the complete new
    // script.
    String fullcode = AerServoObjectTemplateParser.setCommentedItem (getFunctionID(), name, val, fullCode());
    setFullCode (fullcode);
  }
  
  private void setReturnValue(String val) {
    
    String fullcode = AerServoObjectTemplateParser.setReturnValue (getFunctionID(), val, fullCode());
    setFullCode (fullcode);
  }
  
  private void setParameter(String name, String val) {  
    
    String fullcode = AerServoObjectTemplateParser.setParameter (getFunctionID(), name, val, fullCode());    
    setFullCode (fullcode);
  }
  
  private void setFullCode(String fullcode) {
    _structureView.getEditor().setText (fullcode);
  }

  String code() {
  
    return _code;
  }
  
  /**
   * Removes the block's text from the editor first, then drops this card from the view's stack.
   */
  private void delete() {
    
    _structureView.getEditor().jumpToObject (this);
    _structureView.getEditor().deleteSelection();
    
    _structureView.remove (this);
  }
  
  private boolean isFunctionCall() {
    return getFunctionID().contains ("functioncall");
  }
  
  private boolean isUserCode() {
    return getFunctionID().contains ("usercode");
  }
  
  /**
   * Top edge: flat from x=0 to 20 at y=10, then teeth alternating y=0 and y=10 every 10 px up to
   * x=100, then flat to the right edge. The bottom mirrors this from the right edge, with teeth
   * between height-10 and height. For example, at width 300 and height 140 the bottom teeth run
   * from x=280 down to x=200 between y=130 and y=140.
   */
  private void updatePoly() {
    
    _poly.getPoints().clear();
    _poly.setStrokeLineJoin(StrokeLineJoin.ROUND);
    _poly.getPoints().addAll (new Double[]{0.0,10.0});
    _poly.getPoints().addAll (new Double[]{20.0,10.0});
    _poly.getPoints().addAll (new Double[]{30.0,0.0});
    _poly.getPoints().addAll (new Double[]{40.0,10.0});
    _poly.getPoints().addAll (new Double[]{50.0,0.0});
    _poly.getPoints().addAll (new Double[]{60.0,10.0});
    _poly.getPoints().addAll (new Double[]{70.0,0.0});
    _poly.getPoints().addAll (new Double[]{80.0,10.0});
    _poly.getPoints().addAll (new Double[]{90.0,0.0});
    _poly.getPoints().addAll (new Double[]{100.0,10.0});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth(),10.0});
    
    _poly.getPoints().addAll (new Double[]{_rect.getWidth(),_rect.getHeight()-10});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-20,_rect.getHeight()-10});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-30,_rect.getHeight()-0});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-40,_rect.getHeight()-10});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-50,_rect.getHeight()-0});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-60,_rect.getHeight()-10});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-70,_rect.getHeight()-0});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-80,_rect.getHeight()-10});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-90,_rect.getHeight()-0});
    _poly.getPoints().addAll (new Double[]{_rect.getWidth()-100,_rect.getHeight()-10});
    _poly.getPoints().addAll (new Double[]{0.0,_rect.getHeight()-10});
  }
  
  Paint getColor() { return _rect.getFill(); }
  
  int indexInCode() {
    return AerServoObjectTemplateParser.indexOfObject (this, fullCode());
  }
  
  /**
   * Hides every child of the content stack, shows the title-only collapsed stack, and records the
   * state so a rebuild of the view restores it.
   */
  void collapse() {
    
    for (Node n : _stack.getChildren()) {
      n.setManaged (false);
      n.setVisible (false);
      n.setMouseTransparent (true);
    }
    
    _collapsedStack.setManaged(true);
    _collapsedStack.setVisible(true);
    _collapsedStack.setMouseTransparent (true);
    
    _structureView.collapseMemorizer().setCollapsed (_functionID, true);
  }
  
  void hideCollapseStack() {
    _collapsedStack.setManaged (false);
    _collapsedStack.setVisible (false);
    _collapsedStack.setMouseTransparent (true);
  }
  
  void unCollapse() {

    for (Node n : _stack.getChildren()) {
      n.setManaged (true);
      n.setVisible (true);
      n.setMouseTransparent (false);
    }
    
    // Keeps the call buttons hidden on non-call cards, matching createFromCode.
    if (!isFunctionCall()) {
      _callbuttons.setVisible (false);
      _callbuttons.setManaged (false);
    }
    
    hideCollapseStack();
    
    _structureView.collapseMemorizer().setCollapsed (_functionID, false);
  }
  
  /**
   * Read from the collapsed stack's visibility, not from the view's memory.
   */
  private boolean isCollapsed() {
    return _collapsedStack.isVisible();
  }
  
}
