package torteVan;

import javax.net.ssl.X509TrustManager;

public class TorteVanServiceConfig implements Cloneable            
                                              
{
    //Primary Server Address
    public String sPrimaryHostAddress = null;
	//Alternate Server Address
    public String sAlternateHostAddress = null;
	//Open LIMO Server Application Id
	//This user id will be same as server Application ID
    public String sServerAppId = "";
	//Server Port number
    public int iPortNumber = - 1;
	//Connection Time out in Milli Seconds
    public int iConnectionTimeOutMillis = 10000;	
	//authentication timeout
	public int iAuthRecvTimeOut = 300;
	//Receive time out
    public int iReceiveTimeOut = 300;
	//Indicates whether the application can handle duplicate LIMO messages
	public boolean bCanHandleDuplicateMsg = false;
	//Indicates whether the SSL Mode
	public boolean bSSLMode = false;
    //Message Encryption Decryption Class or algorithm.
    public LimoEncrDecr EncrDecr = null;
	//Connection authentication class or algorithm
    public LimoConnAuth ConnAuth = null;
	//Reversal and re-connection algorithm. Re-connect the 
	//Reversal number of times and re-connection time out
    public LimoRevRecon RevRecon = null;
    // Custom Trust Manager for SSL Certificate Verification
    public X509TrustManager	CustomTrustManager =	null;

	//LIMO PROTOCOL VERSION Settings
    public String sProtocolVersion = "  ";

	//SSL Certificate Name prefix
	public String sSSLCertName =	null;
	//SSL PROTOCOL
	public String sSSLProtocol =	null;
	//SSL Cipher list
	public String[] asSSLCiphers =	null;
	
	//SERVER TYPE
	public static char DEDICATED_SERVER = 'D';
	public static char NON_DEDICATED_SERVER = 'N'; 
	public char cServerType =	NON_DEDICATED_SERVER;
	
	/** Certificate name and password file settings */
	public String sCertPasswdFile = null ;
	public String sCertVerFile =	null;
	/** Hash Algorithm*/
	public String sHashAlgo =	"MD5";

	/**
	 * Function to set the services nodes parameter with the given value.
	 * The function will set the given parameter with the given value for the
	 * current service node
	 * @param sParameter Name of the parameter
	 * @param sValue Value of the parameter for this host 
	 */
    public void setServiceParam(String sParameter,String sValue) 
                                                                                                throws ClassNotFoundException, 
                                                                                                       InstantiationException, 
                                                                                                       IllegalAccessException
	{
		if (sParameter.equals("PRIMARY_IP"))
			this.sPrimaryHostAddress = sValue;
		else if (sParameter.equals("ALTERNATE_IP"))
			this.sAlternateHostAddress= sValue;
		else if (sParameter.equals("PORT_NUM"))
			this.iPortNumber= Integer.parseInt (sValue);
		else if (sParameter.equals("CONN_TMOUT"))
            this.iConnectionTimeOutMillis= (int) (Float.parseFloat(sValue)* 1000);
        else if (sParameter.equals("AUTH_RECV_TIMEOUT"))
            this.iAuthRecvTimeOut= Integer.parseInt(sValue);    
		else if (sParameter.equals("RECV_TIMEOUT"))
            this.iReceiveTimeOut= Integer.parseInt (sValue);
		else if (sParameter.equals("SRVR_APPID"))
			this.sServerAppId = sValue;
		else if (sParameter.equals("HANDLE_DUPLICATE_MSG"))
			this.bCanHandleDuplicateMsg= 'Y'== sValue.charAt(0);
		else if (sParameter.equals("ENCDEC_CLASS"))
            this.EncrDecr = (LimoEncrDecr)
                                                getInstanceOfClass(sValue);
		else if (sParameter.equals("AUTHENTICATION_CLASS"))					
			this.ConnAuth = (LimoConnAuth)
                                                getInstanceOfClass(sValue);
		else if (sParameter.equals("REVERSAL_RECON_CLASS"))
            this.RevRecon = (LimoRevRecon)
                                                getInstanceOfClass(sValue);
		else if (sParameter.equals("SSL_CERT_VERIFY_CLASS"))
            this.CustomTrustManager = (X509TrustManager)
                                                getInstanceOfClass(sValue);                                                    
		else if (sParameter.equals("LIMO_PROTOCOL_VERSION"))
			this.sProtocolVersion = sValue;
		else if (sParameter.equals("LIMO_HASH_ALGO"))
			this.sHashAlgo = sValue;
		else if (sParameter.equals("SERVER_TYPE"))
            this.cServerType = sValue.charAt(0);
		else if (sParameter.equals("SSL_MODE"))
			this.bSSLMode = 'Y' == sValue.charAt(0);
		else if (sParameter.equals("SSL_CERT_NAME"))
			this.sSSLCertName = sValue;
		else if (sParameter.equals("SSL_CIPHER_LIST"))
			fillSSLProtoAndCipher (sValue);
		else if (sParameter.equals("CERT_PASSWORD_FILE"))
            this.sCertPasswdFile = sValue;
		else if (sParameter.equals("CERT_VERIFICATION_FILE"))
            this.sCertVerFile = sValue;
        
		if (sProtocolVersion.equalsIgnoreCase(""))
			sProtocolVersion =	"  ";
		if (sHashAlgo.equalsIgnoreCase(""))
			sHashAlgo =	"MD5";
	}
	//end of setServiceParam function

	private void fillSSLProtoAndCipher (String sCipherList)
	{
		sCipherList =	sCipherList.trim();
		String[] sCiphers = sCipherList.split("\\s+");		
		if (sCiphers.length	==	2)
		{
			if (sCiphers[0].equals("SSLv3") | sCiphers[0].equals("TLSv1"))				
			{
				this.sSSLProtocol	=	sCiphers[0];
			}
			this.asSSLCiphers = sCiphers[1].split(":+");			
		}
		else if (sCiphers.length	==	1)
		{
			if (sCiphers[0].equals("SSLv3") | sCiphers[0].equals("TLSv1"))
			{
				this.sSSLProtocol =	sCiphers[0];				
			}
			else
				this.asSSLCiphers	=	sCiphers[0].split(":+");			
		}
	}
	
    
	/* This method will instantiate the class 
	 * uses the java reflection API to create and return an obj 
	 * of the given class 
	 * @param sClassName Fully qualified name of the class that has to be instantiated. 
	 */		   
	private Object getInstanceOfClass(String sClassName)  
	                                                  throws ClassNotFoundException, 
	                                                         InstantiationException, 
	                                                         IllegalAccessException
	{
			ClassLoader cthisclassloader = this.getClass().getClassLoader();

			Class cUserDefinedClass = 
			cthisclassloader.loadClass(sClassName);
                       
            
            return cUserDefinedClass.newInstance();
	}// end of getInstanceOfClass method
	
    protected Object clone()
    {
            TorteVanServiceConfig temp = new TorteVanServiceConfig();
            
            temp.sPrimaryHostAddress = sPrimaryHostAddress;
            temp.sAlternateHostAddress = sAlternateHostAddress;            
            temp.sServerAppId = sServerAppId;
            temp.iPortNumber = iPortNumber;
            temp.iConnectionTimeOutMillis = iConnectionTimeOutMillis;
            temp.iAuthRecvTimeOut = iAuthRecvTimeOut;
            temp.iReceiveTimeOut = iReceiveTimeOut;
            temp.bCanHandleDuplicateMsg = bCanHandleDuplicateMsg;
            temp.bSSLMode = bSSLMode;
            temp.CustomTrustManager = CustomTrustManager;
            temp.sSSLCertName = sSSLCertName;
            temp.sSSLProtocol = sSSLProtocol;
            temp.asSSLCiphers = asSSLCiphers;
            temp.sCertPasswdFile = sCertPasswdFile;
            temp.sCertVerFile = sCertVerFile;
            temp.sHashAlgo = sHashAlgo;
            temp.EncrDecr = EncrDecr;
            temp.ConnAuth = ConnAuth;
            temp.RevRecon = RevRecon;
            temp.sProtocolVersion = sProtocolVersion;
            temp.cServerType = cServerType;
            if (('D' == temp.cServerType) || ('d' == temp.cServerType))
			{
			temp.sAlternateHostAddress = temp.sPrimaryHostAddress;
            }
                 
            
            return temp;
    }
	TorteVanServiceConfig copy()
	{
        return (TorteVanServiceConfig)clone();
    }
}
