package melleRo;

/**
 * The PASV reply is decoded by ftpTest.Utility; a reply it cannot decode becomes BadPasvResponse.
 */
public class Utility
{
    public static void handleResponse_PASV(String resp, StringBuilder host, StringBuilder dataPort) throws BadPasvResponse
    {
	try {
	    ftpTest.Utility.handleResponse_PASV(resp, host, dataPort);
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new BadPasvResponse(ex.getMessage());
	}
    }
}
