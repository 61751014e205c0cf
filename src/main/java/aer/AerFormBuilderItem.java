/*
 * Something that can return its form structure view and refresh itself.
 */
package aer;

interface AerFormBuilderItem
{
	AerFormStructureView formStructureView();

	void refresh();
}
