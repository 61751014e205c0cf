/*
 * Fetches the last 500 lines of a server's error log over SSH and wraps each line in an AerLogItem
 * without parsing it. readTail blocks on the remote command, so AerLogViewer runs it on a worker
 * thread.
 */
package aer;

import com.mysql.jdbc.StringUtils;

import escapers.EscapersLogging;

import java.util.ArrayList;
import java.util.List;

public class AerLogReader {
	
	private final AerServer _server;
	
	public AerLogReader(AerServer server)
	{
		_server = server;
	}
	
	ArrayList<AerLogItem> readTail()
	{
		AerSSHClient ssh = new  AerSSHClient(_server);
		
		String output = ssh.exec("tail -n 500", _server.pathToErrorLog());
		
		ArrayList<AerLogItem> items = parseLog(output);
	
		EscapersLogging.log("ITEMS: " + items.size());
		
		return items;
	}

	private ArrayList<AerLogItem> parseLog(String output) {
		
		List<String> lines = StringUtils.split(output, "\n", true);
		
		ArrayList<AerLogItem> items = new ArrayList<AerLogItem>();
		lines.stream().forEach((line) -> {
			
			AerLogItem item = new AerLogItem(line);
			items.add(item);
			
		});
		
		return items;
	}

	
	/**
	 * A path of two characters or fewer counts as absent: "/x" gives false, "/var/log/e" gives
	 * true.
	 */
	boolean logExists() {

		if (_server.pathToErrorLog() == null)
			return false;
			
		return _server.pathToErrorLog().length() > 2;
	}
}
