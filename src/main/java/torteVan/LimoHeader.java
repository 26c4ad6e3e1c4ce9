package torteVan;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * <B>LimoHeader : </B> This class has read and write methods for LIMO message headers.
 * The getLimoSendHeader methods return a byte array filled with the appropriate message
 * header contents built from various input, e.g. hash code value, MAC etc.
 */
class LimoHeader{
	
	/** Length of LIMO header with protocol version  "A0" i.e. no server id & error code */
	final static int LIMO_HEADER_LEN = 28;
	/** Length of LIMO header with protocol version  "A2". */
	final static int LIMO_A2_HEADER_LEN = 56;
	/** Blank protocol version. */ 
	final static String LIMO_BLANK_VERSION = "  ";
	/** Additional length, includes server id & error code. */
	final static int    LIMO_ADDITIONAL_HEADER_LEN = 53;
        
	/** Current protocol version of client & server. */
	String sCurrentVersion;
	/** Encryption(message security) type. */
    byte[] abEncryptType;
    /** Field set if TRACE flag has been set for this message. */
    boolean bTraceFlag;
    /** Message number. */
    int 	iMessageNumber;
    /** Length of the message data excluding the header. */
    int 	iDataLen;
    /** Client ID string. */
    String sClientAppId;
    /** Application ID of the server to which this message will be sent. */
    String sSrvrAppId;
    /** D = Dynamic server, any other value is treated as static. */
    char 	cServerType; // (D)ynamic/(S)tatic Server
    /** To identify the dynamic server to which this message will be sent. */
    String 	sServerId;
    /** In case of error/warning this field contains the error code. */
    String 	sErrCode;
    /** Unique client ID. */
    String	sUniqueClientId;
	/** Hash type, used by protocol 'A2'. */
    byte[] abHashType;
	/** Used by protocol 'A2' containing MAC for the message. */
    byte[] abMAC;
	
    
    /**
     * Populates LimoHeader object with the input message header.  
     * 
	 * @param abMessage	 - byte array containing LIMO message header to be populated in LimoHeader.
	 * @return LimoHeader	 - Returns a LimoHeader object. 
	 * @exception ArrayIndexOutOfBoundsException - If input byte array < LIMO_HEADER_LEN. 
     */
    public static LimoHeader getLimoRecvHeader(byte[] abMessage)
    	throws ArrayIndexOutOfBoundsException
    {
    	// Only the 28-byte base layout is checked. Callers passing A2 or dynamic-server headers
    	// must supply enough bytes for the later fields too.
    	if(abMessage.length < LIMO_HEADER_LEN)
    		throw new ArrayIndexOutOfBoundsException(
    			"Header length less than 28");
		LimoHeader recvHeader = new LimoHeader();
		
		recvHeader.abEncryptType = new byte[3];
		recvHeader.abHashType = new byte[4];
		recvHeader.abMAC = new byte[20];
		
		// The version is trimmed, so a blank "  " version falls into the non-A2 branch.
		recvHeader.sCurrentVersion = LimoHeader.byteArrToString(
			abMessage, 0, 2);
		System.arraycopy(abMessage, 2, recvHeader.abEncryptType, 0, 3);
		// The trace flag is set only by an uppercase 'Y'.
		recvHeader.bTraceFlag = 'Y' == (char)abMessage[5];
		// A blank or non-digit field throws NumberFormatException from byteArrToInt.
		recvHeader.iMessageNumber = 
			LimoHeader.byteArrToInt(abMessage, 6, 6);
		// The A2 layout widens the data length to 10 digits, which moves every later field 4 bytes
		// right: client id 22, server id 27, hash type 32-35, MAC 36-55 and server type 56.
		if(recvHeader.sCurrentVersion.equalsIgnoreCase("A2"))
		{
			recvHeader.iDataLen = 
				LimoHeader.byteArrToInt(abMessage, 12, 10);
			recvHeader.sClientAppId = LimoHeader.byteArrToString(
				abMessage, 22, 5);
			recvHeader.sSrvrAppId = LimoHeader.byteArrToString(
				abMessage, 27, 5);
			System.arraycopy(abMessage, 32, recvHeader.abHashType, 0, 4);
			System.arraycopy(abMessage, 36, recvHeader.abMAC, 0, 20);
			recvHeader.cServerType = (char)abMessage[LIMO_A2_HEADER_LEN];	
			if('D' == recvHeader.cServerType || 'd' == recvHeader.cServerType)
			{
				// The dynamic-server block is 8 (server id) + 4 (error code) + 40 (client id)
				// bytes. With the type byte that makes 53, which is LIMO_ADDITIONAL_HEADER_LEN.
				recvHeader.sServerId =LimoHeader.byteArrToString(abMessage, 57, 8);
				recvHeader.sErrCode = LimoHeader.byteArrToString(abMessage, 65, 4);
				recvHeader.sUniqueClientId = LimoHeader.byteArrToString(abMessage, 69, TorteVanConnection.UNIQUE_CLNT_ID_SZ);
			}
			
		} 
		else
		{
			// Non-A2 layout with a 6-digit length; the base fields end at offset 28.
			recvHeader.iDataLen = 
				LimoHeader.byteArrToInt(abMessage, 12, 6);
			recvHeader.sClientAppId = LimoHeader.byteArrToString(
				abMessage, 18, 5);
			recvHeader.sSrvrAppId = LimoHeader.byteArrToString(
				abMessage, 23, 5);
			if(recvHeader.sCurrentVersion.equalsIgnoreCase("A1"))
				recvHeader.cServerType = (char)abMessage[LIMO_HEADER_LEN];
				
			if('D' == recvHeader.cServerType || 'd' == recvHeader.cServerType)
			{
				recvHeader.sServerId = LimoHeader.byteArrToString(abMessage, 29, 8);
				recvHeader.sErrCode = LimoHeader.byteArrToString(abMessage, 37, 4);
				recvHeader.sUniqueClientId = LimoHeader.byteArrToString(abMessage, 41, TorteVanConnection.UNIQUE_CLNT_ID_SZ);
			}
		}
    	return recvHeader;
    }
    
    /**
     * To generate LIMO message header to be sent to server.
     * 
     *  @param lC			- TorteVanConnection object.
     *  @param byEncryptType - encryption/security type for this message. 
     *  @param iDataLength	- length of the message data without header.
	 *  @return 	 		- byte array containing LIMO message header to be sent to server.
	 *  @exception ArrayIndexOutOfBoundsException - If the encryption type array is shorter than 3 bytes. 
	 *  @exception TorteVanException - In case of unsupported protocol version.
     */
    public static byte[] getLimoSendHeader(TorteVanConnection lC,
    									   byte[] byEncryptType,
    									   int iDataLength)
			throws ArrayIndexOutOfBoundsException, TorteVanException
	{
    	byte [] abSendHeader = null;
    	// Sizes: A0 or blank gives 28 bytes, and A1 gives 29 or 81 (28 + 53). This overload has no
    	// A2 case, so A2 throws code -14 before any byte is written.
    	if(false == lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A0")
    	   &&
    	   false == lC.CLCfg.sProtocolVersion.equals(LIMO_BLANK_VERSION)
    	   )
    	{
	    	if(lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A1"))
	    	{
		    	if('D' == lC.CLCfg.cServerType || 'd' == lC.CLCfg.cServerType)
		    		abSendHeader = new byte[LIMO_HEADER_LEN + LIMO_ADDITIONAL_HEADER_LEN];
		    	else
		    		abSendHeader = new byte[LIMO_HEADER_LEN + 1]; // sServerType 1
	    	}
	    	else
	    		throw new TorteVanException(-14,
	    			"getLimoSendHeader method threw exception due to unsupported protocol version." +
	    			"Protocol version: " + lC.CLCfg.sProtocolVersion);
    	}
    	else 
    		abSendHeader = new byte[LIMO_HEADER_LEN];
    		
		LimoHeader.stringToByteArr(
			lC.CLCfg.sProtocolVersion,
			abSendHeader, 0, 2);
		// byEncryptType needs at least 3 bytes, or arraycopy throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(byEncryptType, 0, abSendHeader, 2, 3);
		abSendHeader[5] = (byte)(lC.bTrace ? 'Y' : 'N'); 
		// Zero-padded on the left, e.g. 42 becomes "000042". A number longer than 6 digits keeps
		// only its first 6.
		LimoHeader.intToByteArr(lC.iMessageNumber, abSendHeader, 6, 6);
		LimoHeader.intToByteArr(iDataLength, abSendHeader, 12, 6);
		LimoHeader.stringToByteArr(
			lC.sClientAppId, abSendHeader, 18, 5);
		LimoHeader.stringToByteArr(
			lC.CLCfg.sServerAppId, abSendHeader, 23, 5);
		// Only A1 writes past offset 28. A non-dynamic A1 header gets just the type byte.
		if(lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A1"))
		{
			if('D' == lC.CLCfg.cServerType || 'd' == lC.CLCfg.cServerType)
			{
		    	abSendHeader[LIMO_HEADER_LEN] = (byte)lC.CLCfg.cServerType;
		    	LimoHeader.stringToByteArr(lC.GetServerID(),
		    			abSendHeader, LIMO_HEADER_LEN+1, 8);
		    	LimoHeader.stringToByteArr(lC.sErrCode,
	    			abSendHeader, LIMO_HEADER_LEN+1+8, 4);
		    	LimoHeader.stringToByteArr(lC.GetClientID(),
	    			abSendHeader, LIMO_HEADER_LEN+1+8+4, TorteVanConnection.UNIQUE_CLNT_ID_SZ);
			}
			else
		    	abSendHeader[LIMO_HEADER_LEN] = (byte)lC.CLCfg.cServerType;
		}
		// In case server type is not dynamic
		// then don't send additionally error & server id
			
		System.out.println("at getLimoSendHeader");
		return abSendHeader;
	}
    
  /**
   * To generate LIMO message header to be sent to server, including the hash value for protocol "A2".
   */
  public static byte[] getLimoSendHeader(TorteVanConnection lC,
	    	  							 byte[] byEncryptType,
	    	  							 int iDataLength,
	    	  							 byte[] abHashValue)
    		throws ArrayIndexOutOfBoundsException, TorteVanException
    {	
    	byte[] abSendHeader = null;
    	
      	if(false == lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A0")
        	   &&
        	   false == lC.CLCfg.sProtocolVersion.equals(LIMO_BLANK_VERSION)
        	   )
        {
			if(lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A1"))
			{    		
		    	if('D' == lC.CLCfg.cServerType || 'd' == lC.CLCfg.cServerType)
		    		abSendHeader = new byte[LIMO_HEADER_LEN + LIMO_ADDITIONAL_HEADER_LEN];
		    	else
		    		abSendHeader = new byte[LIMO_HEADER_LEN + 1]; // sServerType 1
			}			
			else if(lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A2")
					||
					lC.CLCfg.sProtocolVersion.equals(LIMO_BLANK_VERSION))
			{
		    	// A2 gives 57 bytes, or 109 (56 + 53) for a dynamic server.
		    	if('D' == lC.CLCfg.cServerType || 'd' == lC.CLCfg.cServerType)
		    		abSendHeader = new byte[LIMO_A2_HEADER_LEN + LIMO_ADDITIONAL_HEADER_LEN];
		    	else
		    		abSendHeader = new byte[LIMO_A2_HEADER_LEN + 1]; // sServerType 1					    		
			}
			else
	    		throw new TorteVanException(-14,
		    			"getLimoSendHeader method threw exception due to unsupported protocol version." +
		    			"Protocol version: " + lC.CLCfg.sProtocolVersion);
		}   
        else
        	abSendHeader = new byte[LIMO_HEADER_LEN];

	    LimoHeader.stringToByteArr(lC.CLCfg.sProtocolVersion, abSendHeader, 0, 2);
	    System.arraycopy(byEncryptType, 0, abSendHeader, 2, 3);
	    abSendHeader[5] = (byte)(lC.bTrace ? 'Y' : 'N'); 
	    LimoHeader.intToByteArr(lC.iMessageNumber, abSendHeader, 6, 6);		

	    // These offsets must match the A2 branch of getLimoRecvHeader.
	    if(lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A2"))
	    {
		    LimoHeader.intToByteArr(iDataLength, abSendHeader, 12, 10);
		    LimoHeader.stringToByteArr(lC.sClientAppId, abSendHeader, 22, 5);
		    LimoHeader.stringToByteArr(lC.CLCfg.sServerAppId, abSendHeader, 27, 5);
		    // Right-aligned with spaces, so "MD5" is written as " MD5".
		    LimoHeader.stringToByteArr(lC.CLCfg.sHashAlgo, abSendHeader, 32, 4);
		    // The match is case-sensitive. A 16-byte MD5 digest is followed by four '0' bytes
		    // to fill the 20-byte MAC field; any other algorithm needs abHashValue of at least 20
		    // bytes.
		    if(lC.CLCfg.sHashAlgo.equals("MD5"))
		    {
		    	System.arraycopy(abHashValue, 0, abSendHeader, 36, 16);
		    	byte[] pad_bytes = new byte[4];
		    	Arrays.fill(pad_bytes, (byte)'0');
		    	System.arraycopy(pad_bytes, 0, abSendHeader, 52, 4);
		    }
		    else
		    	System.arraycopy(abHashValue, 0, abSendHeader, 36, 20);
		    // Written for every A2 header, which is why both A2 sizes have this byte.
		    abSendHeader[LIMO_A2_HEADER_LEN] = (byte)lC.CLCfg.cServerType;	    
		    
		    if('D' == lC.CLCfg.cServerType || 'd'== lC.CLCfg.cServerType)
		    {
		    	LimoHeader.stringToByteArr(lC.GetServerID(),
		    			abSendHeader, LIMO_A2_HEADER_LEN+1, 8);
		    	LimoHeader.stringToByteArr(lC.sErrCode,
	    			abSendHeader, LIMO_A2_HEADER_LEN+1+8, 4);
		    	LimoHeader.stringToByteArr(lC.GetClientID(),
	    			abSendHeader, LIMO_A2_HEADER_LEN+1+8+4, TorteVanConnection.UNIQUE_CLNT_ID_SZ);
		    }	    	    	
	    } 
	    else
	    {
		    LimoHeader.intToByteArr(iDataLength, abSendHeader, 12, 6);
		    LimoHeader.stringToByteArr(lC.sClientAppId, abSendHeader, 18, 5);
		    LimoHeader.stringToByteArr(lC.CLCfg.sServerAppId, abSendHeader, 23, 5);
			if(lC.CLCfg.sProtocolVersion.equalsIgnoreCase("A1"))
			{    		
			    if('D' == lC.CLCfg.cServerType || 'd' == lC.CLCfg.cServerType)
			    {
			    	abSendHeader[LIMO_HEADER_LEN] = (byte)lC.CLCfg.cServerType; // 1 Byte
			    	LimoHeader.stringToByteArr(lC.GetServerID(),
			    			abSendHeader, LIMO_HEADER_LEN+1, 8);
			    	LimoHeader.stringToByteArr(lC.sErrCode,
		    			abSendHeader, LIMO_HEADER_LEN+1+8, 4);
			    	LimoHeader.stringToByteArr(lC.GetClientID(),
		    			abSendHeader, LIMO_HEADER_LEN+1+8+4, TorteVanConnection.UNIQUE_CLNT_ID_SZ);
			    }
			    else
			    	abSendHeader[LIMO_HEADER_LEN] = (byte)lC.CLCfg.cServerType;		    		    	
			}
		    // In case server type is not dynamic
		    // then don't send additionally error & server id				    
	    }

	    boolean bEnableLogging = false;
	    
	    if(bEnableLogging)
	    {
		    System.out.println("at getLimoSendHeader");
		    System.out.print("paramArrayOfByte1 [");
		    for(int i=0; i < byEncryptType.length ; i++)
		    	System.out.print((char)byEncryptType[i]);
		    System.out.println("]\n");
		    System.out.println("at getLimoSendHeader");
		    System.out.print("paramArrayOfByte2 [");
		    for(int i=0; i < abHashValue.length ; i++)
		    	System.out.print((char)abHashValue[i]);
		    System.out.println("]\n");
		    System.out.println("at getLimoSendHeader");
		    System.out.print("Send Header [");
		    for(int i=0; i < abSendHeader.length ; i++)
		    	System.out.print((char)abSendHeader[i]);
		    System.out.println("]\n");
		    System.out.println("sProtocolVersion : " + lC.CLCfg.sProtocolVersion);
		    System.out.println("cServerType : " + lC.CLCfg.cServerType);
		    System.out.println("iMessageNumber : " + lC.iMessageNumber);
		    System.out.println("sClientAppId : " + lC.sClientAppId);
		    System.out.println("iMessageNumber : " + lC.iMessageNumber);
		    System.out.println("sServerAppId : " + lC.CLCfg.sServerAppId);
		    System.out.println("sHashAlgo : " + lC.CLCfg.sHashAlgo);
		    System.out.println("sErrCode : " + lC.sErrCode);
		    System.out.println("GetClientID() : " + lC.GetClientID());
		    System.out.println("sProtocolVersion : " + lC.CLCfg.sProtocolVersion);
	    }
	    
	    return abSendHeader;
    }   
    
	/**
	 * Layout: 'N' at 0, timestamp 1-24, operations console application id 25-56, alert code 57-72,
	 * then single and fixed fields up to 162, 5-digit help URL length 163-167, help URL from 168,
	 * the description right-aligned, and a final zero byte.
	 */
	public static byte[] getLimoOpConsoleMessage(String sAlertCodePrefix, int iAlertCode, char cSeverity, 
			String sProcessId, String sUserId,String sComponentId, String sOpConsoleAppId, String sDescription, 
			char cCategory, String sProductId, String sBankId, String sCountryCode, String sHelpURL) 
			throws ArrayIndexOutOfBoundsException
			{
		byte abLimoOCMR[] = null;
		// Sum of the fixed-size fields up to and including the help URL length
		int iDataBlockSize = 1 + 24 + 32 + 16 + 1 + 3 + 1 + 8 + 65 + 9 + 3 + 5;
		// sProcessId gets no default and must not be null.
		if (sHelpURL == null)
			sHelpURL = "";
		if (sDescription == null)
			sDescription = "";
		if (sUserId == null)
			sUserId = "";
		if (sBankId == null)
			sBankId = "";
		if (sCountryCode == null)
			sCountryCode = "";
		if (sProductId == null)
			sProductId = "COR";
		if (sComponentId == null)
			sComponentId = "ARC";
		if (sAlertCodePrefix == null)
			sAlertCodePrefix = "";
		if (sOpConsoleAppId == null)
			sOpConsoleAppId = "";

		int iDataLength = iDataBlockSize + sHelpURL.length() + sDescription.length();

		// The extra byte holds the trailing zero.
		abLimoOCMR = new byte[iDataLength + 1];
		// "FIN" plus up to 3 chars of the component id and up to 3 of the alert code prefix,
		// e.g. "FINARC" followed by a 3-char prefix.
		String sFullAlertPrefix = "FIN";
		if(sComponentId.length() > 3)
		{
			sFullAlertPrefix = sFullAlertPrefix.concat(sComponentId.substring(0, 3));
		} else
		{
			sFullAlertPrefix = sFullAlertPrefix.concat(sComponentId);
		}
		if (sAlertCodePrefix.length() > 3)
		{
			sFullAlertPrefix = sFullAlertPrefix.concat(sAlertCodePrefix.substring(0, 3));
		} else
		{
			sFullAlertPrefix = sFullAlertPrefix.concat(sAlertCodePrefix);
		}
		String sAlertCode = Integer.toString(iAlertCode);
		int iLen = sAlertCode.length();
		if(iLen > 7)
		{
			sAlertCode = sAlertCode.substring(0, 7);
		}
		
		// Codes under 7 digits are zero-padded to 7 by padAlertCode. The result is cut to 16
		// bytes when written at 57.
		if(iLen < 7)
			sAlertCode = sFullAlertPrefix.concat(padAlertCode(sAlertCode, iLen));
		else
			sAlertCode = sFullAlertPrefix.concat(sAlertCode);
		abLimoOCMR[0] = 'N';
		// The text length depends on the default locale; text longer than 24 chars keeps only its
		// first 24.
		stringToByteArr(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date()), abLimoOCMR, 1, 24);
		stringToByteArr(sOpConsoleAppId, abLimoOCMR, 25, 32);
		stringToByteArr(sAlertCode, abLimoOCMR, 57, 16);
		abLimoOCMR[73] = (byte)cCategory;
		stringToByteArr(sProductId, abLimoOCMR, 74, 3);
		abLimoOCMR[77] = (byte)cSeverity;
		stringToByteArr(sProcessId, abLimoOCMR, 78, 8);
		stringToByteArr(sUserId, abLimoOCMR, 86, 65);
		stringToByteArr(sBankId, abLimoOCMR, 151, 9);
		stringToByteArr(sCountryCode, abLimoOCMR, 160, 3);
		// Five zero-padded digits, e.g. a length of 120 becomes "00120".
		intToByteArr(sHelpURL.length(), abLimoOCMR, 163, 5);
		stringToByteArr(sHelpURL, abLimoOCMR, 168, sHelpURL.length());
		// The offset is computed from the char count, so this assumes one byte per character in
		// the default charset.
		System.arraycopy(sDescription.getBytes(), 0, abLimoOCMR, (abLimoOCMR.length - sDescription.length()) - 1, sDescription.length());
		abLimoOCMR[abLimoOCMR.length - 1] = 0;
		return abLimoOCMR;
	}

	/**
	 * Builds an 8-byte buffer of 7-iLen '0's, the digits, and a zero byte that trim removes, e.g.
	 * "42" becomes "0000042".
	 */
	private static String padAlertCode(String sAlertCode, int iLen) {
		byte bErrCode[] = new byte[8];
		for(int i = 0; i < 7 - iLen; i++){
    		bErrCode[i] = '0';
		}
		
		System.arraycopy(sAlertCode.getBytes(), 0, bErrCode,
				 bErrCode.length - iLen - 1, iLen);
		return byteArrToString(bErrCode, 0, bErrCode.length);
	}
	
	/**
	 * Uses the default charset. trim also strips zero bytes and other control chars at either end.
	 */
	static private String byteArrToString(byte[] abSrcChar, int iOffset, int iLength)
    	throws ArrayIndexOutOfBoundsException
    {
		String srcStr = new String(abSrcChar, iOffset, iLength);
    	return srcStr.trim();
    }
    
    static private int byteArrToInt(byte[] abSrcChar, int iOffset, int iLength)
    	throws ArrayIndexOutOfBoundsException
    {
		String srcStr = new String(abSrcChar, iOffset, iLength);
    	return Integer.parseInt(srcStr.trim());
    }
    
	static private void stringToByteArr(String sSrcStr, 
    									byte[] abDestChar, int iOffset, int iLength)
    	throws ArrayIndexOutOfBoundsException
    {
		stringToByteArrIntern(sSrcStr, abDestChar, iOffset, iLength, (byte)' ');
    }
    
	/**
	 * Right-aligns sSrcStr in iLength bytes, padding on the left with bPadChar. A longer source
	 * keeps its first iLength chars, and abDestChar must hold iOffset+iLength bytes.
	 */
	static private void stringToByteArrIntern(String sSrcStr, 
    									byte[] abDestChar, int iOffset, int iLength,
    									byte bPadChar)
    	throws ArrayIndexOutOfBoundsException
    {
    	int minimum = sSrcStr.length() <= iLength ? sSrcStr.length() : iLength;
    	String strSrc = sSrcStr.substring(0, minimum);
    	
    	if(minimum > iLength)
    	{
    		throw new ArrayIndexOutOfBoundsException(
    			"String greater than " + iLength);
    	}
    	// E.g. "AB" into 5 bytes gives 3 pad bytes, then "AB" at iOffset+3.
    	int iSpaceCount = iLength - minimum;
    		iOffset += iSpaceCount;
    	for(int i=iOffset-iSpaceCount ; i<iOffset ; i++)
    	{
    		abDestChar[i] = bPadChar;
    	}
    	System.arraycopy(strSrc.getBytes(), 0, abDestChar, 
    		iOffset, minimum);
   	}
	  
	static private void intToByteArr(int iSrcInt, 
    									byte[] abDestChar, int iOffset, int iLength)
		    	throws ArrayIndexOutOfBoundsException
	{
		String strSrc = Integer.toString(iSrcInt);
		stringToByteArrIntern(strSrc, abDestChar, iOffset, iLength, (byte)'0');
    }    	  
}
