/*
 * Counts the rows of a scrollable ResultSet by jumping to the last row and reading its number,
 * then rewinds so the caller can iterate from the start.
 */
package aer;

import escapers.EscapersLogging;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AerJDBCHelper {

	public static int getRowCount(ResultSet rs)
	{
		try {
			rs.last();
			int r = rs.getRow();
			rs.beforeFirst();
			
			EscapersLogging.log("ROWCOUNT: " + r);
			return r;
			
		} catch (SQLException ex) {
			Logger.getLogger(AerExcel.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// Reached only after an SQLException, such as on a forward-only result set; an empty set
		// instead gives 0 from getRow.
		return -1;
		
	}
}
