package torteVan;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JMAC {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	/**
	 * Secret key string.
	 */
	String skey ;

	/**
	 * Constructor: the key is the system property LIMO_HMAC_KEY, "hmac-key" when it is not set
	 */
	public JMAC()
	{
	    skey = System.getProperty("LIMO_HMAC_KEY", "hmac-key");
	}

	/**
	 * To generate MAC for a given original message. The MAC is generated with
	 * specified algorithm and secret key string <code>skey</code>.
	 * 
	 * The supported algorithm is MD5, SHA1 or SHA2.
	 * 
	 * @param originalmessage
	 *            original message
	 * @param algoname
	 *            algorithm of the message digest to be generated
	 * @return array of bytes representing MAC for a given original message
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 */
	public byte[] GenerateMac(byte[] originalmessage, String algoname)
			throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] digest = null;
		Mac mac = null;
		SecretKeySpec signingKey = null;
		signingKey = new SecretKeySpec(skey.getBytes(), algoname);
		if (algoname.trim().equals("SHA1"))
			mac = Mac.getInstance("HmacSHA1");
		else if (algoname.trim().equals("MD5"))
			mac = Mac.getInstance("HmacMD5");
		else if (algoname.trim().equals("SHA2"))
			mac = Mac.getInstance("HmacSHA256");
		else
			throw new NoSuchAlgorithmException("HMAC - Unsupported Algoritham");

		mac.init(signingKey);

		mac.update(originalmessage);
		digest = mac.doFinal();
		// SHA2 gives the first 20 bytes, the size of the header's MAC field
		if (algoname.trim().equals("SHA2"))
			digest = java.util.Arrays.copyOf(digest, 20);

		return digest;

	}

	/**
	 * To convert array of bytes to string format.
	 * 
	 * @param bytes
	 *            array of bytes
	 * @param algoname
	 *            algorithm name used for generating message digest
	 * @return string equivalent to bytes array
	 */
	public String encode(byte[] bytes, String algoname) {
		int val = 0;
		if (algoname.trim().equalsIgnoreCase("MD5"))
			val = 16;
		else
			val = 20;
		if (bytes.length != val)
			return null;

		char[] chars = new char[val * 2];

		for (int i = 0; i < val; i++) {
			int bh = (bytes[i] & 0x0F);
			int bl = (bytes[i] & 0xF0) >> 4;

			chars[2 * i] = HEX[bl];
			chars[2 * i + 1] = HEX[bh];

		}
		return new String(chars);
	}
}
