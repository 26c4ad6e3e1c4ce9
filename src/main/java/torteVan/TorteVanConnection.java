/*
 * Keeps one client connection to a service, plain TCP or TLS, and fails over between the primary
 * and alternate hosts named in the config. checkNReconnect opens or replaces the socket through
 * createSock, which connects it and builds the buffered streams. send and recv use those streams,
 * and send probes the link first so it can reconnect when the stream has ended. For TLS,
 * getNewConfiguredSSLSocket chooses a trust manager, either one from the config or one that
 * matches the server certificate's issuer and subject fields against a rules file, and adds client
 * key managers loaded from a keystore whose password may come from a file that
 * getPlainTextFromEncFile decrypts. Sock, bos, bis and bInError are shared state: any failed
 * operation sets bInError, so the next checkNReconnect replaces the connection instead of keeping
 * it.
 */
package torteVan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TorteVanConnection {
  /**
   * Supplies the host addresses, port, receive timeout (seconds), connect timeout (milliseconds),
   * SSL mode and the certificate, password, protocol and cipher settings read throughout.
   */
  TorteVanServiceConfig CLCfg;
  /**
   * Optional source of the keystore password; when it is set, getKeyManagerFactory asks it instead
   * of decrypting the password file. It stays null when the four-argument constructor is used.
   */
  IClientCertDetails ClntCertDtls;
  public String sServiceName;
  public String sClientAppId;
  public Socket Sock;
  /**
   * True when the current socket, or the last connect attempt, targets the primary host;
   * checkNReconnect sets or flips it.
   */
  public boolean bIsPrimary;
  public boolean bTrace;
  /**
   * Starts true and is set by any failed send or recv; only a successful checkNReconnect clears
   * it. While it is false and a socket exists, checkNReconnect returns CONNECTION_INTACT without
   * touching the socket.
   */
  public boolean bInError;

  /**
   * Counts successful sends and wraps to 0 after 999999, so it always fits in six digits: a send
   * made at 999999 leaves it at 0.
   */
  public int iMessageNumber;
  /**
   * Wall-clock milliseconds of the last successful send, recv or connect.
   */
  private long lLastUseTime;
  
  /**
   * createSock replaces both streams on each successful connect, and disconnect closes them and
   * sets them to null. send and recv use them directly, so checkNReconnect must succeed before
   * either is called.
   */
  private BufferedOutputStream bos = null;
  private BufferedInputStream bis = null;

  /**
   * Non-negative codes mean the connection is usable; negative codes are the failures returned by
   * send, recv, setTimeout and checkNReconnect.
   */
  public static final int SUCCESS            =    0;
  public static final int CONNECTION_INTACT  =    1;
  public static final int FAILURE            =-9999;
  public static final int SET_SOCK_OPT_ERROR =   -1;
  public static final int CONNECTION_ERROR   =   -2;
  public static final int TIMEOUT_ERROR =   -3;
  public static final int SSL_HANDSHAKE_ERROR   =   -4;
  
  public static final String LIMO_CLIENT_VERSION = "A1";
  /**
   * Matches the layout GetUniqueClientId builds: 15 address characters, 20 random characters and 5
   * clock digits.
   */
  public static final int UNIQUE_CLNT_ID_SZ = 40;
  private String sUniqueClientId = null;
  private String sServerId = null;

  public String sErrCode = null;
  public int iErrorCode = 0;

  /**
   * Used only by getPlainTextFromEncFile. Triple DES in CBC mode with no padding works on 8-byte
   * blocks, so an encrypted password file must be a multiple of 8 bytes long or decryption throws.
   */
  private static final String ALGO_TYPE = "DESede/CBC/NoPadding";
  private static final String ALGO = "DESede";
  private static final String KEY = "PLACEHOLDERKEY0123456789";
  private static final String IV = "initvec1";
  
 /**
  * Opens no socket; checkNReconnect must be called before send or recv. The server id and error
  * code start as blank strings of fixed width (8 and 4 spaces). The client id is null if the local
  * host address cannot be found.
  */
 public TorteVanConnection( TorteVanServiceConfig clCfg, String sSrvcName,
                              String sClnApp, boolean boolTrace ) {
  CLCfg = clCfg;
  sServiceName = sSrvcName;
  sClientAppId = sClnApp;
  bTrace = boolTrace;
  Sock = null;
  bIsPrimary = true;
  bInError = true;
  iMessageNumber = 0;
  sUniqueClientId = GetUniqueClientId();
  sServerId   = "        ";
  sErrCode    = "    ";

 }

 /**
  * Same as the four-argument constructor, and also keeps the source that getKeyManagerFactory asks
  * for the keystore password.
  */
 public TorteVanConnection( TorteVanServiceConfig clCfg, String sSrvcName,
                              String sClnApp, boolean boolTrace, IClientCertDetails clntCertDtls) 
 {
   this(clCfg, sSrvcName, sClnApp, boolTrace);
   ClntCertDtls = clntCertDtls;
}

    /**
     * Sends header and body together in one write. Returns SUCCESS, or FAILURE with bInError set.
     * On success the receive timeout is back at its configured value for the next recv, and the
     * message number has moved on.
     */
    public int send( byte[] bHeader, byte[] bSendBuffer ) {
        try {
            byte[] bSendData = new byte[bHeader.length + bSendBuffer.length];
            System.arraycopy(bHeader, 0, bSendData, 0, bHeader.length);
            System.arraycopy(bSendBuffer, 0, bSendData, bHeader.length, bSendBuffer.length);
            // Probe the connection with a short read timeout before sending;
            // end of stream or an error triggers a reconnect.
            if (bis.markSupported()) 
            {
                try 
                {
                    // mark lets the one-byte probe read be undone by reset, so any byte that was
                    // already waiting stays in the stream for the next recv.
                    bis.mark(2);

                    // With a 1 ms timeout the read returns almost at once: a timeout (an
                    // InterruptedIOException) means the peer is still connected but silent, and
                    // end of stream means it has closed.
                    if( 0 != setTimeout(1) )
                        throw new Exception("Excptn in setTimeout()");                   
                    int iData = bis.read();
                    if (-1 == iData) {
                        throw new Exception("End Of Stream Occured");
                    }
                    bis.reset();
                    // the receive timeout is restored after the write below
                }
                catch (InterruptedIOException intIoExcptn) {
                    // Connection is still open
                }
                catch (Exception e) 
                {
                    // Setting the flag makes checkNReconnect switch hosts instead of returning
                    // CONNECTION_INTACT. If setTimeout was the step that failed, Sock is already
                    // null, so checkNReconnect tries the primary and then the alternate.
                    bInError = true;
                    // When a new connection is made, checkNReconnect replaces bos and bis, so the
                    // write below goes to the new socket; when none is made, the send fails.
                    if (SUCCESS != this.checkNReconnect())
                        return FAILURE;
                }
            }
            bos.write(bSendData);
            bos.flush();
        }
        catch ( Exception e ) {
          // The probe may have left the 1 ms timeout in place, so the configured receive timeout
          // (in seconds) is restored even on failure, on a socket that is still there.
          if( null != Sock )
            setTimeout( CLCfg.iReceiveTimeOut*1000);
          bInError = true;
          return FAILURE;
        }
        // Converts the configured seconds to milliseconds, so 30 becomes 30000. If this fails,
        // setTimeout has already closed the socket and set Sock to null.
        if ( 0 != setTimeout ( CLCfg.iReceiveTimeOut*1000 ) ) {
          bInError = true;
          return FAILURE;
        }
        if(999999  <= this.iMessageNumber)
        {
          this.iMessageNumber = 0;
        }
        else
        {
          this.iMessageNumber++;
        }
        lLastUseTime = System.currentTimeMillis();
        return SUCCESS;
    }

    /**
     * Fills the whole buffer, looping because one read may return fewer bytes than asked: a
     * 100-byte buffer filled by reads of 60 and 40 bytes ends with totLen at 100. An empty buffer
     * returns SUCCESS without reading. A receive timeout gives TIMEOUT_ERROR, and end of stream
     * before the buffer is full gives FAILURE. Either way the bytes already read stay in the
     * buffer but are gone from the stream.
     */
    public int recv(byte[] sRecvBuffer) {
        try {
            int totLen = 0, iBytesRead = 0;
            while (totLen < sRecvBuffer.length) {
               if ( -1 == ( iBytesRead = bis.read(sRecvBuffer, totLen, sRecvBuffer.length - totLen) ) )
                   throw new Exception( "Error receiving data" );
               
               totLen += iBytesRead;
            }
        }
        catch (InterruptedIOException e) {
          bInError = true;
          return TIMEOUT_ERROR;
        }
        catch (Exception e) {
          bInError = true;
          return FAILURE;
        }
        lLastUseTime = System.currentTimeMillis();
        return SUCCESS;
    }

    @Override
    public void finalize() {
      disconnect();
    }

    /**
     * Does nothing when there is no socket. Sock is set to null right after it is closed, so the
     * next checkNReconnect treats the connection as absent and starts again from the primary.
     */
    public void disconnect() {
        if( null != Sock )
            try {
                Sock.close();
                Sock = null;
                bos.close();
                bis.close();
                bos = null;
                bis = null;
            } catch (Exception e) {
                // Do nothing
            }
    }

 /**
  * Returns SUCCESS, CONNECTION_INTACT, CONNECTION_ERROR, SET_SOCK_OPT_ERROR or
  * SSL_HANDSHAKE_ERROR, and marks the connection usable only on SUCCESS.
  */
 public int checkNReconnect() {
  
  // With no socket, try the primary and then the alternate. bIsPrimary is set for the primary and
  // cleared when it fails.
  if( null == Sock ) {
    bIsPrimary = true;
    Sock = createSock( CLCfg.sPrimaryHostAddress, CLCfg.iPortNumber );
    if( null == Sock ) {
      bIsPrimary = false;
      Sock = createSock( CLCfg.sAlternateHostAddress, CLCfg.iPortNumber );
    }
  }
  else {
    if( !bInError ) {
      return CONNECTION_INTACT;
    }
    // Switch to the host not currently in use, closing the old connection. The flag flips even if
    // connecting fails, so repeated calls alternate between the hosts.
    disconnect();
    // For example, with bIsPrimary true and bInError set, the old socket is closed, the alternate
    // host is tried, and bIsPrimary becomes false.
    Sock = createSock( bIsPrimary ? CLCfg.sAlternateHostAddress : CLCfg.sPrimaryHostAddress          , CLCfg.iPortNumber);
    bIsPrimary = !bIsPrimary;
  }
  
  if( null == Sock ) {
    return CONNECTION_ERROR;
  }
  
  // A failure here closes the socket and sets Sock to null, so the next call starts again from the
  // primary.
  if( 0 != setTimeout( CLCfg.iReceiveTimeOut*1000) )
    return SET_SOCK_OPT_ERROR;
  // Starting the handshake here makes certificate and protocol failures show up now rather than on
  // the first send. On failure the socket is dropped and bInError keeps its value.
  if( CLCfg.bSSLMode ) {
    try {
      ((SSLSocket) Sock).startHandshake();
    }
    catch(IOException e) {
      disconnect();
      return SSL_HANDSHAKE_ERROR;
    }
  }
  bInError = false;
  lLastUseTime = System.currentTimeMillis();
  return SUCCESS;
 }

 /**
  * Also assigns Sock as it goes. The caller overwrites it with null when this fails, and the
  * streams are replaced only after the connect succeeds. The connect waits at most
  * iConnectionTimeOutMillis, and keep-alive is turned on.
  */
 private Socket createSock( String sIP, int iPortNo ) {
    try {
      if( !CLCfg.bSSLMode )
        Sock = new Socket();
      else
        Sock = getNewConfiguredSSLSocket();
      InetSocketAddress inetsocketaddress = new InetSocketAddress(sIP, iPortNo);
      Sock.connect(inetsocketaddress, CLCfg.iConnectionTimeOutMillis);
      Sock.setKeepAlive(true);
      this.bos = new BufferedOutputStream(Sock.getOutputStream());
      this.bis = new BufferedInputStream(Sock.getInputStream());
      return Sock;
    }
    catch( Exception e) {
      return null;  
    }
 }

 /**
  * Builds an unconnected TLS socket whose trust store is the keystore file named by sSSLCertName,
  * opened with the decrypted password file. No key managers are passed, so no client certificate
  * is offered.
  */
 private Socket getNewSSLSocket() throws Exception 
{

	SSLSocketFactory sSockFactory = null;
	SSLSocket sslSocket = null;

      FileInputStream fiCertFile = getSSLCertificateStream(CLCfg.sSSLCertName);
      if (fiCertFile == null)
      {
            System.err.println("Error Reading SSLCertificate File - ");

      }

      char[] certPasswordCharArray = getCharArrayFromByteArray(getPlainTextFromEncFile(CLCfg.sCertPasswdFile));

      if (certPasswordCharArray == null)
      {
            System.err.println("Error Reading localPass - ");
      }

      KeyStore ks = KeyStore.getInstance("JKS");
      ks.load(fiCertFile, certPasswordCharArray);

      TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509" );
      tmf.init(ks);

      SSLContext context = SSLContext.getInstance("TLS");

      TrustManager[] tmList = tmf.getTrustManagers();
      context.init( null,  tmList, new SecureRandom());

       sSockFactory = context.getSocketFactory();

      sslSocket = (SSLSocket)sSockFactory.createSocket();
      // the server certificate must name the host connected to
      SSLParameters sslParams = sslSocket.getSSLParameters();
      sslParams.setEndpointIdentificationAlgorithm("HTTPS");
      sslSocket.setSSLParameters(sslParams);

      return sslSocket;
}

 
 
 
/**
 * Throws FileNotFoundException, an IOException, when the path does not exist.
 */
public static FileInputStream getSSLCertificateStream(String sCertName) throws java.io.IOException {
      File inputFile = new File(sCertName);
      return new FileInputStream(inputFile);
      }

   /**
    * Casts each byte to a char, so bytes 0 to 127 keep their character, while a negative byte such
    * as -23 becomes char 0xFFE9. Null input returns null.
    */
   public static char[] getCharArrayFromByteArray(byte[] inputBytes) {
      char[] retVal = null;

      if (inputBytes != null) {
      	retVal = new char[inputBytes.length];
      	
      	for (int i = 0; i < inputBytes.length; i++) {
      		retVal[i] = (char) inputBytes[i];
      	}
      }

      return retVal;
   	}

/**
 * Returns an unconnected TLS socket; createSock connects it. Trust comes from CustomTrustManager
 * when the config has one, and otherwise from the rules-file checker below. The socket is limited
 * to one protocol and to the configured cipher suites that it supports.
 */
private Socket getNewConfiguredSSLSocket() throws Exception {
   SSLSocketFactory sSockFactory = null;

   TrustManager[] trustMgr = new TrustManager[1];
   String sCertVerRecName = CLCfg.sCertVerFile;

   if (CLCfg.CustomTrustManager != null) 
   trustMgr[0] = CLCfg.CustomTrustManager;
   else 
   trustMgr[0] = new X509TrustManager() {
      // The rules reader is opened once for each trust manager, so once for each socket built
      // here, and checkServerTrusted reads it forward from its current position.
      BufferedReader br = null;
      Exception ex = null;
      {
         // the rules of CERT_VERIFICATION_FILE; a failure to open them is rethrown by checkServerTrusted
         try {
            br = new BufferedReader(new FileReader(sCertVerRecName));
         } catch (Exception e) {
            ex = e;
         }
      }

      public java.security.cert.X509Certificate[] getAcceptedIssuers() {
      return null;
      }

      public void checkClientTrusted(java.security.cert.X509Certificate[] certs,
      String authType) throws CertificateException {
      }

      // Every certificate in the chain must be within its validity dates. The first certificate's
      // issuer and subject names are then split on commas into key=value parts, and each
      // non-comment Key=a%b line in the rules file requires the matching field to equal one of a
      // or b, ignoring case. Fields with no rule line impose no check.
      public void checkServerTrusted(java.security.cert.X509Certificate[] certs,
      String authType) throws CertificateException {
      String sIssuerName = "", sICountry = "", sIState = "", sILocality = "", sIOrg = "", sIOrgUnit = "", sICommonName = "", sIEMail = "";
      String sSubjectName = "", sSCountry = "", sSState = "", sSLocality = "", sSOrg = "", sSOrgUnit = "", sSCommonName = "", sSEMail = "";
      String sSerNo = "";

      for (int iCount = 0; iCount < certs.length; iCount++) {
      	// An expired or not-yet-valid certificate throws a CertificateException subclass, which
      	// passes straight out of the method.
      	certs[iCount].checkValidity();
      }

      if (certs[0] != null) {
      	sSerNo = certs[0].getSerialNumber().toString();

      	int iDelim = -1;
      	sIssuerName = certs[0].getIssuerX500Principal().toString();

      	String sIssuerNameArr[] = sIssuerName.split(",");
      	sSubjectName = certs[0].getSubjectX500Principal().toString();

      	String sSubjectNameArr[] = sSubjectName.split(",");

      	for (int iCount = 0; iCount < sIssuerNameArr.length; iCount++) {
      		if (-1 != (iDelim = sIssuerNameArr[iCount].indexOf('='))) {
      			String sKey = sIssuerNameArr[iCount].substring(0, iDelim);

      			sKey = sKey.trim();

      			String sValue = sIssuerNameArr[iCount].substring(iDelim + 1);

      			sValue = sValue.trim();

      			if (sKey.equals("C")) {
      				sICountry = sValue;
      			}
      			else if (sKey.equals("ST")) {
      				sIState = sValue;
      			}
      			else if (sKey.equals("L")) {
      				sILocality = sValue;
      			}
      			else if (sKey.equals("O")) {
      				sIOrg = sValue;
      			}
      			else if (sKey.equals("OU")) {
      				sIOrgUnit = sValue;
      			}
      			else if (sKey.equals("CN")) {
      				sICommonName = sValue;
      			}
      			else if (sKey.equals("EMAILADDRESS")) {
      				sIEMail = sValue;
      			}
      		}
      	}

      	for (int iCount = 0; iCount < sSubjectNameArr.length; iCount++) {
      		if (-1 != (iDelim = sSubjectNameArr[iCount].indexOf('='))) {
      			String sKey = sSubjectNameArr[iCount].substring(0, iDelim);

      			sKey = sKey.trim();

      			String sValue = sSubjectNameArr[iCount].substring(iDelim + 1);

      			sValue = sValue.trim();

      			if (sKey.equals("C")) {
      				sSCountry = sValue;
      			}
      			else if (sKey.equals("ST")) {
      				sSState = sValue;
      			}
      			else if (sKey.equals("L")) {
      				sSLocality = sValue;
      			}
      			else if (sKey.equals("O")) {
      				sSOrg = sValue;
      			}
      			else if (sKey.equals("OU")) {
      				sSOrgUnit = sValue;
      			}
      			else if (sKey.equals("CN")) {
      				sSCommonName = sValue;
      			}
      			else if (sKey.equals("EMAILADDRESS")) {
      				sSEMail = sValue;
      			}
      		}
      	}

      	if (null != sIssuerName) {
      		try {
      			if (null != ex) {
      				throw ex;
      			}

      			String sTrimmedLine = null;

      			while (null != (sTrimmedLine = br.readLine())) {
      				sTrimmedLine = sTrimmedLine.trim();

      				// Lines starting with '#' are skipped. An empty line makes charAt throw, and
      				// the catch below turns that into a CertificateException.
      				if ('#' != sTrimmedLine.charAt(0)) {
      					int iPosition = -1;

      					if (-1 != (iPosition = sTrimmedLine.indexOf('='))) {
      						String sKey = sTrimmedLine.substring(0,
      										iPosition);

      						sKey = sKey.trim();

      						String sValue = sTrimmedLine
      									.substring(iPosition + 1);

      						sValue = sValue.trim();

      						// The allowed values are separated by '%', so "IssuerCommonName =
      						// hostA%hostB" accepts either name.
      						String[] sStringArray = sValue.split("%");

      						if (sKey.equals("SerialNumber")) {
      							// The serial is compared as the decimal string that
      							// BigInteger.toString produces.
      							boolean bValidStatus = ValidateCertData(sSerNo, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Certificate Serial Number[" + sSerNo + "]");
      							}
      						}

      						if (sKey.equals("IssuerCountry")) {
      							boolean bValidStatus = ValidateCertData(sICountry, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Issuer Country[" + sICountry + "]");
      							}
      						}
      						else if (sKey.equals("IssuerState")) {
      							boolean bValidStatus = ValidateCertData(sIState, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Issuer State[" + sIState + "]");
      							}
      						}
      						else if (sKey.equals("IssuerLocality")) {
      							boolean bValidStatus = ValidateCertData(sILocality, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Issuer Location[" + sILocality + "]");
      							}
      						}
      						else if (sKey.equals("IssuerOrg")) {
      							boolean bValidStatus = ValidateCertData(sIOrg, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Issuer Organisation[" + sIOrg + "]");
      							}
      						}
      						else if (sKey.equals("IssuerOrgUnit")) {
      							boolean bValidStatus = ValidateCertData(sIOrgUnit, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Issuer Organisation Unit[" + sIOrgUnit + "]");
      							}
      						}
      						else if (sKey.equals("IssuerCommonName")) {
      							boolean bValidStatus = ValidateCertData(sICommonName, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Issuer Common Name[" + sICommonName + "]");
      							}
      						}
      						else if (sKey.equals("IssuerEMail")) {
      							boolean bValidStatus = ValidateCertData(sIEMail, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Issuer E-Mail[" + sIEMail + "]");
      							}
      						}

      						if (sKey.equals("SubjectCountry")) {
      							boolean bValidStatus = ValidateCertData(sSCountry, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Subject Country["+ sSCountry+ "]");
      							}

      							continue;
      						}

      						if (sKey.equals("SubjectState")) {
      							boolean bValidStatus = ValidateCertData(sSState, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Subject State["+ sSState+ "]");
      							}

      							continue;
      						}

      						if (sKey.equals("SubjectLocality")) {
      							boolean bValidStatus = ValidateCertData(sSLocality, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Subject Locality["+ sSLocality+ "]");
      							}

      							continue;
      						}

      						if (sKey.equals("SubjectOrg")) {
      							boolean bValidStatus = ValidateCertData(sSOrg, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Subject Organisation["+ sSOrg+ "]");
      							}

      							continue;
      						}

      						if (sKey.equals("SubjectOrgUnit")) {
      							boolean bValidStatus = ValidateCertData(sSOrgUnit, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Subject Organisation Unit["+ sSOrgUnit+ "]");
      							}

      							continue;
      						}

      						if (sKey.equals("SubjectCommonName")) {
      							boolean bValidStatus = ValidateCertData(sSCommonName, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Subject Common Name["+ sSCommonName+ "]");
      							}

      							continue;
      						}

      						if (sKey.equals("SubjectEMail")) {
      							boolean bValidStatus = ValidateCertData(sSEMail, sStringArray);

      							if (!bValidStatus) {
      								throw new CertificateException("Certificate is not valid: Invalid Subject E-Mail["+ sSEMail+ "]");
      							}
      						}
      					}

      				}
      			}
      		}
      		catch (Exception e) {
      			// Every other failure, including a rules file that could not be opened (held in
      			// ex), becomes a CertificateException, so the handshake fails.
      			if (e instanceof CertificateException) {
      				throw (CertificateException) e;
      			}
      			else {
      				throw new CertificateException(e.toString());
      			}
      		}
      	}
      }
      // The chain is accepted only if it is non-empty and its issuer name had a CN part.
      if ( ( 0 != certs.length ) && ( !sICommonName.equals( "" ) ) ) {
      	return;
      }
      throw new CertificateException("All certificates supplied are null");
      }

      // Trims each allowed value in place and compares ignoring case. A field missing from the
      // certificate stays empty, so it matches only an empty allowed value: a rule line with
      // nothing after '=' accepts only certificates that lack that field.
      private boolean ValidateCertData(String sCertValue, String[] asAllowedValues) {
      boolean bStatus = false;
      int iSize = asAllowedValues.length;

      for (int iCount = 0; iCount < iSize; iCount++) {
      	asAllowedValues[iCount] = asAllowedValues[iCount].trim();

      	if (sCertValue.equalsIgnoreCase(asAllowedValues[iCount])) {
      		bStatus = true;

      		break;
      	}
      }

      return bStatus;
      }
      };

   // Key managers are added only when a keystore path is configured. Any failure while loading it
   // leaves them null, and the socket then offers no client certificate.
   KeyManager[] kmList = null;

   if (CLCfg.sSSLCertName != null ) 
   {
    try {
            KeyManagerFactory kmf = getKeyManagerFactory();

            if (kmf != null) {
               kmList = kmf.getKeyManagers();
            }
        } catch (Exception e) // key managers stay null
        {}
   }
   // Defaults to TLSv1 when no protocol is configured. The same name is the only protocol enabled
   // on the socket below.
   String sProtocol = null == CLCfg.sSSLProtocol ? "TLSv1" : CLCfg.sSSLProtocol;
   SSLContext context = SSLContext.getInstance(sProtocol);
   if (context != null) {
      context.init(kmList, trustMgr, null );
      sSockFactory = context.getSocketFactory();
   } 
   else 
   sSockFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
   
   SSLSocket sslSocket = (SSLSocket) sSockFactory.createSocket();
   // the server certificate must name the host connected to
   SSLParameters sslParams = sslSocket.getSSLParameters();
   sslParams.setEndpointIdentificationAlgorithm("HTTPS");
   sslSocket.setSSLParameters(sslParams);
   try{
      if (sslSocket != null )
      sslSocket.setEnabledProtocols(new String[] { sProtocol });
   }
   catch( java.lang.Error err ){

   }

   // Keeps the configured cipher suites that the socket supports, in configured order. When none
   // are configured (null, or an empty first entry) or none is supported, the single fixed suite
   // is enabled instead. For example, configured [A, X] with only A supported enables just [A].
   if ((sslSocket != null) & (CLCfg.asSSLCiphers != null) && !(CLCfg.asSSLCiphers[0].equals(""))) {
      String[] ss = sslSocket.getSupportedCipherSuites();
      ArrayList list = new ArrayList();

      for (int i = 0; i < CLCfg.asSSLCiphers.length; i++) {

         for (int j = 0; j < ss.length; j++) {

            if (CLCfg.asSSLCiphers[i].equals(ss[j])) {
               list.add(ss[j]);

               break;
            }
         }

      }

      String[] sslCiphers = new String[list.size()];

      sslCiphers = (String[]) list.toArray(sslCiphers);

      if (sslCiphers.length != 0) {
         sslSocket.setEnabledCipherSuites(sslCiphers);
      } else {
         sslSocket
         .setEnabledCipherSuites(new String[] { "SSL_RSA_WITH_3DES_EDE_CBC_SHA" });
      }
   } else if (sslSocket != null) {
         sslSocket
         .setEnabledCipherSuites(new String[] { "SSL_RSA_WITH_3DES_EDE_CBC_SHA" });
   }

   return sslSocket;
}

/**
 * The password comes from ClntCertDtls if it is set, otherwise from the decrypted password file,
 * otherwise it is a single space. The keystore, of the default type, is read from sSSLCertName.
 * After a successful init the password array is blanked, and the file stream is closed in every
 * case.
 */
private KeyManagerFactory getKeyManagerFactory() throws Exception
{    
   char[] passphrase = null;
   FileInputStream fin = new FileInputStream(CLCfg.sSSLCertName);
   
   if (ClntCertDtls != null)
   {
        passphrase = ClntCertDtls.getPassword(CLCfg.sSSLCertName);
   }
   else if (CLCfg.sCertPasswdFile != null ) 
   {
        passphrase = new String(getPlainTextFromEncFile(CLCfg.sCertPasswdFile)).toCharArray();
   } 
   else 
   {
      passphrase = new char[]{' '};
   }

   KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
   KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

   try {
         ks.load(fin, passphrase);
         kmf.init(ks, passphrase);
         java.util.Arrays.fill(passphrase, ' ');
         return kmf;
   } finally {
         fin.close();
   }
}

/**
 * Reads the whole file, decrypts it with the fixed key and IV, and drops trailing zero bytes. For
 * example, a 16-byte file that decrypts to 11 text bytes followed by 5 zero bytes returns those 11
 * bytes. A password that really ends in a zero byte therefore loses it.
 */
public static byte[] getPlainTextFromEncFile(String fileToRead) throws java.io.IOException,java.security.GeneralSecurityException{
   File file = new File(fileToRead);
   BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
   try
   {
      byte[] buffer = new byte[(int)file.length()];
      bis.read(buffer, 0, buffer.length);

      Cipher cipher = Cipher.getInstance(ALGO_TYPE);
      SecretKeySpec key = new SecretKeySpec(KEY.getBytes(), ALGO);
      IvParameterSpec paramSpec = new IvParameterSpec(IV.getBytes());

      cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
      byte[] decryptedData = cipher.doFinal(buffer);

      // strip the trailing zero padding
      int i = decryptedData.length - 1;
      while(i >= 0 && decryptedData[i]==0)
      {--i;}
      byte[] abPlainText = new byte[i+1];
      System.arraycopy(decryptedData,0,abPlainText,0,i+1);
      return abPlainText;
   }
   finally
   {
         bis.close();
   }
}

/**
 * Returns SUCCESS, or SET_SOCK_OPT_ERROR after closing the socket and setting Sock to null, so the
 * next checkNReconnect starts again from the primary. bos and bis keep pointing at the closed
 * socket's streams until a new connect replaces them.
 */
public int setTimeout( int iTimeoutMillis ) {
  boolean bFlag = false;
  try {
    Sock.setSoTimeout( iTimeoutMillis );
  }
  catch( SocketException e ) {
    bFlag = true;
  }
  if( bFlag ) {
    try {
      Sock.close();
      Sock = null;
    }
    catch( IOException e ) {
      // Do nothing
    }
    return SET_SOCK_OPT_ERROR;
  }
  return SUCCESS;
}
 public String GetClientID(){
    return sUniqueClientId;
 }

 public void SetClientID( String sUnqClnIdIn ){
  sUniqueClientId = sUnqClnIdIn;
 }

 public String GetServerID(){
    return sServerId;
 }
 public void SetServerID( String sSrvIdIn ){
  sServerId = sSrvIdIn;
 }
 
private String GetUniqueClientId(){
	StringBuffer strBuf = null;
	String sCurTime = null;
	String sLocalHostAddress = null;
	String sRandomNum = null;
	SecureRandom oSecRand = new SecureRandom();
	sCurTime = String.valueOf( System.currentTimeMillis() );		// Milliseconds
	sCurTime = sCurTime.substring( sCurTime.length() - 5 );		// last five digits
	sRandomNum = String.valueOf( oSecRand.nextDouble() );
	sRandomNum = AddZeros( sRandomNum, 20 );
	try{
	  sLocalHostAddress = AddZeros( InetAddress.getLocalHost().getHostAddress(), 15 );
	} catch ( UnknownHostException e ) {
	   bInError = true;
	   return null;
	}
	strBuf = new StringBuffer( sLocalHostAddress );
	strBuf.append( sRandomNum );
	strBuf.append( sCurTime );

	return strBuf.toString();
}

/**
 * Left-pads with zeros to exactly iExpectedLen, or cuts to the first iExpectedLen characters. For
 * example, "abc" with length 6 gives iCnt 3; the buffer starts as "0", the loop adds two more
 * zeros, and the result is "000abc". A string already of the expected length is returned
 * unchanged.
 */
private String AddZeros( String sIn, int iExpectedLen ){
  int     iStrLen = sIn.length(), iCnt = 0;
  StringBuffer strIn = null;
  String  sRet = null;
  strIn = new StringBuffer( "0" );
  if( iExpectedLen < iStrLen )
    sRet = sIn.substring(0, iExpectedLen);
  else if( iExpectedLen > iStrLen ){
    iCnt = iExpectedLen - iStrLen;
    for(int i = 1; i < iCnt; i++)
      strIn.append("0");
    try{
        strIn = strIn.append( sIn );
        sRet = strIn.toString();
    }catch( Exception e ){
        System.err.println( "Null Pointer Exception while adding zeros to unique client ids" + e.toString() );
    }
    
  }else{
		sRet = sIn;
  }

  return sRet;

 }
}
