/*
 * Round-trips one server entry through AerServers: a server with a host, a password, the SFTP
 * protocol and a saved query of two conditions joined by AND is saved. The test then checks that
 * the written servers file does not contain the password text. It also checks that a separately
 * constructed AerServers returns the same name, password, protocol, component types and query
 * string.
 */
package aer;

import static org.junit.jupiter.api.Assertions.*;

import aer.SQL.SQLCondition;
import aer.SQL.SQLOperand;
import aer.SQL.SQLSavedQuery;

import escapers.EscapersFileSystem;

import org.junit.jupiter.api.Test;

class AerServersTest
{
    @Test
    void aBookmarkIsSavedEncryptedAndReadBackWithItsSavedQuery() throws Exception
    {
        // The shared application must exist before servers or preferences are used.
        AerTestApp.start();
        AerServer server = new AerServer();
        server.put(AerServer.PRETTYNAME, "Local");
        server.put(AerServer.FTPHOST, "127.0.0.1");
        server.put(AerServer.FTPPASSWORD, "secret-password");
        server.put(AerServer.FILEPROTOCOL, AerServer.SFTP_PROTOCOL);
        SQLSavedQuery query = new SQLSavedQuery();
        query.setName("adults");
        query.setTable("people");
        query.addQueryComponent(new SQLCondition("age", ">", "17"));
        query.addQueryComponent(new SQLOperand("AND"));
        query.addQueryComponent(new SQLCondition("name", "LIKE", "'A%'"));
        server.savedQueries().store(query);
        AerServers servers = new AerServers();
        servers.allServers().add(server);
        servers.save();

        String stored = EscapersFileSystem.readFile(AerPrefs.getUserDataDirectory() + AerPrefs.SERVERS);
        assertFalse(stored.contains("secret-password"));

        // A new AerServers instance is used, so these checks cannot read the list object that was
        // saved above.
        AerServer read = new AerServers().allServers().get(0);
        assertEquals("Local", read.prettyName());
        assertEquals("secret-password", read.sftpPassword());
        assertTrue(read.isSFTPProtocol());
        SQLSavedQuery readQuery = read.savedQueries().get(0);
        assertInstanceOf(SQLCondition.class, readQuery.allComponents().get(0));
        assertInstanceOf(SQLOperand.class, readQuery.allComponents().get(1));
        // Equal query strings show that the order of the components and the AND between the two
        // conditions both survived the round trip.
        assertEquals(query.getQueryString(), readQuery.getQueryString());
    }
}
