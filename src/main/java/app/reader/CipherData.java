/*
 * Both fields start as empty strings rather than null.
 */
package app.reader;

/**
 * One EncryptedData entry of META-INF/encryption.xml: the cipher value and the file it refers to.
 */
public class CipherData {
    public String value = "";
    public String reference = "";
}
