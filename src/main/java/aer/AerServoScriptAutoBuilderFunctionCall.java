/*
 * Represents one function-call item in an auto-built script. build fetches the library object
 * named _name, turns its template into a call, fills placeholders from the parameters set with
 * setParameter, and writes the return variable into the template's return-value pair when one was
 * given.
 */
package aer;

public class AerServoScriptAutoBuilderFunctionCall extends AerServoScriptAutoBuilderFunctionItem {

    final private String _name;
    private AerPlaceholders _params;
    private String _returnVariable;
    public AerServoScriptAutoBuilderFunctionCall(String name) {
        _returnVariable = null;
        _name = name;
        _params = new AerPlaceholders();

    }
    @Override
    String build()
    {
         // objectForName yields null when no object's path equals _name.
         String php = AerServoObjectLibraryHelper.createStructureItemFunctionCallFromTemplate(Aer.AerApp.servoObjectsLibrary().objectForName(_name));
         php = AerServoObjectLibraryHelper.populateParameters(php,_params);


            // A null return variable leaves the template's return slot unchanged, and so does a
            // template with no return-value marker.
            if(_returnVariable != null)
            {
                php = AerServoObjectTemplateParser.setReturnValue(php,_returnVariable);
            }


        return php;
    }
    void setParameter(String key, String val)
    {
        _params.put(key,val);
    }

    public void setReturnVar(String v) {
        _returnVariable  = v;
    }
}
