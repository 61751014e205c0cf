package aer;

import escapers.EscapersLogging;

/**
 * Database object that can be updated later. A primary column and value is
 * remembered for later.
 */
public class AerDatabaseUpdateable extends AerDatabaseInsertable {

	/**
	 * Primary key column and value used to address this object later. Both stay null until set.
	 */
	private String _primaryColumn;
	private Object _primaryValue;

	void setPrimaryColumn(String primaryColumn) {
		_primaryColumn = primaryColumn;
		EscapersLogging.log("primaryColumn : " + primaryColumn);
	}

	void setPrimaryValue(Object v) {
		_primaryValue = v;
		EscapersLogging.log("_primaryValue : " + _primaryValue);
	}

	String getPrimaryColumn() {
		return _primaryColumn;
	}

	Object getPrimaryValue() {
		return _primaryValue;
	}

}
