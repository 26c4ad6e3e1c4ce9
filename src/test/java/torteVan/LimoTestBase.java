package torteVan;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import limo.LimoServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Starts the stand-in LIMO server on a free loopback port and builds configurations for it. */
abstract class LimoTestBase
{
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	int iPort;
	LimoServerStub oStub;
	File oLogDir, oEventDir;

	@Before
	public void startStub() throws Exception
	{
		iPort = freePort();
		oStub = LimoServerStub.start(iPort);
		oLogDir = oTmp.newFolder("log");
		oEventDir = oTmp.newFolder("evt");
	}

	@After
	public void stopStub() throws Exception
	{
		oStub.stop();
	}

	static int freePort() throws IOException
	{
		ServerSocket oSocket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		oSocket.close();
		return oSocket.getLocalPort();
	}

	/** Configuration text: the log directories, then service SV1 on the stand-in with sLines added. */
	String config(String sLines)
	{
		return "LIMOC_SECTION=GLOBAL_INFO\nLIMOC_LOG_DIR=" + oLogDir + "\nLIMOC_EVENT_DIR=" + oEventDir
			+ "\nLIMOC_SECTION=SERVICENAME_SV1\nPRIMARY_IP=127.0.0.1\nALTERNATE_IP=127.0.0.1\nPORT_NUM=" + iPort
			+ "\nSRVR_APPID=SW1\n" + sLines;
	}

	TorteVan client(String sLines) throws Exception
	{
		return new TorteVan("1", "user", "app", config(sLines), 2);
	}

	String errorLog() throws IOException
	{
		return new String(Files.readAllBytes(new File(oLogDir, "1_user_app.log").toPath()));
	}

	/** A server on sHost:iPort for one connection: it reads iRequestLen bytes, answers sReply (none when null) and closes. */
	static class Scripted extends Thread
	{
		final ServerSocket oServer;
		final int iRequestLen;
		final String sReply;
		byte[] abRequest;

		Scripted(String sHost, int iPort, int iRequestLen, String sReply) throws IOException
		{
			oServer = new ServerSocket(iPort, 1, InetAddress.getByName(sHost));
			// a client that never comes fails the test instead of hanging it
			oServer.setSoTimeout(10000);
			this.iRequestLen = iRequestLen;
			this.sReply = sReply;
			start();
		}

		public void run()
		{
			try (ServerSocket oListener = oServer; Socket oSocket = oListener.accept())
			{
				byte[] abRead = new byte[iRequestLen];
				new DataInputStream(oSocket.getInputStream()).readFully(abRead);
				abRequest = abRead;
				if (null != sReply)
				{
					oSocket.getOutputStream().write(sReply.getBytes());
				}
			}
			catch (IOException e)
			{
			}
		}
	}

	/** The hooks that configurations name: each call is recorded, and the answers are set by the tests. */
	public static class Hooks implements LimoConnAuth, LimoEncrDecr, LimoRevRecon
	{
		static StringBuffer sbCalls = new StringBuffer();
		static int iAuthAnswer, iReverseAnswer, iReconAnswer;
		static boolean bEncodeFails;

		static void reset()
		{
			sbCalls.setLength(0);
			iAuthAnswer = iReverseAnswer = iReconAnswer = 0;
			bEncodeFails = false;
		}

		public byte[] sendAuth(String sip, String sport, String sServerAppId)
		{
			return "TOKEN".getBytes();
		}

		public int recvAuth(String sip, String sport, String sServerAppId, byte[] authbuffer)
		{
			sbCalls.append("recvAuth " + new String(authbuffer) + ";");
			return iAuthAnswer;
		}

		/** Reverses the bytes and writes ENC as the encryption type. */
		public byte[] clntEncode(String sip, String sport, String sServerAppId, byte[] requestmsg, byte[] sResponse)
		{
			System.arraycopy("ENC".getBytes(), 0, sResponse, 0, 3);
			return bEncodeFails ? null : new StringBuilder(new String(requestmsg)).reverse().toString().getBytes();
		}

		public byte[] clntDecode(String sip, String sport, String sServerAppId, byte[] resmsg, byte[] sResponse)
		{
			sbCalls.append("decode " + new String(resmsg) + " " + new String(sResponse) + ";");
			return new StringBuilder(new String(resmsg)).reverse().toString().getBytes();
		}

		public int recon(String EFTRef, String terminalID, String clientID, byte[] sendMessage, byte[] recvMessage)
		{
			sbCalls.append("recon " + new String(recvMessage) + ";");
			return iReconAnswer;
		}

		public int reverse(String EFTRef, String terminalID, String clientID, byte[] sendMessage, int status)
		{
			sbCalls.append("reverse " + status + ";");
			return iReverseAnswer;
		}
	}
}
