/*
 * Picks a client implementation by protocol, checking SFTP, then FTP, then FTPS. Both overloads
 * return null when no protocol matches, so callers must handle a null client.
 */
package aer;

/**
 * For getting a file server client from a server
 * or from protocol and login details.
 */
public class AerRemoteFileSystemClientFactory {

    static AerRemoteFileSystemClient create(AerServer server) {

        if (server.isSFTPProtocol()) {
            return  new SFTPClient(server);
        }
       
        if (server.isFTPProtocol()) {
            return new AerFTPClient(server);
        }
      
        if (server.isFTPSProtocol()) {
            return new AerFTPSClient(server);
        }
       
        return null;
    }
    
       /**
        * The protocol string is compared with equals against the AerServer constants, so it must
        * not be null and must match exactly. The passive flag reaches only the FTP and FTPS
        * clients.
        */
       static AerRemoteFileSystemClient create(String protocol,String username,String password,
            String host,String port,boolean passive) {

        if (protocol.equals(AerServer.SFTP_PROTOCOL)) {
            return  new SFTPClient(username,password,host,port);
        }
       
        if (protocol.equals(AerServer.FTP_PROTOCOL)) {
            return new AerFTPClient(username,password,host,port,passive);
        }
      
        if (protocol.equals(AerServer.FTPS_PROTOCOL)) {
            return new AerFTPSClient(username,password,host,port,passive);
        }
       
        return null;
    }

}
