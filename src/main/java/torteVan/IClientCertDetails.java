/*
 * Supplies the password for a named certificate as a char array.
 */
package torteVan;

public interface IClientCertDetails 
{
	public char[] getPassword(String sCertificateName);
}
