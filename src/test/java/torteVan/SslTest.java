/*
 * Restarts LimoServerStub over TLS, with self-signed key stores made once per class. Each
 * connection's server certificate is checked against a rules file. The test covers a certificate
 * the rules accept, one they refuse, and one they accept but whose subject alternative name is not
 * the connected address.
 */
package torteVan;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;

import limo.LimoServerStub;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The stand-in serving TLS, with key stores made by keytool. */
public class SslTest extends LimoTestBase
{
	/**
	 * A class rule, so the key stores outlive each test and keytool runs only three times.
	 */
	@ClassRule
	public static TemporaryFolder oStores = new TemporaryFolder();

	static String sServerStore, sElsewhereStore, sClientStore;

	/** A key store for CN=sName whose certificate names the hosts in sSan, e.g. ip:127.0.0.1. */
	static String keyStore(String sName, String sPassword, String sSan) throws Exception
	{
		String sPath = new File(oStores.getRoot(), sName + ".p12").getPath();
		// keytool from the running JDK makes an RSA key pair with a self-signed certificate valid
		// for two days; a non-zero exit fails the setup.
		Process oKeytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
			"-alias", sName, "-keyalg", "RSA", "-dname", "CN=" + sName, "-ext", "san=" + sSan, "-validity", "2", "-storetype", "PKCS12",
			"-keystore", sPath, "-storepass", sPassword, "-keypass", sPassword).inheritIO().start();
		assertEquals(0, oKeytool.waitFor());
		return sPath;
	}

	@BeforeClass
	public static void makeKeyStores() throws Exception
	{
		// as a deployment does: the library asks for TLSv1, which JDK 17 disables
		Security.setProperty("jdk.tls.disabledAlgorithms",
			Security.getProperty("jdk.tls.disabledAlgorithms").replaceAll("TLSv1(\\.1)?,\\s*", ""));
		sServerStore = keyStore("LimoStub", "serverpw", "ip:127.0.0.1");
		sElsewhereStore = keyStore("Elsewhere", "serverpw", "dns:elsewhere.invalid");
		sClientStore = keyStore("Client", "clientpw", "dns:client.invalid");
	}

	@Before
	public void startTlsStub() throws Exception
	{
		// The superclass @Before has already started a plain stub on iPort. It is replaced on the
		// same port, and stopStub later stops the TLS one, since oStub now refers to it.
		oStub.stop();
		oStub = LimoServerStub.start(iPort, sServerStore, "serverpw");
	}

	TorteVan tlsClient(String sRules) throws Exception
	{
		File oRules = oTmp.newFile();
		Files.write(oRules.toPath(), sRules.getBytes());
		// The first word of SSL_CIPHER_LIST is the protocol and the rest is the cipher suite.
		return client("SSL_MODE=Y\nSSL_CERT_NAME=" + sClientStore + "\nCERT_VERIFICATION_FILE=" + oRules
			+ "\nSSL_CIPHER_LIST=TLSv1 TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA\n");
	}

	@Test
	public void tlsConnectionCheckedByTheRules() throws Exception
	{
		final StringBuffer sbAsked = new StringBuffer();
		IClientCertDetails oDetails = new IClientCertDetails()
		{
			public char[] getPassword(String sCertificateName)
			{
				sbAsked.append(sCertificateName);
				return "clientpw".toCharArray();
			}
		};
		TorteVan oClient = tlsClient("# the stand-in's certificate\nIssuerCommonName=LimoStub%Other\n");
		Object oHandle = oClient.openConnection("SV1", "CLNT1", true, oDetails);
		assertNotNull("open: " + oClient.getErrorCode(), oHandle);
		// The password callback is asked only for the client store path named by SSL_CERT_NAME.
		assertEquals(sClientStore, sbAsked.toString());
		assertEquals("secure", new String(oClient.transieve(oHandle, "secure".getBytes())));
		// The event log records the negotiated protocol and cipher suite.
		String sEvents = new String(Files.readAllBytes(new File(oEventDir, "1_user_app.evt").toPath()));
		assertTrue(sEvents, sEvents.contains("with protocol [TLSv1] and cipher suite [TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA]"));

		// Without LimoStub in the IssuerCommonName list, the open fails with SOCKET_ERROR.
		oClient = tlsClient("IssuerCommonName=Other\n");
		assertNull(oClient.openConnection("SV1", "CLNT1", true, oDetails));
		assertEquals(TorteVan.SOCKET_ERROR, oClient.getErrorCode());

		// a certificate that the rules accept but that names another host
		oStub.stop();
		oStub = LimoServerStub.start(iPort, sElsewhereStore, "serverpw");
		oClient = tlsClient("IssuerCommonName=Elsewhere\n");
		assertNull(oClient.openConnection("SV1", "CLNT1", true, oDetails));
		assertEquals(TorteVan.SOCKET_ERROR, oClient.getErrorCode());
	}
}
