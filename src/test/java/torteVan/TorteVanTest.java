package torteVan;

import static org.junit.Assert.*;

import limo.LimoServerStub;

import org.junit.Test;

public class TorteVanTest extends LimoTestBase
{
	@Test
	public void exampleJobEchoesEachMessage() throws Exception
	{
		TorteVan oClient = client("LIMO_PROTOCOL_VERSION=A1\nSERVER_TYPE=D\n");
		Object oHandle = oClient.openConnection("SV1", "EXMPL", false);
		assertEquals("hello", new String(oClient.transieve(oHandle, "hello".getBytes())));
		assertEquals("world", new String(oClient.transieve(oHandle, "world".getBytes())));
		assertEquals(LimoServerStub.SERVER_ID, oClient.GetServerID(oHandle));
		oClient.closeConnection(oHandle);
		assertNull(oClient.transieve(oHandle, "late".getBytes()));
		assertEquals(TorteVan.INVALID_PARAMETER, oClient.getErrorCode());
	}
}
