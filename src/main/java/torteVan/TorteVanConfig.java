package torteVan;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class TorteVanConfig {

    /** Directory name or path to place trace logs */
    public String sTraceLogDirName;

	/** Directory name or path to place error logs */
    public String sErrorLogDirName;

	/** OPCA product Id */
	public String sOPCProductId;

    /** Map of service name to Config objects */
    private HashMap ServiceConfigList = new HashMap();

	/** LIMO Encryption Key Setting	*/
	private static final byte[] LIMO_DES_KEY =	"REPLACE_WITH_24_BYTE_KEY".getBytes();

	/** LIMO Initialization Vector Setting	*/
	private static final byte[] LIMO_IV =	"initvec1".getBytes();
	
	/** LIMO Encryption Config File Signature	*/
	private static final byte[] LIMO_ENCCFG_SIGNATURE =	new byte[0];

    // LIMO Encryption Type Settings
	private static final String LIMO_ALGO_TYPE =	"DESede/CBC/NoPadding";
	private static final String LIMO_ALGO = "DESede"; 

    // OPC Parameters
	public TorteVanServiceConfig OpConsoleCfg	;

	/** Configuration file name */
	public static String m_sConfigFile;
	
	/** Encrypted Configuration file name */ 
	public static String EncryptedConfigFileName;

	/**
	 * Constructor that takes in the Config File name as input
	 * The function will read the config file and create the
	 * TorteVanConfig Object. If no such file exists, the argument
	 * is read as the configuration text itself when it holds the
	 * GLOBAL_INFO section, otherwise as an encrypted configuration.
	 * It creates the objects and initializes based on the values
	 * given in the file
	 * @exception Exception - File Not Found or invalid configuration
	 */
	public TorteVanConfig(String sCFName) throws Exception
	{
	   		File Cfg = new File(sCFName);
			m_sConfigFile = sCFName;
	
			// If file not found, might be already string buffered. Try for it to read. 
			if (!Cfg.exists()) 
			{
				if (sCFName.indexOf("LIMOC_SECTION=GLOBAL_INFO") != ( - 1))
				{
					ReadConfig(sCFName);
				}
				else
				{
                sCFName = System.getProperty(sCFName, sCFName);

				if (sCFName != null && sCFName.length() >= 4 && sCFName.charAt(0) == '-' && sCFName.charAt(3) == ':')
					{
					throw new Exception("Error getting cfg [" + sCFName + "]");
					}        
			
				FileInputStream fs= new FileInputStream (sCFName);
				try
				{					
					int iFileSize = (int) new File(sCFName).length() ;
					byte [] abEncrypted = new byte[iFileSize - LIMO_ENCCFG_SIGNATURE.length] ;
					byte [] abSignature = new byte[LIMO_ENCCFG_SIGNATURE.length] ;

					// Skipping the signature
					fs.read(abSignature);
					// Decrypting the file
					fs.read(abEncrypted);
					
					SecretKeySpec key = new SecretKeySpec(LIMO_DES_KEY, LIMO_ALGO);
					Cipher cipher = Cipher.getInstance(LIMO_ALGO_TYPE);
					IvParameterSpec ivParameterSpec = new IvParameterSpec(LIMO_IV);

					cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

					byte[] decrypted = cipher.doFinal(abEncrypted);
				   		
					BufferedReader bReadBuf =	new BufferedReader(new InputStreamReader(new ByteArrayInputStream(decrypted)));
					ReadConfig(bReadBuf);
					bReadBuf.close();
				}
				finally
				{
					fs.close();
				}
		
				EncryptedConfigFileName = sCFName;
				}
			}	
	   	else 
   		{
	          
			BufferedReader bReadBuf = new BufferedReader(new FileReader(sCFName));		
			try
			{
				ReadConfig(bReadBuf);
			}
			finally
			{
				bReadBuf.close();
			}

		}
	}
	
	
	/**
	 * Constructor that takes in the Config URL as input
	 * The function will read the config file and create the
	 * TorteVanConfig Object and initializes based on the values
	 * given in the file
	 * @exception IOException - File Not Found 
	 */
	public TorteVanConfig(URL Cfg) throws Exception
	{
     		BufferedReader bReadBuf = new BufferedReader(new InputStreamReader(Cfg.openStream()));		
			try
			{
				ReadConfig(bReadBuf);
			}
			finally
			{
				bReadBuf.close();
			}
	}

	/**
	 * Constructor that takes in the Config File Input Stream as input
	 * The function will read the config file and create the
	 * TorteVanConfig Object and initializes based on the values
	 * given in the file
	 * @exception IOException - File Not Found 
	 */
	public TorteVanConfig(InputStream IPStream) throws Exception
	{
     		BufferedReader bReadBuf = new BufferedReader(new InputStreamReader(IPStream));		
			ReadConfig(bReadBuf);
			bReadBuf.close();
	}

	/**
	 * Reads the configuration from a string holding the
	 * newline separated configuration lines and initializes
	 * based on the values given in it
	 */
    public void ReadConfig(String sBuf) throws Exception
	{
        String  sCurrentLine, sToken, sParameter, sSection;
        int     iPos1;
        sSection = "";		
		StringTokenizer st = new StringTokenizer(sBuf, "\n");		
        while (st.hasMoreTokens()) 
        {
            sCurrentLine = st.nextToken();
            
            // skip comment lines
            if (sCurrentLine.startsWith("#"))
                continue;

            iPos1 = sCurrentLine.indexOf ('=');
            
            if (iPos1 == -1)
                continue;			// nothing to parse			
            
            sToken = sCurrentLine.substring (0, iPos1);
            sParameter = sCurrentLine.substring (iPos1 + 1);

            //Check for section indicator
            if (sToken.equals("LIMOC_SECTION"))
            {
                sSection = sParameter;
                continue;
            }
            if (sSection.equals("GLOBAL_INFO"))
            {   
                if (sToken.equals("LIMOC_EVENT_DIR"))
                    sTraceLogDirName = sParameter;
                else if (sToken.equals("LIMOC_LOG_DIR"))
                    sErrorLogDirName = sParameter;            
				else if (sToken.equals("OPC_PRODUCT_ID"))
                    sOPCProductId = sParameter;
                continue;
            }
            if (sSection.equals("SERVICENAME_OPC"))
            {
                if (null == OpConsoleCfg)
                    OpConsoleCfg = new TorteVanServiceConfig();
                OpConsoleCfg.setServiceParam(sToken, sParameter);
            }
            else
            {
                TorteVanServiceConfig ServiceCfg = getServiceConfig(sSection);
                if (null == ServiceCfg)
                {
                    createServiceConfig(sSection);
                    ServiceCfg = getServiceConfig(sSection);
                }
                ServiceCfg.setServiceParam(sToken, sParameter);                
            }
		}
	}

	public void ReadConfig(BufferedReader bReadBuf) throws Exception
	{
        String  sCurrentLine, sToken, sParameter, sSection;
        int     iPos1;
        sSection = "";		
        while ((sCurrentLine = bReadBuf.readLine()) != null) 
        {
			// remove spaces at the beginning and end of the line if any			
			sCurrentLine = sCurrentLine.trim();
            // skip comment lines
            if (sCurrentLine.startsWith("#"))
                continue;

            iPos1 = sCurrentLine.indexOf ('=');
            
            if (iPos1 == -1)
                continue;			// nothing to parse			
            
            sToken = sCurrentLine.substring (0, iPos1);
            sParameter = sCurrentLine.substring (iPos1 + 1);

            //Check for section indicator
            if (sToken.equals("LIMOC_SECTION"))
            {
                sSection = sParameter;
                continue;
            }
            if (sSection.equals("GLOBAL_INFO"))
            {   
                if (sToken.equals("LIMOC_EVENT_DIR"))
                    sTraceLogDirName = sParameter;
                else if (sToken.equals("LIMOC_LOG_DIR"))
                    sErrorLogDirName = sParameter;            
				else if (sToken.equals("OPC_PRODUCT_ID"))
                    sOPCProductId = sParameter;
                continue;
            }
            if (sSection.equals("SERVICENAME_OPC"))
            {
                if (null == OpConsoleCfg)
                    OpConsoleCfg = new TorteVanServiceConfig();
                OpConsoleCfg.setServiceParam(sToken, sParameter);
            }
            else
            {
                TorteVanServiceConfig ServiceCfg = getServiceConfig(sSection);
                if (null == ServiceCfg)
                {
                    createServiceConfig(sSection);
                    ServiceCfg = getServiceConfig(sSection);
                }
                ServiceCfg.setServiceParam(sToken, sParameter);                
            }
		}
	}

// creates the Service config obj
	public void createServiceConfig(String sServiceName) 
	{    
		ServiceConfigList.put(sServiceName, new TorteVanServiceConfig());
	}

// Registers the given Service config obj under the service name
	public void createServiceConfig(String sServiceName, TorteVanServiceConfig lmcSrvCfg)
	{
		ServiceConfigList.put(sServiceName, lmcSrvCfg);
    }

	/**
	 * Function to fetch the ServiceConfig Object that holds the host information
	 * of the given service. The service name is searched thru the List of ServiceConfigs
	 * that got loaded on the parsing of the config file. It is the responsibilty of the
	 * calling function to verify against null for the return value. Return Null if not
	 * found for the given serviceName
	 * 
	 */
	public TorteVanServiceConfig getServiceConfig(String sServiceName) 
	{
		return (TorteVanServiceConfig) ServiceConfigList.get(sServiceName);
	}	

	public static void test() throws Exception
	{
        FileWriter w = new FileWriter("lccfgtest.cfg");
        try 
        {
            w.write("#Sample configuration file\n");
            w.write("\n");
            w.write("# Env to be set for all client operation\n");
            w.write("LIMOC_SECTION=GLOBAL_INFO\n");
            w.write("LIMOC_EVENT_DIR=.\n");
            w.write("LIMOC_LOG_DIR=.\n");
            w.write("\n");
            w.write("# The application service section\n");
            w.write("\n");
            w.write("LIMOC_SECTION=SERVICENAME_SV1\n");
            w.write("PRIMARY_IP=localhost\n");
            w.write("ALTERNATE_IP=localhost\n");
            w.write("PORT_NUM=2001\n");
            w.write("CONNECTION_TIMEOUT=500\n");
            w.write("AUTH_RECV_TIMEOUT=300\n");
            w.write("RECV_TIMEOUT=300\n");
            w.write("SRVR_APPID=SW1\n");
            w.write("#AUTHENTICATION_CLASS=com.infy.bbu.TestConnAuth\n");
            w.write("#AUTHENTICATION_LIB=certicomm.so CRTCMAuthFn\n");
            w.write("#ENCDEC_CLASS=com.infy.bbu.TestEncDec\n");
            w.write("#ENCDEC_FUNC=ClntUsr.so ClntEncDecFn\n");
            w.write("#REVERSAL_RECON_CLASS=ClntRevRecon.class\n");
            w.write("#REVERSAL_FUNC= ClntUsr.so ClntRevFn\n");
            w.write("#RECONN_FUNC=ClntUsr.so ClntReconFn\n");
            w.write("HANDLE_DUPLICATE_MSG=N\n");
            w.write("LIMO_PROTOCOL_VERSION=A0\n");
            w.write("SERVER_TYPE=D\n");
            w.write("\n");
            w.write("#LIMOC_SECTION=SERVICENAME_OPC\n");
            w.write("#PRIMARY_IP=opc-host.example\n");
            w.write("#ALTERNATE_IP=opc-host.example\n");
            w.write("#PORT_NUM=8952\n");
            w.write("#CONNECTION_TIMEOUT=500\n");
            w.write("#RECV_TIMEOUT=300\n");
            w.flush();
           
            TorteVanConfig lcc = new TorteVanConfig("lccfgtest.cfg");
			System.out.println("sTraceLogDirName : " + lcc.sTraceLogDirName);	
			System.out.println("sErrorLogDirName : " + lcc.sErrorLogDirName);
			if (null != lcc.OpConsoleCfg)
			{
				System.out.println("sOpConsolePrimaryHostAddress : " + lcc.OpConsoleCfg.sPrimaryHostAddress);	
				System.out.println("sOpConsoleAlternateHostAddress : " + lcc.OpConsoleCfg.sAlternateHostAddress);
				System.out.println("iOpConsolePortNumber : " + lcc.OpConsoleCfg.iPortNumber);
				System.out.println("iOpConsoleConnectionTimeout : " + lcc.OpConsoleCfg.iConnectionTimeOutMillis);
				System.out.println("iOpConsoleReceiveTimeout : " + lcc.OpConsoleCfg.iReceiveTimeOut);
			}
            System.out.println("Num services: " + lcc.ServiceConfigList.size());
			Iterator iter = lcc.ServiceConfigList.values().iterator();
            while (iter.hasNext())
            {
                TorteVanServiceConfig srvc = (TorteVanServiceConfig)iter.next();
				System.out.println("sPrimaryHostAddress : " + srvc.sPrimaryHostAddress);	
				System.out.println("sPrimaryHostAddress : " + srvc.sPrimaryHostAddress);	
				System.out.println("sAlternateHostAddress : " + srvc.sAlternateHostAddress);
				System.out.println("sServerAppId : " + srvc.sServerAppId);
				System.out.println("iPortNumber : " + srvc.iPortNumber);
				System.out.println("iConnectionTimeOutMillis : " + srvc.iConnectionTimeOutMillis);
				System.out.println("iAuthRecvTimeOut : " + srvc.iAuthRecvTimeOut);
				System.out.println("iReceiveTimeOut : " + srvc.iReceiveTimeOut);
				System.out.println("bCanHandleDuplicateMsg : " + srvc.bCanHandleDuplicateMsg);
				System.out.println("EncrDecr : " + srvc.EncrDecr);
				System.out.println("ConnAuth : " + srvc.ConnAuth);
				System.out.println("RevRecon : " + srvc.RevRecon);
				System.out.println("sProtocolVersion : " + srvc.sProtocolVersion);
				System.out.println("cServerType : " + srvc.cServerType);
            }
        } 
        finally 
        {
            w.close();
        }

    }
}
