/*
 * One line of a server log, with error and warning tests on its raw text and an optional split
 * into bracketed fields.
 */
package aer;

import com.mysql.jdbc.StringUtils;

import java.util.List;

class AerLogItem {

	private final String _line;
	private boolean _parseSuccess = false;
	private List<String> _parts;
	
	AerLogItem(String line)
	{
		_line = line;
	}
	
	/**
	 * Exactly four pieces counts as success: "[a][b][c]msg" splits into "[a", "[b", "[c", "msg"
	 * and the first three get "]" back. Any other count keeps the raw pieces and leaves success
	 * false.
	 */
	void parse()
	{
		List<String> bits = StringUtils.split(_line, "]", true);
		
		if (bits.size() == 4)
		{
			_parseSuccess = true;
			
			for (int i=0; i<bits.size()-1; i++)
				bits.set(i, bits.get(i) + "]");
		}
			
		_parts = bits;
	}
	
	/**
	 * Null until parse() has run.
	 */
	public List<String> parts()
	{
		return _parts;
	}
	
	public boolean parsedSuccessfully()
	{
		return _parseSuccess;
	}

	String line() {
		return _line;
	}

	/**
	 * Case-insensitive match on the whole line, so it needs no parse() call.
	 */
	boolean isError() {
	
		return line().toLowerCase().contains(":error");
	}
	
	boolean isWarning() {

		return line().toLowerCase().contains(":warn");
	}

	
	
}
