package aer;

import java.util.ArrayList;

public class AerScriptGenerationHelper {
	
	private AerFormStructureView _structureView;

	void setFormStructureView(AerFormStructureView structureView) {
		_structureView=structureView;
	}
	
	/**
	 * Names of the checked fields, in the order wholeFormElement returns them. The list is empty
	 * when none are checked. Needs setFormStructureView first.
	 */
	ArrayList<String> fieldsToInclude(){
		ArrayList<String> fields=new ArrayList<>();
		ArrayList<AerSelectElementForGenerationControl> checked=_structureView.wholeFormElement().getCheckedForGenerationFields();
		for (AerSelectElementForGenerationControl item : checked){
			fields.add(item.getName());
		}
		return fields;
	}
	
	/**
	 * A code item that leaves only the checked fields in $_POST, for the scripts that pass all of it on.
	 */
	AerServoScriptAutoBuilderUserCode keepOnlyFieldsToInclude(){
		AerServoScriptAutoBuilderUserCode code=new AerServoScriptAutoBuilderUserCode();
		code.setTitle("Fields Used");
		code.setDesc("Only the fields ticked in the form builder are kept in $_POST.");
		code.setCode("$_POST = array_intersect_key($_POST, array_flip(array(\"" + String.join("\", \"", fieldsToInclude()) + "\")));\n");
		return code;
	}
	
}
