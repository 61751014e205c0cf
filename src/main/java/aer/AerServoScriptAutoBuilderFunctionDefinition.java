/*
 * Builds script text for a library object: the stored name selects the object from the app's
 * objects library, and the helper turns that template into a structure item.
 */
package aer;

public class AerServoScriptAutoBuilderFunctionDefinition extends AerServoScriptAutoBuilderFunctionItem {
  
  private final String _name;
  
  public AerServoScriptAutoBuilderFunctionDefinition(String name) { _name = name; }
  
  @Override
  String build() {
    return AerServoObjectLibraryHelper.createStructureItemFromTemplate (Aer.AerApp.servoObjectsLibrary().objectForName (_name));
  }

}
