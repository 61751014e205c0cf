// Stand-in for ftp4j's FTPReply, written for Aer: the text lines of a server's reply.
package it.sauronsoftware.ftp4j;

public class FTPReply {

    private final String[] _messages;

    /** The lines as the server sent them, each without its leading reply code. */
    FTPReply(int code, String[] lines) {
        _messages = new String[lines.length];
        for (int i = 0; i < lines.length; i++) {
            _messages[i] = lines[i].replaceFirst("^" + code + "[ -]", "");
        }
    }

    public String[] getMessages() {
        return _messages;
    }
}
