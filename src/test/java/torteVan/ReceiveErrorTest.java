package torteVan;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Replies that the stand-in never gives, from a scripted server on 127.0.0.2 at the stand-in's port. */
public class ReceiveErrorTest extends LimoTestBase
{
	/**
	 * 40 spaces, an empty client-id field of a dedicated header.
	 */
	static final String BLANK_CLIENT_ID = String.format("%40s", "");

	/**
	 * Filled by the three-argument transieve; serverTerminationCodes reads the code in element 0.
	 */
	int[] aiCode = new int[1];

	/** Transieves "hi" to a scripted primary that answers sReply, expecting the transieve to fail. */
	TorteVan failWith(String sLines, int iRequestLen, String sReply) throws Exception
	{
		Scripted oServer = new Scripted("127.0.0.2", iPort, iRequestLen, sReply);
		TorteVan oClient = client("PRIMARY_IP=127.0.0.2\n" + sLines);
		Object oHandle = oClient.openConnection("SV1", "CLNT1", false);
		assertNull(oClient.transieve(oHandle, "hi".getBytes(), aiCode));
		// Waiting lets abRequest be read, and it frees the port for the next Scripted server.
		oServer.join();
		return oClient;
	}

	@Test
	public void serverTerminationCodes() throws Exception
	{
		// These values sit in the six bytes after "A0   N", where the message number otherwise
		// goes; each one maps to its own negative code.
		String[] asNumbers = { "-99999", "-99998", "-99997" };
		int[] aiCodes = { -4, -5, -7 };
		for (int i = 0; i < asNumbers.length; i++)
		{
			failWith("LIMO_PROTOCOL_VERSION=A0\n", 30, "A0   N" + asNumbers[i] + "000002CLNT1  SW1ok");
			assertEquals(aiCodes[i], aiCode[0]);
		}
	}

	@Test
	public void wrongMessageNumberIsAMismatch() throws Exception
	{
		// A reply numbered 000005 for this request gives RESPONSE_MISMATCH.
		TorteVan oClient = failWith("LIMO_PROTOCOL_VERSION=A0\n", 30, "A0   N000005000002CLNT1  SW1ok");
		assertEquals(TorteVan.RESPONSE_MISMATCH, oClient.getErrorCode());
	}

	@Test
	public void dedicatedServerErrorCode() throws Exception
	{
		// After the 29-byte A1 header come server id LIMOSTUB, error code 9999 and a blank client
		// id; that error code yields INVALID_SERVER. The A2 case checks the same with its 57-byte
		// header.
		TorteVan oClient = failWith("LIMO_PROTOCOL_VERSION=A1\nSERVER_TYPE=D\n", 83,
			"A1   N000000000002CLNT1  SW1DLIMOSTUB9999" + BLANK_CLIENT_ID + "ok");
		assertEquals(TorteVan.INVALID_SERVER, oClient.getErrorCode());
		oClient = failWith("LIMO_PROTOCOL_VERSION=A2\nSERVER_TYPE=D\n", 111,
			"A2   N0000000000000002CLNT1  SW1 MD500000000000000000000DLIMOSTUB9999" + BLANK_CLIENT_ID + "ok");
		assertEquals(TorteVan.INVALID_SERVER, oClient.getErrorCode());
	}

	@Test
	public void badMacIsAMismatch() throws Exception
	{
		// The 20-byte MAC field is all '0', which is not the HMAC of "ok", so the reply is
		// refused.
		TorteVan oClient = failWith("LIMO_PROTOCOL_VERSION=A2\n", 59,
			"A2   N0000000000000002CLNT1  SW1 MD500000000000000000000Nok");
		assertEquals(TorteVan.MAC_MISMATCH, oClient.getErrorCode());
	}

	@Test
	public void receiveErrorReversesTheMessage() throws Exception
	{
		Hooks.reset();
		// With no reply, the reversal hook is called with status 0 before the send and with status
		// 2 after the receive fails.
		failWith("REVERSAL_RECON_CLASS=torteVan.LimoTestBase$Hooks\n", 30, null);
		assertEquals("reverse 0;reverse 2;", Hooks.sbCalls.toString());
	}

	@Test
	public void duplicateSentAgainToTheAlternate() throws Exception
	{
		// the primary drops the connection without replying; the stand-in is the alternate
		Scripted oServer = new Scripted("127.0.0.2", iPort, 30, null);
		TorteVan oClient = client("PRIMARY_IP=127.0.0.2\nHANDLE_DUPLICATE_MSG=Y\n");
		Object oHandle = oClient.openConnection("SV1", "CLNT1", false);
		assertEquals("hi", new String(oClient.transieve(oHandle, "hi".getBytes())));
		oServer.join();
		// The request the primary got had a blank version field, the 28-byte layout used when no
		// version is configured.
		assertEquals("  ", new String(oServer.abRequest, 0, 2));
	}

	@Test
	public void peerClosedAndNoHostLeftFailsTheSend() throws Exception
	{
		Scripted oServer = new Scripted("127.0.0.2", iPort, 30, "A0   N000000000002CLNT1  SW1ok");
		TorteVan oClient = client("PRIMARY_IP=127.0.0.2\nALTERNATE_IP=127.0.0.3\nLIMO_PROTOCOL_VERSION=A0\n");
		Object oHandle = oClient.openConnection("SV1", "CLNT1", false);
		assertEquals("ok", new String(oClient.transieve(oHandle, "hi".getBytes())));
		oServer.join();
		assertNull(oClient.transieve(oHandle, "hi".getBytes()));
		assertEquals(TorteVan.SERVICE_NOT_AVAILABLE, oClient.getErrorCode());
	}

	@Test
	public void failoverClosesTheOldConnection() throws Exception
	{
		try (ServerSocket oPrimary = new ServerSocket(iPort, 1, InetAddress.getByName("127.0.0.2")))
		{
			TorteVan oClient = client("PRIMARY_IP=127.0.0.2\nHANDLE_DUPLICATE_MSG=Y\nLIMO_PROTOCOL_VERSION=A0\n");
			Object oHandle = oClient.openConnection("SV1", "CLNT1", false);
			Socket oSocket = oPrimary.accept();
			// a reply with a wrong message number, so the request goes again to the stand-in
			oSocket.getOutputStream().write("A0   N000005000002CLNT1  SW1ok".getBytes());
			assertEquals("hi", new String(oClient.transieve(oHandle, "hi".getBytes())));
			// The timeout fails the test, rather than hanging it, if the client never closes this
			// socket.
			oSocket.setSoTimeout(10000);
			DataInputStream oIn = new DataInputStream(oSocket.getInputStream());
			oIn.readFully(new byte[30]);
			// End of stream shows that the client closed the primary connection after failing
			// over.
			assertEquals(-1, oIn.read());
		}
	}

	@Test
	public void dedicatedHeaderCarriesTheIds() throws Exception
	{
		String sClientId = String.format("%040d", 42);
		// The reply carries server id SRV00077, a blank error code and the same client id.
		Scripted oServer = new Scripted("127.0.0.2", iPort, 83,
			"A1   N000000000002CLNT1  SW1DSRV00077    " + sClientId + "ok");
		TorteVan oClient = client("PRIMARY_IP=127.0.0.2\nLIMO_PROTOCOL_VERSION=A1\nSERVER_TYPE=D\n");
		Object oHandle = oClient.openConnection("SV1", "CLNT1", false);
		assertEquals(40, oClient.GetClientID(oHandle).length());
		oClient.SetClientID(oHandle, sClientId);
		oClient.SetServerID(oHandle, "SRV00042");
		assertEquals("SRV00042", oClient.GetServerID(oHandle));
		assertEquals("ok", new String(oClient.transieve(oHandle, "hi".getBytes())));
		oServer.join();
		// Bytes 29 to 80 of the request are the server id that was set, a blank error code and the
		// client id that was set.
		assertEquals("SRV00042" + "    " + sClientId, new String(oServer.abRequest, 29, 52));
		assertEquals(sClientId, oClient.GetClientID(oHandle));
		// The server id from the reply replaces the one set before the send.
		assertEquals("SRV00077", oClient.GetServerID(oHandle));
	}
}
