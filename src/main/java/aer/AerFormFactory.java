/*
 * Turns column descriptions into an AerForm with one named element per column, skipping
 * auto-increment columns.
 */
package aer;

import aer.SQL.SQLColumnDescription;

import java.util.ArrayList;

public class AerFormFactory {

	public static AerForm createFormForTableAndColumns(ArrayList<SQLColumnDescription> cols) {
		AerForm form = new AerForm();
		for (SQLColumnDescription col : cols) {
			if( ! col.isAutoIncrement() ) {
				AerFormElement ele = new AerFormElement();
				ele.setName(col.name());
				form.addElement(ele);
			}
		}
		return form;
	}
}
