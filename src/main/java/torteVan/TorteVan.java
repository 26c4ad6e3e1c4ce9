/*
 * Manages client connections to configured services: it opens them, exchanges request/response
 * messages framed by LimoHeader, and reports failures as numeric codes plus console alerts.
 * Constructors load a TorteVanConfig from a path or a stream, and TorteVanInitialize then sets up
 * the log files and the connection list. openConnection finds the service section, connects and
 * may authenticate through checkNReconnect and doConnAuth, then registers the handle. transieve
 * wraps send and recv with optional reversal and recon hooks and a single resend. Failing steps
 * store their code in the shared iErrorCode, which getErrorCode returns and getAlertCode negates
 * for alerts.
 */
package torteVan;

import java.io.File;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class TorteVan
{
/**
 * Possible return values 
 */
public static final int SUCCESS 			= 0;
/**
 * Return codes kept in iErrorCode. All failure codes are negative. getAlertCode flips the sign, so
 * RECV_FAILED (-4006) is sent to the console as alert 4006.
 */
public static final int FAILURE 			=-9999;
public static final int SERVICE_NOT_AVAILABLE		=-4000;
public static final int AUTHENTICATION_FAILED 		=-4001;
public static final int REVERSAL_FAILED_PREP_SEND 	=-4002;
public static final int REVERSAL_FAILED_ERR_IN_SEND 	=-4003;
public static final int REVERSAL_FAILED_REVERSAL 	=-4005;
public static final int RECV_FAILED			=-4006;
public static final int RECON_FAILED 			=-4007;
public static final int ENCRYPTION_FAILED		=-4008;
public static final int SEND_FAILED 			=-4009;
public static final int DECRYPTION_FAILED 		=-4010;
public static final int MAX_NUM_CONNECTIONS_REACHED	=-4011;
public static final int RESPONSE_MISMATCH		=-4012;
public static final int SRVR_ABNORMAL_TERMINATION    =  -4014;

/**
 * Smaller negative codes. TorteVanException.iErrorCode is compared against these, and recv also
 * stores some of them in the connection's own iErrorCode.
 */
public static final int INVALID_PARAMETER 		 = -6;
public static final int SOCKET_ERROR			 = -9;
public static final int INVALID_SERVER_TYPE		 = -10;
public static final int INVALID_SERVER			 = -11;
public static final int SRVR_CLOSED_CONN		 = -12;
public static final int ABNORMAL_TERMINATION_ERROR	 = -4;
public static final int SRVR_DIDNT_RESPOND_ERROR	 = -5;
public static final int MESG_LEN_ERROR			 = -13;
public static final int ABNORMAL_TERMINATION_ERROR_RAC = -7;
public static final int MAC_MISMATCH =-4015;
public static final int UNSUPPORTED_PROTOCOL_ERROR = -14;
/**
 * Passed as the prefix and component id of every alert this class raises internally.
 */
private static final String sAlertCodePrefix = "JLC";
private static final String sARCComponentId = "ARC";
private static final String sHelpURL = "LimoMsg.htm";
/**
 * Used by send when a service config has no protocol version, so such a connection is framed as
 * "A1".
 */
private static final String sCurrentVersion = "A1";

/**
 * Controls whether the ten-argument sendMessageToOpConsole writes its extra error-log line. send
 * sets it to true; the five- and seven-argument overloads set it back to false after delegating.
 * Because it is a shared instance field, the last caller's value is the one that applies.
 */
private boolean bLog = false;
private String sProcessId;
private String sUserId;
private String sExecutingAppId;
private String sOpConsoleAppId;
private int iMaxNumConnections;
/**
 * Holds only connections that passed checkNReconnect. Its size is compared against
 * iMaxNumConnections, and transieve uses membership to reject stale or foreign handles.
 */
private Vector ConnVect;
private TorteVanConfig Cfg;
private LogWriter log;
/**
 * Holds the code of the last failing step. It is set to SUCCESS only during initialization, so
 * after a failure getErrorCode keeps returning that code until another failure overwrites it.
 */
private int iErrorCode;

/**
 * Handle to a connection to Operations Console   
   Currently not used
 */

TorteVanConnection OpConsoleConn;
/**
 * Stays -1 unless the config has an operations console section.
 */
private int iOPCPort;
/**
 * These statics are shared by every instance. TorteVanInitialize overwrites sOPCProductId, so the
 * most recently initialized instance decides the product id in alerts for all instances.
 */
private static String sOPCProductId = "COR";
private static String sBankId = "";
private static String sCountryCode = "";

/**
 * Builds a fresh instance by re-reading the same config path with the same ids and connection
 * limit. No connections are carried over. It throws when the config recorded no file name.
 */
public TorteVan GetInitalizedObjectCopy() throws Exception
{
	String sProcessIdCopy = new String(sProcessId);
	String sUserIdCopy = new String(sUserId);
	String sExecutingAppIdCopy = new String(sExecutingAppId);
	String sOpConsoleAppIdCopy = new String(sOpConsoleAppId);
	int iMaxNumConnectionsCopy = iMaxNumConnections;

	String sConfFileCopy = null;
	TorteVan ObjCopy = null;
	
	if(Cfg.m_sConfigFile != null)
	{
		sConfFileCopy = new String(Cfg.m_sConfigFile);

		ObjCopy = new TorteVan(sProcessIdCopy,sUserIdCopy,sExecutingAppIdCopy,sOpConsoleAppIdCopy,sConfFileCopy,iMaxNumConnectionsCopy);
	}
	else
	{
		throw new Exception("Error in Creating Copy as Original Object is not created with config service name / file name");
	}
	return ObjCopy;
}
/**
   Constructor
   @param sProcessId - process id of calling process
   @param sUserId - user id of calling user
   @param sExecutingAppId - this is used to create the log file and also used as the operations console application id
   @param sConfFile - string containing the full path of config file
   @param iMaxNumConnections - the maximum number of connections the application can open simultaneously.  
 **/

public TorteVan(String sProcessId, String sUserId, String sExecutingAppId, String sConfFile,
		       int iMaxNumConnections) throws Exception
{
	// Uses sExecutingAppId for both the log-file name and the operations console application id.
	this(sProcessId,sUserId,sExecutingAppId,sExecutingAppId,sConfFile,iMaxNumConnections); 
}

/**
   Constructor
   @param sProcessId - process id of calling process
   @param sUserId - user id of calling user
   @param sExecutingAppId - this is used to create the log file
   @param sOpConsoleAppId - this is used while sending messages to operations console.
   @param sConfFile - string containing the full path of config file or the service name for the config file
   @param iMaxNumConnections - the maximum number of connections the application can open simultaneously.  
 **/
public TorteVan(String sProcessId,String sUserId, String sExecutingAppId, String sOpConsoleAppId,
                          String sConfFile, int iMaxNumConnections) throws Exception
{
	// The config must be loaded first, because TorteVanInitialize reads the log directories and
	// the console section from Cfg.
	setClientConfig(sConfFile);
	
	TorteVanInitialize(sProcessId,sUserId,sExecutingAppId,sOpConsoleAppId,iMaxNumConnections);

}

/**
   Constructor
   @param sProcessId - process id of calling process
   @param sUserId - user id of calling user
   @param sExecutingAppId - this is used to create the log file and also used as the operations console application id
   @param is_ConfigParams - An InputStream containing the Configuration parameters 
   @param iMaxNumConnections - the maximum number of connections the application can open simultaneously.  
 **/

public TorteVan(String sProcessId, String sUserId, String sExecutingAppId, InputStream is_ConfigParams,
		       int iMaxNumConnections) throws Exception
{
	// The stream variant also reuses sExecutingAppId as the console application id.
	this(sProcessId,sUserId,sExecutingAppId,sExecutingAppId,is_ConfigParams,iMaxNumConnections); 
}

/**
   Constructor
   @param sProcessId - process id of calling process
   @param sUserId - user id of calling user
   @param sExecutingAppId - this is used to create the log file
   @param sOpConsoleAppId - this is used while sending messages to operations console.
   @param is_ConfigParams - An InputStream containing the Configuration parameters 
   @param iMaxNumConnections - the maximum number of connections the application can open simultaneously.  
 **/
public TorteVan(String sProcessId,String sUserId, String sExecutingAppId, String sOpConsoleAppId,
                          InputStream is_ConfigParams, int iMaxNumConnections) throws Exception
{
	// Same order as the path constructor: load the config, then initialize.
	setClientConfig(is_ConfigParams);
	TorteVanInitialize(sProcessId,sUserId,sExecutingAppId,sOpConsoleAppId,iMaxNumConnections);

}

public void setClientConfig(String sConfFile) throws Exception
{

	// Replaces the whole config object. Connections opened earlier keep the service config they
	// were created with.
	Cfg = new TorteVanConfig(sConfFile);
	
}
public void setClientConfig(InputStream is_ConfigParams) throws Exception
{

	Cfg = new TorteVanConfig(is_ConfigParams);
}
/**
 * Must run after setClientConfig, since every value it derives comes from Cfg.
 */
public void TorteVanInitialize(String sProcessId,String sUserId, String sExecutingAppId, String sOpConsoleAppId,
                          int iMaxNumConnections) throws Exception
{

	iOPCPort = -1;
	this.sProcessId = sProcessId;
	this.sUserId = sUserId;
	this.sExecutingAppId = sExecutingAppId;
	this.sOpConsoleAppId = sOpConsoleAppId;
	this.iMaxNumConnections = iMaxNumConnections;
	// The initial capacity equals the limit, but the Vector can still grow. The limit itself is
	// enforced in openConnection.
	ConnVect = new Vector(this.iMaxNumConnections);
	
	// The log names join process, user and app ids. For example, "P1", "U1" and "APP" give
	// P1_U1_APP.log in the error directory and P1_U1_APP.evt in the trace directory.
	String sFileName = this.sProcessId + "_"+ this.sUserId+"_"+sExecutingAppId;
	String sLogFileName = Cfg.sErrorLogDirName + File.separator+sFileName+".log";
	String sEvtFileName = Cfg.sTraceLogDirName + File.separator+sFileName+".evt";
	
	sOPCProductId =  Cfg.sOPCProductId;
	log = new LogWriter(sLogFileName,sEvtFileName);

	// Without a console section, iOPCPort keeps the -1 set above.
	if (null != Cfg.OpConsoleCfg)
	{
		iOPCPort = Cfg.OpConsoleCfg.iPortNumber;
	}
	iErrorCode=SUCCESS;
	
}

/**
   CreateServiceCopy
   @param sServiceName - service name in the config file,
   return - copy of the limoclientserviceconfig with the given service name 
 **/
    
public TorteVanServiceConfig CreateServiceCopy(String sServiceName)
{       

	String ServiceName="SERVICENAME_";// service configs are looked up with the prefix SERVICENAME_
	ServiceName=ServiceName+sServiceName;
	// A service name "PAY" is looked up as section "SERVICENAME_PAY".
	TorteVanServiceConfig local=Cfg.getServiceConfig(ServiceName);
    	
    	if(null == local)
    	{
    		return null; 
    	}

	// Returns a copy, so callers can change it and register it under a new name through
	// AddNewService without touching the loaded section.
	return local.copy();
}

/**
   AddNewService
   @param sServiceName - service name in the config file,
   @param Copy - copy of the limoclientserviceconfig with the given servicename. 
 **/

public void AddNewService(String sServiceName,  TorteVanServiceConfig Copy)
{

	String ServiceName="SERVICENAME_";// service configs are looked up with the prefix SERVICENAME_
	ServiceName=ServiceName+sServiceName;
    	// Registers Copy under the prefixed name, so openConnection with the bare name can find it
    	// afterwards.
    	Cfg.createServiceConfig(ServiceName, Copy);
}

/**
   getErrorCode  
 **/

public int getErrorCode()
{
	return iErrorCode;
}
/*
   to define a common method for getting the alert code
*/
private int getAlertCode()
{
   // Negates the current error code. For example, MAX_NUM_CONNECTIONS_REACHED (-4011) becomes
   // alert 4011.
   return(-1*iErrorCode);
}


/**
   openConnection: 
   @param sServiceName - must be available in the config file
   @param sClientAppId - the client's name for this service, used for setting the server name in auth / encr calls
   @param bTrace - is tracing to be enabled
 **/ 

public Object openConnection(String sServiceName, String sClientAppId, boolean bTrace)
{

	TorteVanServiceConfig local;
	TorteVanConnection conn;
	if(bTrace)
	{
		log.writeEventLog("Opening connection to service "+sServiceName);
	}
	
	// create the connection
	if(ConnVect.size() >= iMaxNumConnections)
	{
		// there is no slot 
		setErrorCode(MAX_NUM_CONNECTIONS_REACHED);
		// Severity '3' is used here and for unreachable services; most other alerts use '1'. For
		// example, with a limit of 2 and two open handles, a third call returns null and sends
		// alert 4011.
		sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'3',"Maximum number of connections ("+iMaxNumConnections+") reached",'A',sOPCProductId,sBankId,sCountryCode,"");
		return null;
	}

	
	String ServiceName="SERVICENAME_";// service configs are looked up with the prefix SERVICENAME_
	ServiceName=ServiceName+sServiceName;
	// A missing section returns null, which is reported as INVALID_PARAMETER below.
	local=Cfg.getServiceConfig(ServiceName);
	
	if(local  == null)  // getting null when service name not available in config file
	{
		setErrorCode(INVALID_PARAMETER);
		log.writeErrorLog("Service Name["+sServiceName+"] Section Is Not Available");
		return null;					
	}
	
	// a TorteVanConnection constructor call/////////////////////////////////
	conn = new TorteVanConnection( local, sServiceName, sClientAppId,
									bTrace);
	
	if(null == conn)
	{
		
		setErrorCode(INVALID_PARAMETER);
		log.writeErrorLog("TorteVanConnection constructor call failed");
		return null;
	}

	////////////////  CHECK AND RECONNECT ////////////////////////////
	if (0 != checkNReconnect(conn))
	{
		// checkNReconnect has already set the error code and sent the alert, and the connection is
		// not in ConnVect, so it uses no slot.
		return null;
	}

	try
	{
		// The non-short-circuit & evaluates both operands. The cast to SSLSocket is made only when
		// SSL mode is on. Exceptions while reading the session are logged, and the connection is
		// still kept.
		if (bTrace & conn.CLCfg.bSSLMode)
		{
			SSLSession sessinfo = ((SSLSocket)(conn.Sock)).getSession();
			log.writeEventLog("Connected to secure service [" + sServiceName + "] with protocol [" + sessinfo.getProtocol() + "] and cipher suite [" + sessinfo.getCipherSuite() + "]");
		}
	}
	catch(Exception e){
		log.writeErrorLog(e.toString());
	}
	// The handle is registered only after a successful connect and authentication, so the caller
	// receives a usable handle or null.
	ConnVect.addElement(conn);
	return conn;
	
}
/**
   openConnection: 
   @param sServiceName - must be available in the config file
   @param sClientAppId - the client's name for this service, used for setting the server name in auth / encr calls
   @param bTrace - is tracing to be enabled
 **/ 

 public Object openConnection(String sServiceName, String sClientAppId, boolean bTrace, IClientCertDetails ClientDetails)
{
	TorteVanServiceConfig local;
	TorteVanConnection conn;
	if(bTrace)
	{
		log.writeEventLog("Opening connection to service "+sServiceName);
	}
	
	// create the connection
	if(ConnVect.size() >= iMaxNumConnections)
	{
		// there is no slot 
		setErrorCode(MAX_NUM_CONNECTIONS_REACHED);
		sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'3',"Maximum number of connections ("+iMaxNumConnections+") reached",'A',sOPCProductId,sBankId,sCountryCode,"");
		return null;
	}
	String ServiceName="SERVICENAME_";// service configs are looked up with the prefix SERVICENAME_
	ServiceName=ServiceName+sServiceName;
	local=Cfg.getServiceConfig(ServiceName);

	if(local  == null)  // getting null when service name not available in config file
	{
		setErrorCode(INVALID_PARAMETER);
		log.writeErrorLog("Service Name["+sServiceName+"] Section Is Not Available");
		return null;					
	}
	
	// a TorteVanConnection constructor call/////////////////////////////////
	conn = new TorteVanConnection(local, sServiceName, sClientAppId,bTrace, ClientDetails);
	
	if(null == conn)
	{
		
		setErrorCode(INVALID_PARAMETER);
		log.writeErrorLog("TorteVanConnection constructor call failed");
		return null;
	}

	////////////////  CHECK AND RECONNECT ////////////////////////////
	if (0 != checkNReconnect(conn))
	{
		return null;
	}

	try
	{
		if (bTrace & conn.CLCfg.bSSLMode)
		{
			SSLSession sessinfo = ((SSLSocket)(conn.Sock)).getSession();
			log.writeEventLog("Connected to secure service [" + sServiceName + "] with protocol [" + sessinfo.getProtocol() + "] and cipher suite [" + sessinfo.getCipherSuite() + "]");
		}
	}
	catch(Exception e){}
	//Added only after the connection to server is successful
	ConnVect.addElement(conn);
	// Unlike the three-argument variant, exceptions while logging SSL session details are ignored
	// here without any log entry.
	return conn;
}

/**
   closeConnection: 
   @param connectionHandle - the handle obtained form the openConnection function
 **/

public void closeConnection(Object connectionHandle)
{
	TorteVanConnection conn=null;

	// A null handle is ignored, so it is harmless to close the result of a failed openConnection.
	if( null == connectionHandle )
	{
		return;
	}
	conn = (TorteVanConnection)connectionHandle;
	if(conn.bTrace)
	{
		log.writeEventLog("Closing connection to service "+conn.sServiceName);
	}

	// Disconnects before removing the handle. Afterwards transieve rejects the same handle with
	// INVALID_PARAMETER.
	conn.disconnect();
	ConnVect.removeElement(connectionHandle);

}

/**
	GetClientID: To get the client id associated with the TorteVanConnection Object
	@param connectionHandle - the handle obtained form the openConnection function
**/
public String GetClientID(Object connectionHandle)
{
	TorteVanConnection conn=null;
	
	if(null == connectionHandle)
	{
		return null;
	}

	// The handle is cast without checking membership in ConnVect, so a closed handle still returns
	// its stored client id.
	conn = (TorteVanConnection) connectionHandle;

	if(conn.bTrace)
	{
		log.writeEventLog("Getting unique clientId for service "+conn.sServiceName);
	}

	return (conn.GetClientID());
}
/**
	SetClientID: To set the client id associated with the TorteVanConnection Object
	@param connectionHandle - the handle obtained form the openConnection function
**/
public void SetClientID(Object connectionHandle, String sUID)
{
	TorteVanConnection conn=null;
	
	if(null == connectionHandle)
	{
		return;
	}

	conn = (TorteVanConnection) connectionHandle;

	if(conn.bTrace)
	{
		log.writeEventLog("Setting unique clientId for service "+conn.sServiceName);
	}

	// Only forwards to the connection. The server id is also overwritten by recv each time a
	// dedicated-server header arrives without an error code.
	conn.SetClientID(sUID);
}
/**
	GetServerID: To get the server id associated with the TorteVanConnection Object
	@param connectionHandle - the handle obtained form the openConnection function
**/
public String GetServerID(Object connectionHandle)
{
	TorteVanConnection conn=null;
	
	if(null == connectionHandle)
	{
		return null;
	}

	// Returns the id last stored through SetServerID or by recv from a dedicated-server response
	// header.
	conn = (TorteVanConnection) connectionHandle;

	if(conn.bTrace)
	{
		log.writeEventLog("Getting serverId for service "+conn.sServiceName);
	}

	return (conn.GetServerID());
}
/**
	SetServerID: To set the server id associated with the TorteVanConnection Object
	@param connectionHandle - the handle obtained form the openConnection function
**/

public void SetServerID(Object connectionHandle, String sUID)
{
	TorteVanConnection conn=null;
	
	if(null == connectionHandle)
	{
		return;
	}

	conn = (TorteVanConnection) connectionHandle;

	if(conn.bTrace)
	{
		log.writeEventLog("Setting unique serverId for service "+conn.sServiceName);
	}

	conn.SetServerID(sUID);
}

/**
   transieve: 
   @param connectionHandle - the handle obtained form the openConnection function
   @param request - the data to be sent to the service, the data must be in byte array.
 **/
public byte[] transieve(Object connectionHandle, byte[] request)
{
	TorteVanConnection conn;
	
	conn = (TorteVanConnection) connectionHandle;
	// Only protocol "A2" allows payloads above 999999 bytes. For example, a 1000000-byte request
	// on "A1" fails with MESG_LEN_ERROR before anything is sent.
	if(request.length > 999999 && !(conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A2")))
	{
		setErrorCode(MESG_LEN_ERROR);
		log.writeErrorLog("Message length greater than 999999 for protocol version ["+conn.CLCfg.sProtocolVersion+"]");
		return null;
	}
	if(request.length > Integer.MAX_VALUE && (conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A2")))
        {
                setErrorCode(MESG_LEN_ERROR);
                log.writeErrorLog("Message length greater than 2147483647 for protocol version ["+conn.CLCfg.sProtocolVersion+"]");
                return null;
        }
	
	// Locking on the handle lets only one thread at a time run a request/response exchange on that
	// connection, so responses are not matched to the wrong request.
	synchronized(connectionHandle)
	{			
		// The handle must still be registered. Closed handles and handles from another instance
		// fail here.
		if(-1 == ConnVect.indexOf(connectionHandle))
		{
			setErrorCode(INVALID_PARAMETER);
			log.writeErrorLog("The connection handle specified is invalid");
			return null;
		}
		else
		{
			// A failed exchange closes the connection and removes it from ConnVect. The caller
			// must open a new one before sending again.
			byte resp[]=transieveWithReconResend(connectionHandle,request);
			if(resp == null)
				closeConnection(connectionHandle);
			return(resp);
		}
	}
}


/**
   transieve, also returning the connection's error code in periRespCode[0]
 **/
public byte[] transieve(Object connectionHandle, byte[] request, int[] periRespCode)
{
	byte [] response=transieve(connectionHandle,request);

	// Copies the connection's own code, which recv sets for server-termination cases, into
	// periRespCode[0]. The array must have at least one element.
	periRespCode[0] = ((TorteVanConnection)connectionHandle).iErrorCode;
               
	return response;
}

/**
 * Adds the reversal and recon hooks and the duplicate resend around transieveWithoutReconResend.
 * The order is: reverse(PREPARE_FOR_SEND), then send/recv, then on failure either
 * reverse(ERROR_IN_SEND), a resend or reverse(REVERSE), and on success recon.
 */
private byte[] transieveWithReconResend(Object connectionHandle, byte[] request)
{
	TorteVanConnection conn;
	int[] errorCode = new int[1];
	conn = (TorteVanConnection) connectionHandle;
	int iSends = 0;
	int reversal_fun_return_code;
	
	if(null != conn.CLCfg.RevRecon)
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Calling reversal function before send to service "+conn.sServiceName);
		}
		// The hook runs before any bytes leave, so a nonzero result aborts the request without
		// sending it.
		reversal_fun_return_code=conn.CLCfg.RevRecon.reverse(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId,request,LimoRevRecon.PREPARE_FOR_SEND);
		if(conn.bTrace)
		{
			log.writeEventLog("Returned from reversal function before send to service "+conn.sServiceName);
		}
		if(0 != reversal_fun_return_code)
		{
			// error  : the reversal function didn't work 
			setErrorCode(REVERSAL_FAILED_PREP_SEND);
			sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Reversal function of message to service "+conn.sServiceName+" failed while preparing to send message",'A',sOPCProductId,sBankId,sCountryCode,"");
			return null;
		} 
	}
	byte[] resp;
	// The loop repeats only through the continue in the default case. Every other path in the
	// switch returns.
	while(null == (resp = transieveWithoutReconResend(conn,request,errorCode)))
	{
		switch(errorCode[0])
		{
			// A failed send is not retried here, because transieveWithoutReconResend has already
			// tried the alternate server once.
			case SEND_FAILED:
					if(null != conn.CLCfg.RevRecon)
					{
						if(conn.bTrace)
						{
							log.writeEventLog("Calling reversal function for error in sending to service "+conn.sServiceName);
						}
						reversal_fun_return_code=(conn.CLCfg.RevRecon).reverse(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId,request,LimoRevRecon.ERROR_IN_SEND);
						if(conn.bTrace)
						{
							log.writeEventLog("Returned from reversal function after error sending to service "+conn.sServiceName);
						}
						if(0 !=  reversal_fun_return_code)
						{
							setErrorCode(REVERSAL_FAILED_ERR_IN_SEND);
							sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Reversal function of message to service "+conn.sServiceName+" failed while handling error in sending message",'A',sOPCProductId,sBankId,sCountryCode,"");
							return null;
						}
					}
					// Even after a successful ERROR_IN_SEND reversal, the request is reported as
					// failed with null.
					return null;			
			default:
					// A resend happens only when the service accepts duplicates. For example,
					// iSends 0 goes to 1, which is below 2, so the request is sent once more. A
					// second failure then comes here with iSends 1 and goes on to the reversal
					// below.
					if(0 == iSends && conn.CLCfg.bCanHandleDuplicateMsg)
					{
						sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Error in receiving response. Resending message to service "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
						if(++iSends < 2 && conn.CLCfg.bCanHandleDuplicateMsg)
						{
							continue;
						}
						break;
					}
					if(null != conn.CLCfg.RevRecon)
					{
						if(conn.bTrace)
						{
							log.writeEventLog("Calling reversal function for reversal of message sent to "+conn.sServiceName);
						}
						// A failed REVERSE hook raises an alert but does not change iErrorCode, so
						// the caller still sees the receive-side error code.
						reversal_fun_return_code=conn.CLCfg.RevRecon.reverse(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId,request,LimoRevRecon.REVERSE);
						if(conn.bTrace)
						{
							log.writeEventLog("Returned from reversal function after reversal for service "+conn.sServiceName);
						}
						if(0 != reversal_fun_return_code)
						{
							sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Reversal function of message to service "+conn.sServiceName+" failed while reversing message",'A',sOPCProductId,sBankId,sCountryCode,"");
						}
					}
					
					// This alert is raised whether or not a reversal hook exists.
					sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Error receiving from service "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
					return null;
		}
		break;
	}
	if(null != conn.CLCfg.RevRecon)
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Calling recon function after receiving from service "+conn.sServiceName);
		}
		// Recon gets both the request and the response. A nonzero result discards the response and
		// reports RECON_FAILED.
		reversal_fun_return_code=conn.CLCfg.RevRecon.recon(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId,request, resp);
		if(conn.bTrace)
		{
			log.writeEventLog("Returned from recon function after receiving response from service"+conn.sServiceName);
		}
		if(0 != reversal_fun_return_code)
		{
			setErrorCode(RECON_FAILED);
			sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Recon function of message to service "+conn.sServiceName+" failed after receiving message",'A',sOPCProductId,sBankId,sCountryCode,"");
			return null;
		}
	}
	return resp;
}
/**
 * Runs one send followed by one recv and reports which half failed through errorCode[0]. The auth
 * exchange also uses it, so it runs no hooks and no resend.
 */
private byte[] transieveWithoutReconResend(TorteVanConnection conn, byte[] request, int[] errorCode)
{       
	byte[] resp;
	
	if(conn.bTrace)
	{
		log.writeEventLog("Sending to service "+conn.sServiceName);
	}
	if(0 != send(conn,request,true))
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Send to service "+conn.sServiceName+" failed");
		}		// try the alternate server or reopen to alternate
		// A second send is tried only when the instance error is SEND_FAILED and the connection is
		// flagged as in error. In that case send calls checkNReconnect before writing, which
		// reopens the connection.
		if(SEND_FAILED != getErrorCode() || true != conn.bInError)
		{
			errorCode[0] = SEND_FAILED;
			return null;
		}
		// Try the alternate server
		if(0 != send(conn,request,true))
		{
			if(conn.bTrace)
			{
				log.writeEventLog("Send to alternate server for service "+conn.sServiceName+" failed");
			}
			errorCode[0] = SEND_FAILED;
			return null;
		}
		else
		{
			if(conn.bTrace)
			{
				log.writeEventLog("Send to alternate server for service "+conn.sServiceName+" successful");
			}
		}
	}
	if(conn.bTrace)
	{
		log.writeEventLog("Sent to service "+conn.sServiceName);
	}
	if(conn.bTrace)
	{
		log.writeEventLog("Receiving from service "+conn.sServiceName);
	}
	// recv checks the message number, the length, the MAC and decoding. Any of these failing
	// reaches here as RECV_FAILED in errorCode[0], while iErrorCode keeps the more specific code.
	if(null == (resp = recv(conn,true)))
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Receive from service "+conn.sServiceName+" failed");
		}
		errorCode[0] = RECV_FAILED;
		return null;
	}
	else
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Received from service "+conn.sServiceName);
		}
		// A zero here makes transieveWithReconResend exit its loop.
		errorCode[0]=0;
		return resp;
	}
}
/**
 * Builds and writes one framed message. Returns 0 on success or FAILURE, after setting iErrorCode
 * on most failure paths.
 */
private int send(TorteVanConnection conn, byte[] buf, boolean bNotify)
{
        // Sets bLog to true before any alert below, so the ten-argument alert method writes its
        // extra log line for send-side failures.
        bLog = true;
	// The three-byte filler starts as spaces. It is passed to clntEncode and to the header
	// builder, so the encode hook can fill it in.
	byte[] btFiller = new byte[3];
	for(int i = 0; i < btFiller.length; i++)
	{
		btFiller[i] = ' ';
	}
	
	byte[] MacBytes = null;
	JMAC JMACObject = null;
	if(conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A2"))
	{
		JMACObject = new JMAC();
		if(null == JMACObject)
		{
			log.writeEventLog("Could not create the JMAC Object");
			return FAILURE;
		}

		try
		{
			// For "A2", the MAC is computed over the request before the encode hook runs, using
			// the configured hash algorithm.
			MacBytes = JMACObject.GenerateMac(buf,conn.CLCfg.sHashAlgo);
		}
		catch(InvalidKeyException e)
		{
			log.writeEventLog("GenerateMac method failed - InvalidKeyException"+e.getMessage());
			log.writeExceptionLog(e);
			return FAILURE;
		}
		catch(NoSuchAlgorithmException e)
		{
			log.writeEventLog("GenerateMac method failed - NoSuchAlgorithmException"+e.getMessage());
			log.writeExceptionLog(e);
			return FAILURE;
		}
		
	}

	// A connection flagged in error is reconnected, and may re-authenticate, before writing. The
	// flag is cleared only after that succeeds.
	if(conn.bInError)
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Opening connection to alternate server for service "+conn.sServiceName);
		}
		if(0 != checkNReconnect(conn))
		{
			return FAILURE;
		}
		conn.bInError = false;
	}

	if(null != conn.CLCfg.EncrDecr)
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Calling encode function before send to service "+conn.sServiceName);
		}
		// The encode hook may replace the buffer, so the header length below uses the encoded
		// size.
		buf = ((conn.CLCfg.EncrDecr).clntEncode(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId,buf,btFiller));
		if(conn.bTrace)
		{
			log.writeEventLog("Returned from encode function before send to service "+conn.sServiceName);
		}
		if(null == buf)
		{
			setErrorCode(ENCRYPTION_FAILED);
			if(bNotify)
			{
            	sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Encryption function for service "+conn.sServiceName+" failed",'A',sOPCProductId,sBankId,sCountryCode,"");
			}
			return FAILURE;        
		}
	}

/* decide on which header type to select */
	if(null == conn.CLCfg.sProtocolVersion)
	{
		// Writes the default version back into the shared service config, so later calls on this
		// connection see "A1".
		conn.CLCfg.sProtocolVersion = sCurrentVersion;
	}
	
	if(conn.bTrace)
	{
		log.writeEventLog("Limo Header Version is "+conn.CLCfg.sProtocolVersion+" Server Type is "+ conn.CLCfg.cServerType);
	}
	
	// Protocol "A0", or a version of two spaces, cannot be used with a dedicated server type 'D'
	// or 'd'.
	if((conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A0") || conn.CLCfg.sProtocolVersion.equals("  ")) && ('D' == conn.CLCfg.cServerType || 'd' == conn.CLCfg.cServerType))
	{
		setErrorCode(INVALID_SERVER_TYPE);
		if(bNotify)
		{
			sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Dedicated Server Connection is not supported in this version "+conn.CLCfg.cServerType+" invalid",'A',sOPCProductId,sBankId,sCountryCode,"");
		}
		return FAILURE;
	}
	
	if(conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A2"))
	{
		try
		{
			// Only the "A2" header includes the MAC bytes. Other versions use the overload without
			// a MAC.
			if (0 == conn.send((LimoHeader.getLimoSendHeader(conn,btFiller,buf.length,MacBytes)), buf))
			{
				return 0;
			}
			else
			{
				setErrorCode(SEND_FAILED);
				if (bNotify)
				{
					sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Send message to service name "+conn.sServiceName+" failed",'A',sOPCProductId,sBankId,sCountryCode,"");
				}
				return FAILURE;
			}

		}
		catch(TorteVanException e)
		{
			// Only UNSUPPORTED_PROTOCOL_ERROR raises an alert. Other header errors just store the
			// exception's code.
			if(e.iErrorCode == UNSUPPORTED_PROTOCOL_ERROR)
			{
				setErrorCode(UNSUPPORTED_PROTOCOL_ERROR);
				if(bNotify)
				{
					sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Send message to service name "+conn.sServiceName+" failed",'A',sOPCProductId,sBankId,sCountryCode,"");
				}
				return FAILURE;
			}
			else
			{
				setErrorCode(e.iErrorCode);
				return FAILURE;
			}
		}
	}	
	else
	{
		try
		{
			// Same handling as the "A2" branch, but without a MAC in the header.
			if (0 == conn.send(LimoHeader.getLimoSendHeader(conn,btFiller,buf.length), buf))
			{
				return 0;
			}
			else 
			{
				setErrorCode(SEND_FAILED);
				if (bNotify)
				{
					sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Send message to service name "+conn.sServiceName+" failed",'A',sOPCProductId,sBankId,sCountryCode,"");
				}
				return FAILURE;
			}
		}
		catch(TorteVanException e)
		{
			if(e.iErrorCode == UNSUPPORTED_PROTOCOL_ERROR)
			{
				setErrorCode(UNSUPPORTED_PROTOCOL_ERROR);
				
				if(bNotify)
				{
					sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Send message to service name "+conn.sServiceName+" failed",'A',sOPCProductId,sBankId,sCountryCode,"");
				}
				return FAILURE;
			}
			else
			{
				setErrorCode(e.iErrorCode);
				return FAILURE;
			}
		}
	}
}

/**
 * Reads a fixed-size header whose size depends on protocol and server type, validates it, then
 * reads the payload, checks the "A2" MAC and runs the decode hook. It returns the payload, or null
 * after setting iErrorCode and usually conn.bInError.
 */
private byte[] recv(TorteVanConnection conn, boolean bNotify)
{
            
	byte[] btFiller = new byte[3];
	byte[] buf = null;
	byte[] MacBytes = null;
	LimoHeader header=null;
	// to intialise the filler bytes
	for(int i = 0; i < btFiller.length; i++)
	{
		btFiller[i] = ' ';
	}

	/* Check if Already in Error State*/
	if(conn.bInError)
	{
		// Once a connection is flagged in error, no read is tried until send reconnects and clears
		// the flag.
		setErrorCode (SERVICE_NOT_AVAILABLE);
		return null;
	}
	// header size depends on protocol version and server type
	byte[] btHeaderSize=null;
	// The header length is set by version and server type: "A1" uses 81 bytes for dedicated
	// servers and 29 otherwise, and "A2" uses 109 and 57. Any other version besides "A0" is
	// rejected.
	if((conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A0") || conn.CLCfg.sProtocolVersion.equals("  ")))
	{
		btHeaderSize = new byte[LimoHeader.LIMO_HEADER_LEN];
	}
	else
	{
		if (conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A1"))
		{
			if ('D' == conn.CLCfg.cServerType || 'd' == conn.CLCfg.cServerType)
			{
				btHeaderSize = new byte[81];
			}
			else 
			{
				btHeaderSize = new byte[29];
			}
		}
		else if (conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A2"))
		{
			if ('D' == conn.CLCfg.cServerType || 'd' == conn.CLCfg.cServerType)
			{
				btHeaderSize = new byte[109];
			}
			else 
			{
				btHeaderSize = new byte[57];
			}
		}
		else
		{
			setErrorCode(UNSUPPORTED_PROTOCOL_ERROR);
			if(bNotify)
			{
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"recv function for service "+conn.sServiceName+" failed",'A',sOPCProductId,sBankId,sCountryCode,"");
			}
			return null;
		}
	}
		
	int response;
	// A nonzero result from the header read skips header parsing and goes to the error handling
	// after this block.
	if (0 == (response = conn.recv(btHeaderSize)))
	{
		header = LimoHeader.getLimoRecvHeader(btHeaderSize);

		// Only the dedicated-server sizes, 81 and 109, carry a server error code and a server id.
		if(81 == btHeaderSize.length || 109 == btHeaderSize.length)
		{
			// Recognized server error codes flag the connection as in error and return null. An
			// unrecognized non-blank code falls through to the normal length and number checks.
			if (!(header.sErrCode.equals(""))) //if errcode non-blank, then its error from server
			{
				if(header.sErrCode.equals("9999"))//The client connected to wrong dedicated server
				{
					if(conn.bTrace)
					{
						log.writeEventLog("This request is sent to wrong Limo server for processing. Error Num is - ["+header.sErrCode+"]");
					}
					setErrorCode(INVALID_SERVER);
					if(bNotify)
					{
						sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Client tried to connect to invalid server for service "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
					}
					conn.bInError=true;
					return null;
				}
				else if(header.sErrCode.equals("9990"))//The server closed the connection
				{
					if(conn.bTrace)
					{
						log.writeEventLog("Error occurred while receiving message from corresponding dedicated server. Error Num is - ["+header.sErrCode+"]");
					}
					setErrorCode(SRVR_CLOSED_CONN);
					if(bNotify)
					{
						sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Server closed connection for service "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
					}
					conn.bInError=true;
					return null;
				}
				else if(header.sErrCode.equals("9991"))
				{
					if(conn.bTrace)
					{
						log.writeEventLog("Error occurred while sending message to corresponding dedicated server. Error Num is - ["+header.sErrCode+"]");
					}
					setErrorCode(SRVR_CLOSED_CONN);
					if(bNotify)
					{
						sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"",'A',sOPCProductId,sBankId,sCountryCode,"");
					}
					conn.bInError=true;
					return null;
				}
			}
			else
			{
				// set the server id value here header.sServerId
				conn.SetServerID(header.sServerId);
			}

		}
		
		// A negative length is always rejected. Lengths above 999999 are accepted only for "A2",
		// the same limit transieve applies to requests.
		if(header.iDataLen < 0 || (header.iDataLen > 999999 && !(conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A2"))))
		{
			setErrorCode(MESG_LEN_ERROR);
			log.writeErrorLog("Invalid message length ["+header.iDataLen+"] received from service "+conn.sServiceName+" for protocol version ["+conn.CLCfg.sProtocolVersion+"]");
			conn.bInError=true;
			return null;
		}

		buf = new byte[header.iDataLen];    //common for all protocols
		
		// These fixed message numbers mark server-side termination. They also set conn.iErrorCode,
		// which the three-argument transieve returns to the caller.
		if(header.iMessageNumber == -99999)
		{
			setErrorCode(SRVR_ABNORMAL_TERMINATION);
			conn.iErrorCode = ABNORMAL_TERMINATION_ERROR;
			conn.bInError=true;
			log.writeEventLog("Core dump in server " );
			return null;
			
		}

		if(header.iMessageNumber == -99998)
		{
			setErrorCode(SRVR_DIDNT_RESPOND_ERROR);
			conn.iErrorCode = SRVR_DIDNT_RESPOND_ERROR;
			conn.bInError=true;
			log.writeEventLog("Server has terminated before responding");
			return null;
		}

		 if(header.iMessageNumber == -99997)
                {
                        setErrorCode(SRVR_ABNORMAL_TERMINATION);
                        conn.iErrorCode = ABNORMAL_TERMINATION_ERROR_RAC;
                        conn.bInError=true;
                        log.writeEventLog("Server has abnormally terminated because of RAC error");
                        return null;
                }


		// The response must carry one less than the connection's current counter. For example,
		// with conn.iMessageNumber 8, only a header number of 7 is accepted.
		if(header.iMessageNumber != conn.iMessageNumber-1)
		{
			setErrorCode(RESPONSE_MISMATCH);
			if(bNotify)
			{
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Response not matching request for service "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
			}
			conn.bInError=true;
			log.writeEventLog("Wrong response recieved");
			return null;
		}

		// Fills the buffer sized by the header length. Its result is checked below, together with
		// the header-read result.
		response = conn.recv(buf);
	}

	if(0 != response)
	{
		setErrorCode(RECV_FAILED);
		// Both cases set RECV_FAILED. A timeout differs only in the alert and log text.
		switch(response)
		{
			case TorteVanConnection.TIMEOUT_ERROR:
				if(bNotify)
				{
					sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Timed out while receiving from service name "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
					log.writeEventLog("Timed out while receiving from service name "+conn.sServiceName);
				}        
				break;
			default:
				if(bNotify)
				{
					sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Error while receiving from service name "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
					log.writeEventLog("Error while receiving from service name "+conn.sServiceName);
				}        
				break;
		}
		conn.bInError=true;
		return null;
	}

	if(conn.CLCfg.sProtocolVersion.equalsIgnoreCase("A2"))
	{
		JMAC JMACObject = new JMAC();
		if( null == JMACObject)
		{
                        log.writeEventLog("Could not get MAC Object");
                        return null;
                }
		
		try
		{
			// The MAC is computed over the received bytes before the decode hook runs, with the
			// hash type named in the header.
			MacBytes = JMACObject.GenerateMac(buf,new String(header.abHashType));
		}
		catch(InvalidKeyException e)
		{
			log.writeEventLog("GenerateMac method failed in recv - InvalidKeyException"+e.getMessage());
			log.writeExceptionLog(e);
			return null;
		}
		catch(NoSuchAlgorithmException e)
		{
			log.writeEventLog("GenerateMac method failed in recv - NoSuchAlgorithmException"+e.getMessage());
			log.writeExceptionLog(e);
			return null;
		}

		// bcompareByte compares only as many bytes as the computed MAC holds.
		if (!bcompareByte(MacBytes, header.abMAC))
		{
			if(conn.bTrace)
			{
				log.writeEventLog("MAC value mismatch while Receving from Server. Error Num is - ["+header.sErrCode+"]");
			}
			setErrorCode(MAC_MISMATCH);
			if(bNotify)
			{
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"MAC value mismatch "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
			}
			conn.bInError=true;
			return null;
		}
	}

	if(null != conn.CLCfg.EncrDecr)
	{
		if(conn.bTrace)
		{
			log.writeEventLog("Calling decode function after recv from service "+conn.sServiceName);
		}
		// The decode hook gets the header's encryption type and may replace the buffer. A null
		// result is reported as DECRYPTION_FAILED.
		buf = ((conn.CLCfg.EncrDecr).clntDecode(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId,buf,header.abEncryptType));
		if(conn.bTrace)
		{
			log.writeEventLog("Returned from decode function after recv from service "+conn.sServiceName);
		}
		if(null == buf)
		{
			setErrorCode(DECRYPTION_FAILED);
			if(bNotify)
			{
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Decryption function for service "+conn.sServiceName+" failed",'A',sOPCProductId,sBankId,sCountryCode,"");
			}
			return null;
		}
	}
	return buf;
}
/**
   method for sending messages to operations console,
   @param sAlertCodePrefix - prefix of the alert code used to identify the product
   @param iAlertCode - error code
   @param sComponentId - component id in operations console
   @param cSeverity - severity of the message
   @param sDescription - description of the message
   @param cCategory - critical / generic / exceptional / maintenance
   @param sHelpURL - reference for the operator
 **/

public void sendMessageToOpConsole(String sAlertCodePrefix,int iAlertCode,char cSeverity, 
                                String sDescription, String sHelpURL)
{
	// Fills in the internal component id, category 'A' and the shared bank and country values,
	// then resets bLog so later alerts do not write the extra line.
	sendMessageToOpConsole(sAlertCodePrefix,iAlertCode,sARCComponentId,cSeverity,sDescription,'A',sOPCProductId,sBankId,sCountryCode,sHelpURL);
	bLog = false;
}

public void sendMessageToOpConsole(String sAlertCodePrefix,int iAlertCode,char cSeverity,
                        String sDescription, String sHelpURL, boolean bLogMsg)
{
	// Sets bLog for this call. The overload it calls resets bLog to false when it returns.
	bLog = bLogMsg;
	sendMessageToOpConsole(sAlertCodePrefix,iAlertCode,cSeverity,sDescription,sHelpURL); 
}

public void sendMessageToOpConsole(String sAlertCodePrefix,int iAlertCode,char cSeverity,
                        String sDescription, String sHelpURL, char cCategory,String sProductId)
{
	// Like the five-argument form, but the caller chooses the category and product id. It also
	// resets bLog afterwards.
	sendMessageToOpConsole(sAlertCodePrefix,iAlertCode,sARCComponentId,cSeverity,sDescription,cCategory,sProductId,sBankId,sCountryCode,sHelpURL);
	bLog = false;
}

public void sendMessageToOpConsole(String sAlertCodePrefix,int iAlertCode,char cSeverity,
                        String sDescription, String sHelpURL,char cCategory,String sProductId, boolean bLogMsg)
{
	bLog = bLogMsg;
	sendMessageToOpConsole(sAlertCodePrefix,iAlertCode, cSeverity, sDescription, sHelpURL,cCategory,sProductId);
}

public void sendMessageToOpConsole(String sAlertCodePrefix,int iAlertCode,String sComponentId,
                        char cSeverity, String sDescription, char cCategory, 
                        String sProductId,String sBankId, String sCountryCode,String sHelpURL)
{

	/* Build the operations console message and write the description to the error log */
	LimoHeader.getLimoOpConsoleMessage(sAlertCodePrefix,
				iAlertCode, cSeverity, sProcessId, sUserId,
				sComponentId,sOpConsoleAppId, sDescription,cCategory,
				sProductId, sBankId, sCountryCode,sHelpURL);

	// The description is written to the error log before and regardless of whether a console
	// section is configured.
	log.writeErrorLog("Limo Error :"+sDescription);

	// The extra error-log line is written only when a console section exists and bLog is set. This
	// overload does not reset bLog.
	if (null != Cfg.OpConsoleCfg)
	{
		try
		{
			if(bLog)
			{
				log.writeErrorLog("Message couldn't be sent to Finacle Agent");
			}
		}
		catch (Exception e)
		{
			if(bLog)
			{
				log.writeErrorLog("Message couldn't be sent to Finacle Agent");
			}
		}
	}
}
public void sendMessageToOpConsole(String sAlertCodePrefix,int iAlertCode,String sComponentId,
                        char cSeverity, String sDescription, char cCategory, 
                        String sProductId,String sBankId, String sCountryCode,String sHelpURL, boolean bLogMsg)
{
	bLog = bLogMsg;
	// Unlike the shorter overloads, this leaves bLog at the value passed in.
	sendMessageToOpConsole(sAlertCodePrefix, iAlertCode, sComponentId, cSeverity, sDescription, cCategory,
												sProductId, sBankId, sCountryCode, sHelpURL);
}
/**
   doConnAuth, this is called if the user gives an implementation of the auth interface
   @param conn - The connection object
 **/                        

private int doConnAuth(TorteVanConnection conn)
{

	// Runs the optional authentication exchange. sendAuth supplies the request, it is exchanged
	// with transieveWithoutReconResend, and recvAuth judges the reply. Returns 0 or FAILURE.
	byte[] buf;
	int[] iErrCode=new int[1];

	if(conn.bTrace)
	{
		log.writeEventLog("Calling authenticate function for send to service "+conn.sServiceName);
	}
	buf = (conn.CLCfg.ConnAuth).sendAuth(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId);
	if(conn.bTrace)
	{
		log.writeEventLog("Returned from authenticate function for send to service "+conn.sServiceName);
	}

	// A null request from sendAuth counts as success, and no message is exchanged.
	if(null == buf)
	{
		return 0;
	}
	else 
	{

		if(conn.bTrace)
		{
			log.writeEventLog("Sending and receiving authentication message to service "+conn.sServiceName);
		}

		// Timeouts are configured in seconds and set in milliseconds. For example,
		// iAuthRecvTimeOut 30 becomes 30000 for the auth exchange, and the receive timeout is
		// restored afterwards.
		conn.setTimeout(conn.CLCfg.iAuthRecvTimeOut*1000);
	    buf = transieveWithoutReconResend(conn,buf,iErrCode);
		conn.setTimeout(conn.CLCfg.iReceiveTimeOut*1000);

		if(conn.bTrace)
		{
			log.writeEventLog("Received authentication message to service "+conn.sServiceName);
		}

       	if(null == buf)
        {
        		// A failed exchange keeps the send or recv error code instead of
        		// AUTHENTICATION_FAILED.
        		return FAILURE;
        }
		else
		{
			int response;
            if(conn.bTrace)
			{
				log.writeEventLog("Calling authenticate function after receive from service "+conn.sServiceName);
			}

                response = (conn.CLCfg.ConnAuth).recvAuth(conn.sServiceName,conn.sClientAppId,conn.CLCfg.sServerAppId,buf);

			if(conn.bTrace)
			{
				log.writeEventLog("Returned from authenticate function after receive from service "+conn.sServiceName);
			}
                
			// Only a nonzero result from recvAuth sets AUTHENTICATION_FAILED and raises an alert.
			if(0 != response)
			{
				setErrorCode(AUTHENTICATION_FAILED);
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Server "+conn.CLCfg.sServerAppId+" was unable to authenticate client "+conn.sClientAppId,'A',sOPCProductId,sBankId,sCountryCode,"");
				return FAILURE;
			}
		}
	}

	return 0;
}

/**
 * Converts the connection's reconnect result into this class's codes and alerts. It authenticates
 * only when the connection was newly opened, not when it was already intact. Returns 0 or FAILURE.
 */
private int checkNReconnect(TorteVanConnection conn)
{

	int response; 

	// Both 0 and CONNECTION_INTACT count as success. For example, CONNECTION_ERROR sets
	// SERVICE_NOT_AVAILABLE (-4000) and raises alert 4000 with severity '3'.
	if(0 != (response = conn.checkNReconnect()) && TorteVanConnection.CONNECTION_INTACT != response)
	{
		switch(response)
		{
			case TorteVanConnection.CONNECTION_ERROR:
				setErrorCode(SERVICE_NOT_AVAILABLE);
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'3',"Could not contact  both primary and backup service for service name "+conn.sServiceName,'A',sOPCProductId,sBankId,sCountryCode,"");
				break;
			case TorteVanConnection.SSL_HANDSHAKE_ERROR:
				setErrorCode(SOCKET_ERROR);
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Error handshaking with the server",'A',sOPCProductId,sBankId,sCountryCode,"");
				break;
			case TorteVanConnection.CONNECTION_INTACT:
				break;
			default:
				setErrorCode(SOCKET_ERROR);
				sendMessageToOpConsole(sAlertCodePrefix,getAlertCode(),sARCComponentId,'1',"Error setting timeout option for socket",'A',sOPCProductId,sBankId,sCountryCode,"");
				break;
		}
		return FAILURE;
	}

	//if the connection is newly opened or an existing connection, which was closed and reopened and the server was restarted
	// or a different instance of the server is running 
	// do authentication call

	if(TorteVanConnection.CONNECTION_INTACT != response && null != conn.CLCfg.ConnAuth)
	{
		// A 0 result means the socket was just opened or reopened, so auth runs again if an auth
		// hook exists.
		if(FAILURE == doConnAuth(conn))
		{
			// Closing here disconnects the socket. During openConnection the handle is not in
			// ConnVect yet, so the removal has no effect.
			closeConnection(conn);

			return FAILURE;
		}
	}
	return 0;
}
private void setErrorCode(int iErrCode)
{
	// Only the instance-wide code changes. Per-connection codes are set directly on the connection
	// in recv.
	iErrorCode = iErrCode;
}

/***************************************************************************************
*	Use this function to get  serverIp01, serverIP02, servicePortNo,
***************************************************************************************/
public boolean getconfigdetails(String serviceName,String keyword,StringBuffer obj)
{
	// Appends the value for keyword to obj and returns true. A field that is null, or a port of
	// -1, returns false. An unknown keyword appends nothing and still returns true.
	String ServiceName;
	TorteVanServiceConfig local;
	try
	{
		// "OPC" reads the console section, which supports only the IP and port keywords.
		if(serviceName.equalsIgnoreCase("OPC"))
		{
			local = Cfg.OpConsoleCfg;
			if(local == null)
				return false;
			if(obj==null)
				return false;
			if(keyword.equalsIgnoreCase("PRIMARY_IP"))
			{
				if(local.sPrimaryHostAddress==null)
					return false;
				obj.append(local.sPrimaryHostAddress);
			}
			if(keyword.equalsIgnoreCase("ALTERNATE_IP"))
			{
				if(local.sAlternateHostAddress==null)
					return false;
				obj.append(local.sAlternateHostAddress);
			}
			if(keyword.equalsIgnoreCase("PORT_NUM"))
			{
				if(local.iPortNumber==-1) //default value 
					return false;
				obj.append(local.iPortNumber);
			}
			return true;
		}
		else
		{
			// Other names use the same "SERVICENAME_" prefix as openConnection.
			ServiceName="SERVICENAME_"+serviceName;
			local=Cfg.getServiceConfig(ServiceName);
			if(local==null)
				return false;
			if(obj==null)
				return false;
			if(keyword.equalsIgnoreCase("PRIMARY_IP"))
			{
				if(local.sPrimaryHostAddress==null)
					return false;
				obj.append(local.sPrimaryHostAddress);
			}
			if(keyword.equalsIgnoreCase("ALTERNATE_IP"))
			{
				if(local.sAlternateHostAddress==null)
					return false;
				obj.append(local.sAlternateHostAddress);
			}
			if(keyword.equalsIgnoreCase("PORT_NUM"))
			{
				if(local.iPortNumber==-1) //default value 
					return false;
				obj.append(local.iPortNumber);
			}
			if(keyword.equalsIgnoreCase("RECV_TIMEOUT"))
				obj.append(local.iReceiveTimeOut);
			if(keyword.equalsIgnoreCase("CONNECTION_TIMEOUT"))
				obj.append(local.iConnectionTimeOutMillis);
			if(keyword.equalsIgnoreCase("SRVR_APPID"))
			{
				if(local.sServerAppId==null)
					return false;
					obj.append(local.sServerAppId);
			}
			if(keyword.equalsIgnoreCase("HANDLE_DUPLICATE_MSG"))
				obj.append(local.bCanHandleDuplicateMsg);
			if(keyword.equalsIgnoreCase("LIMO_PROTOCOL_VERSION"))
			{
				if(local.sProtocolVersion==null)
					return false;
				obj.append(local.sProtocolVersion);
			}
			if(keyword.equalsIgnoreCase("LIMO_HASH_ALGO"))
			{
				if(local.sHashAlgo==null)
					return false;
				obj.append(local.sHashAlgo);
			}
			if(keyword.equalsIgnoreCase("SSL_MODE"))
				obj.append(local.bSSLMode);
			if(keyword.equalsIgnoreCase("SSL_CERT_NAME"))
			{
				if(local.sSSLCertName==null)
					return false;
				obj.append(local.sSSLCertName);
			}
			if(keyword.equalsIgnoreCase("SSL_CIPHER_LIST"))
			{
				if(local.asSSLCiphers==null)
					return false;
				// The cipher list is joined with colons. For example, {"A","B"} is appended as
				// "A:B".
				obj.append(String.join(":", local.asSSLCiphers));
			}
			if(keyword.equalsIgnoreCase("CERT_PASSWORD_FILE"))
			{
				if(local.sCertPasswdFile==null)
					return false;
				obj.append(local.sCertPasswdFile);
			}
			if(keyword.equalsIgnoreCase("CERT_VERIFICATION_FILE"))
			{
				if(local.sCertVerFile==null)
					return false;
				obj.append(local.sCertVerFile);
			}
			return true;
		}
	}
	catch(Exception e )
	{	
		// Any exception, such as a null serviceName or keyword, returns false instead of
		// propagating.
		return false;	
	}
}
/**
 * Compares the first bByte1.length bytes. bByte2 must be at least that long, and any extra bytes
 * in it are ignored.
 */
public boolean bcompareByte(byte[] bByte1, byte[] bByte2)
{
	for(int i=0;i<bByte1.length;i++)
	{
		if(bByte1[i] != bByte2[i])
			return false;
	}
    	
	return true;
}
	

}
