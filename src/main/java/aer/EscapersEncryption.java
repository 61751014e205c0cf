/*
 * Turns strings into padded ciphertext and back with Jasypt, all under one shared password.
 * encrypt appends a fixed padding text and uses the PBE encryptor from getEncryptor. decrypt first
 * tries the basic Jasypt text encryptor and accepts its result only if it contains the padding;
 * otherwise it falls back to the getEncryptor cipher. Both paths strip the padding before
 * returning, so callers get the original text back.
 */
package aer;

import escapers.EscapersLogging;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.util.text.BasicTextEncryptor;

public class EscapersEncryption {
    
    private static String password() {
        return ("ENCRYPTION_PASSWORD_PLACEHOLDER");
    }
    
    
    static public String decrypt(String f) {
        try {
            BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
            textEncryptor.setPassword(EscapersEncryption.password());
            String plain = textEncryptor.decrypt(f);
            // Text of the new encryption now and then passes the old cipher as garbage: only a
            // result carrying the padding is the old encryption's.
            if (!plain.contains(padding())) throw new IllegalArgumentException("Not the old encryption");
            plain = plain.replace(padding(), "");
            EscapersLogging.log("Using OLD decrypt...");
            return (plain);
        }
        catch (Exception e) {
            EscapersLogging.log("Using new decrypt...");
            // Any exception from the first attempt lands here, including the failed padding check;
            // a failure in this second decryption is not caught and reaches the caller.
            StandardPBEStringEncryptor textEncryptor = getEncryptor();
            String plain = textEncryptor.decrypt(f);
            plain = plain.replace(padding(), "");
            return (plain);
        }
    }
    
    static public StandardPBEStringEncryptor getEncryptor() {
        StandardPBEStringEncryptor textEncryptor = new StandardPBEStringEncryptor();
        textEncryptor.setPassword(EscapersEncryption.password());
        // encrypt and the fallback in decrypt share this setup, so its algorithm and password must
        // stay in step with existing ciphertext.
        textEncryptor.setAlgorithm("PBEWITHSHA1ANDRC4_40");
        return(textEncryptor);
    }
    
    static public String padding() {
        String s = "SOMEGARBAGETEXTTOMAKEJASYPTWORK some more blah to make the string longer, "
                   + "and longer, to make sure it might work....";
        return s;
    }
    
    static public String encrypt(String f) {
        f = f + padding();
        StandardPBEStringEncryptor textEncryptor = getEncryptor();
        String enc = textEncryptor.encrypt(f);
        return (enc);
    }
    
    
}
