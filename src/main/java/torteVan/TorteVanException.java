/*
 * Checked exception carrying a numeric error code alongside its message text.
 */
package torteVan;

final class TorteVanException extends Exception {
	public int iErrorCode;
    public String sErrMsg;

	public TorteVanException(int iErrorCode, String sErrMsg)
	{
		this.iErrorCode = iErrorCode;
		this.sErrMsg = sErrMsg;
    }

	public String toString()
	{
		// Code 5 with message "msg" gives "msg. ErrorCode[5]".
		return sErrMsg + ". ErrorCode[" + iErrorCode + "]";
	}
}
