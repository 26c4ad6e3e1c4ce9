package torteVan;

/**
 *
 * <B>LimoRevRecon:</B>This interface, if implemented by the client, will facilitate to check 
 * the state of message, if client does not get the response. Based on the message status 
 * returned, it can be decided whether to reverse or recon the message.
 *
 */
public interface LimoRevRecon
{
  /**
   * SUCCESS and PREPARE_FOR_SEND share 0, so a returned 0 cannot tell them apart.
   */
  public final static int SUCCESS = 0;
  public final static int PREPARE_FOR_SEND = 0;
  public final static int ERROR_IN_SEND = 1;
  public final static int REVERSE = 2;
  
  public int recon(String EFTRef,String terminalID,String clientID,byte[] sendMessage,byte[] recvMessage);
  
  /**
   * status is one of ERROR_IN_SEND, REVERSE or PREPARE_FOR_SEND.
   */
  public int reverse(String EFTRef,String terminalID,String clientID,byte[] sendMessage,int status);

}
