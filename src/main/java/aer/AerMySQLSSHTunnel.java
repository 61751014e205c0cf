package aer;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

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

	public void go() {
		
		try {
			JSch jsch = new JSch();
			_session = jsch.getSession(_sshuser, _sshhost, _sshport);
			_session.setPassword(_sshpassword);
			_session.setConfig("StrictHostKeyChecking", "no");

			System.out.println("Establishing Connection...");
			System.out.println("Tunnelling from " + _sshhost + ":" + _sshport + " > " + 
									_mysqlhost + ":" + _mysqlport);
			
			_session.connect();

			_bindPort = _session.setPortForwardingL("0.0.0.0", 0, _mysqlhost, _mysqlport);
			System.out.println("localhost:" + _bindPort + " -> " + _sshport + ":" + _mysqlport);
	   
		} catch (Exception e) {

			System.err.print(e);
		}
	}

	void setBindPort(int p) {
		_bindPort = p;
	}

	int getBindPort() {
		return _bindPort;
	}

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
