/*
 * TableColumn subclass whose constructor only passes on the header text.
 */
package aer;

import javafx.scene.control.TableColumn;

public class AerTableColumn  extends TableColumn {

	AerTableColumn(String columnName) {
		super(columnName);
		
	}
}
