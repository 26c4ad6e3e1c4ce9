/*
 * Runs the client end to end against LimoServerStub on loopback. It loads configuration from a
 * file, text, a stream and an encrypted file, and covers each protocol version and server type,
 * failover and connection limits. It also covers the authentication, encoding and reversal hooks
 * and the operator-console alert overloads. echo and failsWith give the open-and-transieve pattern
 * most tests use, and Hooks records each hook call in a static buffer that is reset before every
 * test.
 */
package torteVan;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import limo.LimoServerStub;

import org.junit.Before;
import org.junit.Test;

public class TorteVanTest extends LimoTestBase
{
	/**
	 * Binary name, with $ for the nested class.
	 */
	static final String HOOKS = "torteVan.LimoTestBase$Hooks";

	@Before
	public void resetHooks()
	{
		// Hooks keeps its calls and answers in statics, so without a reset one test's record leaks
		// into the next.
		Hooks.reset();
	}

	/** Opens SV1 and transieves sMessage, which must come back unchanged. */
	static Object echo(TorteVan oClient, String sMessage)
	{
		Object oHandle = oClient.openConnection("SV1", "CLNT1", true);
		assertNotNull("open: " + oClient.getErrorCode(), oHandle);
		assertEquals(sMessage, new String(oClient.transieve(oHandle, sMessage.getBytes())));
		return oHandle;
	}

	/** Opens SV1 and transieves, which must fail with iErrorCode. */
	static void failsWith(TorteVan oClient, int iErrorCode)
	{
		assertNull(oClient.transieve(oClient.openConnection("SV1", "CLNT1", false), "x".getBytes()));
		assertEquals(iErrorCode, oClient.getErrorCode());
	}

	@Test
	public void exampleJobEchoesEachMessage() throws Exception
	{
		TorteVan oClient = client("LIMO_PROTOCOL_VERSION=A1\nSERVER_TYPE=D\n");
		Object oHandle = oClient.openConnection("SV1", "EXMPL", false);
		assertEquals("hello", new String(oClient.transieve(oHandle, "hello".getBytes())));
		assertEquals("world", new String(oClient.transieve(oHandle, "world".getBytes())));
		assertEquals(LimoServerStub.SERVER_ID, oClient.GetServerID(oHandle));
		oClient.closeConnection(oHandle);
		// A closed handle is refused with INVALID_PARAMETER.
		assertNull(oClient.transieve(oHandle, "late".getBytes()));
		assertEquals(TorteVan.INVALID_PARAMETER, oClient.getErrorCode());
	}

	@Test
	public void configurationFromFileTextAndStream() throws Exception
	{
		// the port of the last line read is in force
		String sConfig = config("PORT_NUM=1\nPORT_NUM=" + iPort + "\n");
		File oFile = oTmp.newFile("limoc.cfg");
		Files.write(oFile.toPath(), sConfig.getBytes());
		// The fourth constructor argument may be a file path, the configuration text itself or an
		// InputStream; each loads the same settings.
		echo(new TorteVan("1", "user", "app", oFile.getPath(), 1), "from file");
		echo(new TorteVan("1", "user", "app", sConfig, 1), "from text");
		echo(new TorteVan("1", "user", "app", new ByteArrayInputStream(sConfig.getBytes()), 1), "from stream");
		// The event log is named from the first three constructor arguments, here 1_user_app.evt,
		// in LIMOC_EVENT_DIR.
		assertTrue(new File(oEventDir, "1_user_app.evt").exists());
	}

	@Test
	public void encryptedConfigurationByServiceName() throws Exception
	{
		// the configuration text, zero-padded to a multiple of 8 bytes, encrypted with TorteVanConfig's key
		byte[] abText = config("").getBytes();
		Cipher oCipher = Cipher.getInstance("DESede/CBC/NoPadding");
		oCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("REPLACE_WITH_24_BYTE_KEY".getBytes(), "DESede"),
			new IvParameterSpec("initvec1".getBytes()));
		File oFile = oTmp.newFile("limoc.enc");
		// Rounds the length up to a multiple of 8, e.g. 250 bytes become 256, with copyOf adding
		// the zero bytes.
		Files.write(oFile.toPath(), oCipher.doFinal(Arrays.copyOf(abText, (abText.length + 7) / 8 * 8)));
		// The fourth argument names a system property that holds the encrypted file's path.
		System.setProperty("LIMO_SV1", oFile.getPath());
		try
		{
			TorteVan oClient = new TorteVan("1", "user", "app", "LIMO_SV1", 1);
			echo(oClient, "decrypted");
			echo(oClient.GetInitalizedObjectCopy(), "copy");
		}
		finally
		{
			System.clearProperty("LIMO_SV1");
		}
		try
		{
			new TorteVan("1", "user", "app", "LIMO_NONE", 1);
			fail();
		}
		catch (FileNotFoundException e)
		{
			// An unknown property name fails the constructor, with the name in the exception
			// message.
			assertTrue(e.getMessage().contains("LIMO_NONE"));
		}
	}

	@Test
	public void configDetailsOfServiceAndOpConsole() throws Exception
	{
		TorteVan oClient = client("LIMO_PROTOCOL_VERSION=A2\nSSL_CIPHER_LIST=TLSv1 C1:C2\n"
			+ "LIMOC_SECTION=SERVICENAME_OPC\nPRIMARY_IP=opc-host\n");
		StringBuffer sb = new StringBuffer();
		assertTrue(oClient.getconfigdetails("SV1", "PORT_NUM", sb));
		assertTrue(oClient.getconfigdetails("SV1", "LIMO_PROTOCOL_VERSION", sb));
		assertTrue(oClient.getconfigdetails("SV1", "SSL_CIPHER_LIST", sb));
		assertTrue(oClient.getconfigdetails("OPC", "PRIMARY_IP", sb));
		// Each value found is appended to sb; SSL_CIPHER_LIST yields only the suites after the
		// protocol word.
		assertEquals(iPort + "A2C1:C2opc-host", sb.toString());
		// Returns false for a key left unset in its section and for an unknown service.
		assertFalse(oClient.getconfigdetails("OPC", "PORT_NUM", sb));
		assertFalse(oClient.getconfigdetails("SV1", "SSL_CERT_NAME", sb));
		assertFalse(oClient.getconfigdetails("NONE", "PORT_NUM", sb));
	}

	@Test
	public void serviceCopiedUnderANewName() throws Exception
	{
		TorteVan oClient = client("PORT_NUM=1\nHANDLE_DUPLICATE_MSG=Y\nLIMO_HASH_ALGO=SHA1\nSSL_MODE=Y\nSSL_CERT_NAME=c.p12\n"
			+ "SSL_CIPHER_LIST=TLSv1 C1\nCERT_PASSWORD_FILE=p.enc\nCERT_VERIFICATION_FILE=r.txt\n");
		assertNull(oClient.CreateServiceCopy("NONE"));
		TorteVanServiceConfig oCopy = oClient.CreateServiceCopy("SV1");
		oClient.AddNewService("SV2", oCopy);
		for (String sKey : new String[] { "HANDLE_DUPLICATE_MSG", "LIMO_HASH_ALGO", "SSL_MODE", "SSL_CERT_NAME",
			"SSL_CIPHER_LIST", "CERT_PASSWORD_FILE", "CERT_VERIFICATION_FILE" })
		{
			StringBuffer sbOriginal = new StringBuffer(), sbCopy = new StringBuffer();
			oClient.getconfigdetails("SV1", sKey, sbOriginal);
			oClient.getconfigdetails("SV2", sKey, sbCopy);
			assertEquals(sKey, sbOriginal.toString(), sbCopy.toString());
		}
		assertEquals("TLSv1", oCopy.sSSLProtocol);
		// SV1's last PORT_NUM is 1, so the copy connects only once its port is changed. A change
		// to the copy after AddNewService takes effect, so SV2 uses this same object.
		oCopy.iPortNumber = iPort;
		oCopy.bSSLMode = false;
		Object oHandle = oClient.openConnection("SV2", "CLNT1", false);
		assertEquals("copied", new String(oClient.transieve(oHandle, "copied".getBytes())));
	}

	@Test
	public void initializedObjectCopyConnects() throws Exception
	{
		File oFile = oTmp.newFile("limoc.cfg");
		Files.write(oFile.toPath(), config("").getBytes());
		echo(new TorteVan("1", "user", "app", oFile.getPath(), 1).GetInitalizedObjectCopy(), "copy");
	}

	@Test
	public void openConnectionFailsOverAndReportsErrors() throws Exception
	{
		// nothing listens on 127.0.0.2, so the alternate 127.0.0.1 answers
		TorteVan oClient = client("PRIMARY_IP=127.0.0.2\n");
		echo(oClient, "alternate");
		assertNull(oClient.openConnection("NONE", "CLNT1", false));
		assertEquals(TorteVan.INVALID_PARAMETER, oClient.getErrorCode());
		// client() allows two connections: echo holds one, this is the second, and the next is
		// refused. The failed open of NONE did not count.
		assertNotNull(oClient.openConnection("SV1", "CLNT1", false));
		assertNull(oClient.openConnection("SV1", "CLNT1", false));
		assertEquals(TorteVan.MAX_NUM_CONNECTIONS_REACHED, oClient.getErrorCode());

		oClient = client("PRIMARY_IP=127.0.0.2\nALTERNATE_IP=127.0.0.3\n");
		assertNull(oClient.openConnection("SV1", "CLNT1", false));
		// With both addresses silent, the open fails with SERVICE_NOT_AVAILABLE.
		assertEquals(TorteVan.SERVICE_NOT_AVAILABLE, oClient.getErrorCode());
	}

	@Test
	public void authenticationAcceptsOrRefuses() throws Exception
	{
		TorteVan oClient = client("AUTHENTICATION_CLASS=" + HOOKS + "\n");
		echo(oClient, "authenticated");
		// The token from sendAuth came back in the stub's echo and was handed to recvAuth.
		assertEquals("recvAuth TOKEN;", Hooks.sbCalls.toString());
		Hooks.iAuthAnswer = LimoConnAuth.FAILURE;
		// A FAILURE answer from recvAuth refuses the open with AUTHENTICATION_FAILED.
		assertNull(oClient.openConnection("SV1", "CLNT1", false));
		assertEquals(TorteVan.AUTHENTICATION_FAILED, oClient.getErrorCode());
	}

	@Test
	public void eachProtocolVersionEchoes() throws Exception
	{
		// A blank version and a blank hash type are tried alongside the named ones; each must
		// still echo.
		String[] asVersions = { "LIMO_PROTOCOL_VERSION=", "LIMO_PROTOCOL_VERSION=A0", "LIMO_PROTOCOL_VERSION=A1",
			"LIMO_PROTOCOL_VERSION=A2", "LIMO_PROTOCOL_VERSION=A2\nLIMO_HASH_ALGO=SHA1",
			"LIMO_PROTOCOL_VERSION=A2\nLIMO_HASH_ALGO=SHA2", "LIMO_PROTOCOL_VERSION=A2\nLIMO_HASH_ALGO=" };
		for (int i = 0; i < asVersions.length; i++)
		{
			echo(client(asVersions[i] + "\n"), "message " + i);
		}
		TorteVan oClient = client("LIMO_PROTOCOL_VERSION=A2\nSERVER_TYPE=D\n");
		// For a dedicated server, GetServerID returns the id from the reply header.
		assertEquals(LimoServerStub.SERVER_ID, oClient.GetServerID(echo(oClient, "dedicated")));
		// The A0 header has no server-type byte, so a dedicated server with A0 is refused.
		failsWith(client("LIMO_PROTOCOL_VERSION=A0\nSERVER_TYPE=D\n"), TorteVan.INVALID_SERVER_TYPE);
	}

	@Test
	public void encoderAndDecoderWrapTheExchange() throws Exception
	{
		TorteVan oClient = client("ENCDEC_CLASS=" + HOOKS + "\n");
		// The encoder reverses "secret" to "terces" and writes ENC as the type. The decoder
		// reverses it back, so the echo matches.
		echo(oClient, "secret");
		// the stand-in saw, and echoed, the encoded data and the encoder's encryption type
		assertEquals("decode terces ENC;", Hooks.sbCalls.toString());
		Hooks.bEncodeFails = true;
		// A null from clntEncode stops the send with ENCRYPTION_FAILED.
		failsWith(oClient, TorteVan.ENCRYPTION_FAILED);
	}

	@Test
	public void reversalAndReconHooks() throws Exception
	{
		TorteVan oClient = client("REVERSAL_RECON_CLASS=" + HOOKS + "\n");
		echo(oClient, "paid");
		// On success, reverse is called with status 0 before the send, and recon gets the received
		// data.
		assertEquals("reverse 0;recon paid;", Hooks.sbCalls.toString());
		Hooks.iReconAnswer = 1;
		failsWith(oClient, TorteVan.RECON_FAILED);
		Hooks.iReverseAnswer = 1;
		// reverse is checked before recon, so with both answering 1 the send fails first with
		// REVERSAL_FAILED_PREP_SEND.
		failsWith(oClient, TorteVan.REVERSAL_FAILED_PREP_SEND);
	}

	@Test
	public void everyAlertOverloadReachesTheErrorLog() throws Exception
	{
		TorteVan oClient = client("");
		oClient.sendMessageToOpConsole("JLC", 1, '1', "five", "");
		oClient.sendMessageToOpConsole("JLC", 1, '1', "six", "", true);
		oClient.sendMessageToOpConsole("JLC", 1, '1', "seven", "", 'A', "COR");
		oClient.sendMessageToOpConsole("JLC", 1, '1', "eight", "", 'A', "COR", true);
		oClient.sendMessageToOpConsole("JLC", 1, "ARC", '1', "ten", 'A', "COR", "", "", "");
		oClient.sendMessageToOpConsole("JLC", 1, "ARC", '1', "eleven", 'A', "COR", "", "", "", true);
		String sLog = errorLog();
		for (String sDescription : new String[] { "five", "six", "seven", "eight", "ten", "eleven" })
		{
			// Each overload writes its description to the error log after "Limo Error :".
			assertTrue(sLog, sLog.contains(" :: Limo Error :" + sDescription + "\n"));
		}
	}
}
