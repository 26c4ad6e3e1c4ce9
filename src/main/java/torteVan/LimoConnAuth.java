package torteVan;

/**
 * This interface prepare Encrypted token information to connect to 
 * Limo Server. It verifies the encrypted token sent by the Limo
 * Server
 * 
*/
public interface LimoConnAuth 
{
	  
	/** Authentication successfull */
	public static final int SUCCESS =0;
		   
	/** Authentication failed */
	public static final int FAILURE = -1;

	/**
	 * Authentication token needs to encrypted here and send it to limo server
	 * @param sip IP Address of the OpenLIMO Server
	 * @param sport PortNumber of the OpenLIMO Server
	 * @param sServerAppId Server Application Id
	 * 
	 * */
	public byte[] sendAuth(String sip,String sport, String sServerAppId);

	/**
	 * Decrypted Authentication token received from limoserver needs to verified here. 
	 * @param sip IP Address of the OpenLIMO Server
	 * @param sport PortNumber of the OpenLIMO Server
	 * @param sServerAppId Server Application Id
	 * @param authbuffer has the token received from limoserver.
	 */
	public int recvAuth(String sip,String sport,String sServerAppId, byte[] authbuffer);
}
