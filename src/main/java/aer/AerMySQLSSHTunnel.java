/*
 * Opens an SSH session and forwards a local port to a MySQL host reachable from the SSH server.
 * The setters must fill in user, password, hosts and ports before go() connects. getBindPort then
 * gives the local port to connect to, and close() removes the forwarding and ends the session. The
 * stored server lets a caller match a tunnel to the server it was made for.
 */
package aer;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AerMySQLSSHTunnel {

	private String _sshuser;
	private String _sshpassword;
	private String _sshhost;
	private int _sshport;
	private String _mysqlhost;
	private int _mysqlport;
	private int _bindPort;
	private Session _session;
	private AerServer _server;
	
	 public void setSSHUser(String p)
	 {
		_sshuser = p;				 
	 }

	 public void setSSHPassword(String p)
	 {
		 _sshpassword = p;				 
	 }

	 public void setSSHHost(String p)
	 {
		 _sshhost = p;	 
	 }

	 public void setMySQLPort(int p)
	 {
		 _mysqlport = p;				 
	 }

	 public void setSSHPort(int p)
	 {
		 _sshport = p;				 
	 }

	 public void setMySQLHost(String p)
	 {
		 _mysqlhost = p;				 
	 }

	/**
	 * Returns false, having reported why, when the tunnel could not be made.
	 */
	public boolean go() {
		
		try {
			JSch jsch = new JSch();
			// The server's host key must be the one in known_hosts, as for SFTP.
			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
			if (knownHosts.isFile()) {
				jsch.setKnownHosts(knownHosts.getAbsolutePath());
			}
			_session = jsch.getSession(_sshuser, _sshhost, _sshport);
			_session.setPassword(_sshpassword);
			// With strict checking, connect() fails for a host whose key is not in known_hosts,
			// including when that file is absent and nothing was loaded.
			_session.setConfig("StrictHostKeyChecking", "yes");

			System.out.println("Establishing Connection...");
			System.out.println("Tunnelling from " + _sshhost + ":" + _sshport + " > " + 
									_mysqlhost + ":" + _mysqlport);
			
			_session.connect();

			// Only this machine may use the forwarded port.
			_bindPort = _session.setPortForwardingL("127.0.0.1", 0, _mysqlhost, _mysqlport);
			System.out.println("localhost:" + _bindPort + " -> " + _sshport + ":" + _mysqlport);
			return true;
	   
		} catch (Exception e) {

			// A failed go() may leave _session set but unconnected.
			System.err.print(e);
			Aer.AerApp.reporting().report(AerReporting.ERROR, "Problem opening the SSH tunnel", e.getMessage(), true);
			return false;
		}
	}

	void setBindPort(int p) {
		_bindPort = p;
	}

	int getBindPort() {
		return _bindPort;
	}

	/**
	 * Needs a session from go(); the forward is removed before the session is disconnected.
	 */
	void close() {
		try {
			_session.delPortForwardingL(_bindPort);
			_session.disconnect();
		} catch (JSchException ex) {
			Logger.getLogger(AerMySQLSSHTunnel.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	
	void setServer(AerServer s) {
		_server = s;
	}

	
	AerServer getServer()
	{
		return _server;
	}
	
	
}
