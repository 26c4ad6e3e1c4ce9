package torteVan;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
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
}
