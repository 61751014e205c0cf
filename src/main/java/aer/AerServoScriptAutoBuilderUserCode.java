/*
 * Holds user-entered code, title and description, filled through package-level setters, and turns
 * them into user-code script text through the library helper when build() runs.
 */
package aer;

public class AerServoScriptAutoBuilderUserCode extends AerServoScriptAutoBuilderFunctionItem {
  
  private String _code;
  private String _title;
  private String _desc;
  
  @Override
  String build() {
    return AerServoObjectLibraryHelper.createUserCodeItemFromText (_code, _title, _desc);
  }

  void setTitle(String title) { _title = title; }
  void setDesc(String desc) { _desc = desc; }
  void setCode(String code) { _code = code; }

}
