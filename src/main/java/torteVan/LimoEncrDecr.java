package torteVan;

/**
 * Limo Client calls this methods to encrypt/decrypt messages
 *
 */
public interface LimoEncrDecr 
{

    /**
     * Client Encrypts data and transforms the message.
     * @param sip IP Address of the OpenLIMO Server
     * @param sport PortNumber of the OpenLIMO Server
     * @param sServerAppId Server Application Id
     * @param requestmsg Limo Client sends data to be Encrypted.
     */
    public byte[] clntEncode(String sip,String sport,String sServerAppId, byte[] requestmsg, byte[] sResponse);

    /**
     * Decrypts encrypted data received from LIMO Server
     * @param sip IP Address of the OpenLIMO Server
     * @param sport PortNumber of the OpenLIMO Server
     * @param sServerAppId Server Application Id
     * @param resmsg Encrypted message received from LimoServer.
     */
    public byte[] clntDecode(String sip,String sport,String sServerAppId, byte[] resmsg,byte[] sResponse);
}
