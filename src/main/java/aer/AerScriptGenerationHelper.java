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
	
}
