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
			
			tunnel.setSSHHost(s.sshHost());
			tunnel.setMySQLPort(s.databasePort());
			tunnel.setSSHPassword(s.sshPassword());
			tunnel.setSSHUser(s.sshUsername());
			tunnel.setSSHPort(s.sshPort());
			tunnel.setMySQLHost(s.databaseHost());
			tunnel.setBindPort(s.bindPort());
			// Only a working tunnel is kept; after a failure the next call tries again.
			if (tunnel.go())
				_tunnels.add(tunnel);
			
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
