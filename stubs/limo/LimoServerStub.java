/*
 * A stand-in for the LIMO server, which this machine lacks; it is not that server. Written from
 * the header layout in torteVan.LimoHeader, it reads each request as getLimoSendHeader frames it
 * and echoes the request data back under a header of the same layout, as getLimoRecvHeader reads
 * it. It listens on 127.0.0.1 only, and serves TLS when given a key store and its password:
 *   java stubs/limo/LimoServerStub.java PORT [KEYSTORE PASSWORD]
 */
package limo;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LimoServerStub
{
	/** The 8-character id this server puts in dedicated-server headers. */
	public static final String SERVER_ID = "LIMOSTUB";

	private final ServerSocket oServer;

	private LimoServerStub(ServerSocket oServer)
	{
		this.oServer = oServer;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length > 1)
		{
			// The client asks for TLSv1, which the JDK disables by default
			Security.setProperty("jdk.tls.disabledAlgorithms",
				Security.getProperty("jdk.tls.disabledAlgorithms").replaceAll("TLSv1(\\.1)?,\\s*", ""));
		}
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
		System.out.println("LIMO stand-in listening on 127.0.0.1:" + args[0]);
		Thread.currentThread().join();
	}

	public static LimoServerStub start(int iPort) throws Exception
	{
		return start(iPort, null, null);
	}

	/** Listens on 127.0.0.1:iPort, over TLS when sKeyStore is given, and returns once it listens. */
	public static LimoServerStub start(int iPort, String sKeyStore, String sPassword) throws Exception
	{
		InetAddress oHost = InetAddress.getByName("127.0.0.1");
		ServerSocket oServer;
		if (null == sKeyStore)
		{
			oServer = new ServerSocket(iPort, 50, oHost);
		}
		else
		{
			char[] acPassword = sPassword.toCharArray();
			KeyStore oStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try (FileInputStream oIn = new FileInputStream(sKeyStore))
			{
				oStore.load(oIn, acPassword);
			}
			KeyManagerFactory oKmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			oKmf.init(oStore, acPassword);
			SSLContext oContext = SSLContext.getInstance("TLS");
			oContext.init(oKmf.getKeyManagers(), null, null);
			oServer = oContext.getServerSocketFactory().createServerSocket(iPort, 50, oHost);
		}
		final LimoServerStub oStub = new LimoServerStub(oServer);
		startDaemon(new Runnable() { public void run() { oStub.accept(); } });
		return oStub;
	}

	public void stop() throws Exception
	{
		oServer.close();
	}

	private static void startDaemon(Runnable oJob)
	{
		Thread oThread = new Thread(oJob);
		oThread.setDaemon(true);
		oThread.start();
	}

	private void accept()
	{
		try
		{
			while (true)
			{
				final Socket oSocket = oServer.accept();
				startDaemon(new Runnable() { public void run() { serve(oSocket); } });
			}
		}
		catch (Exception e)
		{
			// closed by stop
		}
	}

	/** Answers each request on the connection until the client closes it. */
	private static void serve(Socket oSocket)
	{
		try
		{
			DataInputStream oIn = new DataInputStream(new BufferedInputStream(oSocket.getInputStream()));
			OutputStream oOut = oSocket.getOutputStream();
			while (true)
			{
				byte[] abHeader = new byte[28];
				try
				{
					oIn.readFully(abHeader);
				}
				catch (EOFException e)
				{
					break;
				}
				String sVersion = new String(abHeader, 0, 2).trim();
				boolean bA2 = sVersion.equalsIgnoreCase("A2");
				// blank or A0: 28 bytes; A1: 29 with the server type at 28; A2: 57 with it at 56
				int iLen = bA2 ? 57 : sVersion.equalsIgnoreCase("A1") ? 29 : 28;
				abHeader = Arrays.copyOf(abHeader, iLen);
				oIn.readFully(abHeader, 28, iLen - 28);
				// a dedicated server ('D') gets server id (8), error code (4) and client id (40) more
				boolean bDedicated = iLen > 28 && 'D' == abHeader[iLen - 1];
				if (bDedicated)
				{
					abHeader = Arrays.copyOf(abHeader, iLen + 52);
					oIn.readFully(abHeader, iLen, 52);
				}
				byte[] abData = new byte[Integer.parseInt(new String(abHeader, 12, bA2 ? 10 : 6).trim())];
				oIn.readFully(abData);

				// The reply is the data echoed, so the header keeps the request's length and the
				// other fields it got, with this server's MAC and id where the layout has them.
				if (bA2)
				{
					putMac(abHeader, abData);
				}
				if (bDedicated)
				{
					System.arraycopy((SERVER_ID + "    ").getBytes(), 0, abHeader, iLen, 12);
				}
				oOut.write(abHeader);
				oOut.write(abData);
				oOut.flush();
			}
		}
		catch (Exception e)
		{
			// a broken request ends the connection
		}
		finally
		{
			try
			{
				oSocket.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/** Writes the HMAC of the data, by the hash type at 32-35, into bytes 36-55 of an A2 header. */
	private static void putMac(byte[] abHeader, byte[] abData) throws Exception
	{
		String sAlgo = new String(abHeader, 32, 4).trim();
		Mac oMac = Mac.getInstance("Hmac" + ("SHA2".equals(sAlgo) ? "SHA256" : sAlgo));
		oMac.init(new SecretKeySpec(System.getProperty("LIMO_HMAC_KEY", "hmac-key").getBytes(), oMac.getAlgorithm()));
		byte[] abMac = Arrays.copyOf(oMac.doFinal(abData), 20);
		if ("MD5".equals(sAlgo))
		{
			// a 16-byte MD5 MAC is followed by four '0'
			Arrays.fill(abMac, 16, 20, (byte)'0');
		}
		System.arraycopy(abMac, 0, abHeader, 36, 20);
	}
}
