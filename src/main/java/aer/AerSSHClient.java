/*
 * Runs one shell command over SSH using a server's SFTP login and returns what it printed. exec
 * opens a fresh session per call, checks the host key strictly, polls the channel until it closes,
 * and disconnects any session it opened. Failures are logged and give null.
 */
package aer;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import escapers.EscapersLogging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AerSSHClient {
    
    private final AerServer _server;

    AerSSHClient(AerServer s) {
        _server = s;
    }
    
    String exec(String command,String arg)  {
        EscapersLogging.log("AerSSHClient : " + command + " " + arg);
        StringBuilder sb = new StringBuilder();
        Session session = null;
        try {
            
            JSch jsch = new JSch();
            // The server's host key must be in known_hosts, as for SFTPClient.
            File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
            // Without the file no hosts are known, so the strict checking below makes connect fail
            // and exec return null.
            if (knownHosts.isFile()) {
                jsch.setKnownHosts(knownHosts.getAbsolutePath());
            }
            session = jsch.getSession(_server.sftpUsername(),_server.sftpHost(),_server.sftpPort());
            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "yes");
            session.setConfig(config);
            session.setPassword(_server.sftpPassword());
            session.connect();
            
            Channel channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(command + " " + arg);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            channel.setOutputStream(os);
            InputStream in = channel.getInputStream();
            channel.connect();
            byte[] tmp = new byte[1024];
            // Polls until the channel closes. Each pass drains available bytes in 1024-byte
            // chunks, decoded with the platform charset, then sleeps one second. Once the channel
            // is closed, leftover bytes are drained before the exit status is logged.
            while (true) {
                while(in.available()>0)  {
                    int i = in.read(tmp, 0, 1024);
                    if (i < 0) {
                       break; 
                    }
                    sb.append(new String(tmp, 0, i));
                }

                if (channel.isClosed()) {
                    if (in.available() > 0) {
                        continue;
                    }
                    EscapersLogging.log("exit-status: " + channel.getExitStatus());
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception ee) {
                }
            }
            // An empty string means the command printed nothing; null means the session or channel
            // failed.
            return sb.toString();
        } catch (JSchException ex) {
            Logger.getLogger(AerSSHClient.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(AerSSHClient.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Ends the session and its channel, whatever the outcome.
            if (session != null) session.disconnect();
        }
        return null;
        
    } 
    
    
}
