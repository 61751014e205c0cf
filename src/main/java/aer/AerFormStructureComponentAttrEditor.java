/*
 * Base for attribute editors, holding the attribute being edited and the builder item that owns
 * it; getStructureView reaches the view through that item, so setStructureComponent must come
 * first.
 */
package aer;

import escapers.EscapersLogging;

abstract class AerFormStructureComponentAttrEditor extends AerController
{

	private AerFormElementAttribute _attr;
	private AerFormBuilderItem _structureComponent;
	
	abstract void update();
	void setAttribute(AerFormElementAttribute attr)
	{
		_attr = attr;
	}
	AerFormElementAttribute getAttribute()
	{
		// An unset attribute is logged but null is still returned to the caller.
		if(_attr == null)
			EscapersLogging.log("ATTR not set in AerFormStructureComponentAttrEditor");
		
		return _attr;
	}
	AerFormStructureView getStructureView()
	{
		return _structureComponent.formStructureView();
	}
	AerFormBuilderItem getStructureComponent()
	{
		return _structureComponent;
	}
	void setStructureComponent(AerFormBuilderItem structureComponent)
	{
		_structureComponent = structureComponent;
	}
}
