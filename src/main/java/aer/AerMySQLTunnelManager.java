package aer;

import java.util.ArrayList;
import java.util.Objects;

public class AerMySQLTunnelManager {
	
	ArrayList<AerMySQLSSHTunnel>	_tunnels = new ArrayList<>();

	// Synchronized: the panels connect at once when a server opens, and a second caller must not
	// take the tunnel before go() has given it its port.
	public synchronized AerMySQLSSHTunnel createTunnelForServer(AerServer s) {

		AerMySQLSSHTunnel t = tunnelRunningForServer(s);

		if (t == null)
		{
			AerMySQLSSHTunnel tunnel = new AerMySQLSSHTunnel();
			tunnel.setServer(s);
			_tunnels.add(tunnel);
			
			tunnel.setSSHHost(s.sshHost());
			tunnel.setMySQLPort(s.databasePort());
			tunnel.setSSHPassword(s.sshPassword());
			tunnel.setSSHUser(s.sshUsername());
			tunnel.setSSHPort(s.sshPort());
			tunnel.setMySQLHost(s.databaseHost());
			tunnel.setBindPort(s.bindPort());
			tunnel.go();
			
			return tunnel;
		}
		
		return t;
	}

	private AerMySQLSSHTunnel tunnelRunningForServer(AerServer s) {
		
		for (AerMySQLSSHTunnel t : _tunnels)
		{
			if (Objects.equals(t.getServer().prettyName(), s.prettyName()))
				return t;
		}
			
		return null;			
	}

	void closeAll() {
		for (AerMySQLSSHTunnel t : _tunnels)
			t.close();
		
	}
	
}
