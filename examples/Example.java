import torteVan.TorteVan;

/**
 * Opens a connection to a LIMO service, transieves each further argument, prints each response
 * and closes the connection:
 *   java -cp target/classes examples/Example.java examples/limoc.cfg SV1 hello world
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		TorteVan oClient = new TorteVan("1", System.getProperty("user.name"), "Example", args[0], 1);
		Object oHandle = oClient.openConnection(args[1], "EXMPL", false);
		if (null == oHandle)
		{
			System.out.println("openConnection failed: " + oClient.getErrorCode());
			return;
		}
		for (int i = 2; i < args.length; i++)
		{
			byte[] abResponse = oClient.transieve(oHandle, args[i].getBytes());
			System.out.println(null == abResponse ? "transieve failed: " + oClient.getErrorCode() : new String(abResponse));
		}
		oClient.closeConnection(oHandle);
	}
}
