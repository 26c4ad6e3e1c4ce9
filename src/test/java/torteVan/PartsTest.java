/*
 * Checks JMAC, LogWriter and TorteVanConfig directly, with no server. JMAC results are compared
 * with the JDK's own HMAC under the same key. Log files are read back and matched against a
 * timestamp pattern. TorteVanConfig.test runs with System.out captured, so its printed fields can
 * be searched.
 */
package torteVan;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The parts TorteVan rests on, called as a caller calls them. */
public class PartsTest
{
	@Rule
	public TemporaryFolder oTmp = new TemporaryFolder();

	/**
	 * Reference HMAC under the key that JMAC uses when LIMO_HMAC_KEY is unset, as the assertions
	 * below show.
	 */
	static byte[] hmac(String sAlgo, byte[] abMessage) throws Exception
	{
		Mac oMac = Mac.getInstance(sAlgo);
		oMac.init(new SecretKeySpec("hmac-key".getBytes(), sAlgo));
		return oMac.doFinal(abMessage);
	}

	@Test
	public void macsAndTheirHexText() throws Exception
	{
		JMAC oJmac = new JMAC();
		byte[] abMessage = "message".getBytes();
		byte[] abMd5 = oJmac.GenerateMac(abMessage, "MD5");
		assertArrayEquals(hmac("HmacMD5", abMessage), abMd5);
		byte[] abSha1 = oJmac.GenerateMac(abMessage, "SHA1");
		assertArrayEquals(hmac("HmacSHA1", abMessage), abSha1);
		// SHA2 means HMAC-SHA256 cut to its first 20 bytes, the width of a SHA1 MAC.
		assertArrayEquals(java.util.Arrays.copyOf(hmac("HmacSHA256", abMessage), 20), oJmac.GenerateMac(abMessage, "SHA2"));
		StringBuilder sbHex = new StringBuilder();
		for (byte b : abSha1)
		{
			sbHex.append(String.format("%02x", b));
		}
		// encode gives lowercase hex, two digits a byte. A 16-byte input named MD5 gives 32
		// digits, while the 16-byte MD5 MAC named SHA1 gives null.
		assertEquals(sbHex.toString(), oJmac.encode(abSha1, "SHA1"));
		assertEquals(sbHex.substring(0, 32), oJmac.encode(java.util.Arrays.copyOf(abSha1, 16), "MD5"));
		assertNull(oJmac.encode(abMd5, "SHA1"));
		// a deployment sets its own key
		System.setProperty("LIMO_HMAC_KEY", "deployment key");
		try
		{
			Mac oMac = Mac.getInstance("HmacMD5");
			oMac.init(new SecretKeySpec("deployment key".getBytes(), "HmacMD5"));
			assertArrayEquals(oMac.doFinal(abMessage), new JMAC().GenerateMac(abMessage, "MD5"));
		}
		finally
		{
			// Cleared in finally, so later tests get the default key again.
			System.clearProperty("LIMO_HMAC_KEY");
		}
	}

	@Test
	public void logWritersAppendTimestampedLines() throws Exception
	{
		File oError = oTmp.newFile("a.log"), oEvent = oTmp.newFile("a.evt");
		LogWriter oLog = new LogWriter(oError.getPath(), oEvent.getPath());
		oLog.writeErrorLog("first error");
		oLog.writeErrorLog("second error");
		oLog.writeEventLog("an event");
		oLog.writeExceptionLog(new Exception("a failure"));
		// Each line starts with a millisecond timestamp and " :: ". The exception entry puts a
		// line break before the exception text, and (?s) lets .* take the stack trace that
		// follows.
		String sStamp = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} :: ";
		String sErrors = new String(Files.readAllBytes(oError.toPath()));
		assertTrue(sErrors, sErrors.matches("(?s)" + sStamp + "first error\n" + sStamp + "second error\n" + sStamp
			+ "\njava.lang.Exception: a failure\n.*"));
		assertTrue(new String(Files.readAllBytes(oEvent.toPath())).matches(sStamp + "an event\n"));
	}

	@Test
	public void sampleConfigurationIsParsed() throws Exception
	{
		PrintStream oOut = System.out;
		ByteArrayOutputStream oPrinted = new ByteArrayOutputStream();
		// TorteVanConfig.test reports by printing, so its output is captured, and System.out is
		// restored in finally even if the call throws.
		System.setOut(new PrintStream(oPrinted));
		try
		{
			TorteVanConfig.test();
		}
		finally
		{
			System.setOut(oOut);
			// Removes lccfgtest.cfg from the working directory after the run.
			new File("lccfgtest.cfg").delete();
		}
		String sPrinted = oPrinted.toString();
		assertTrue(sPrinted, sPrinted.contains("Num services: 1\nsPrimaryHostAddress : localhost\n"));
		assertTrue(sPrinted, sPrinted.contains("iPortNumber : 2001\n"));
	}
}
