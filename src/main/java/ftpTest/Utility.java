package ftpTest;

/**
* This utility decodes the ftp server reply to the PASV command into the
* host address and the data connection port.
*
* It checks the three character return code for a 227, then parses the four
* numbers of the host address, followed by the two numbers that are the higher
* and lower byte of the data connection port number.
*
* EXAMPLE::
* raw return string="227-Entering Passive Mode (192,168,100,105,251,112)."
*
**/

public class Utility {

	////////////
	////////////  handleResponse_PASV
	////////////
    /**
    *  handle the response from the PASV request. e.g.,
    *  "227 Entering Passive Mode (192,168,1,1,6,29)".
    *  the host is returned as "192.168.1.1" and the port as the
    *  decoded port number, 1565 in this case, calculated as ((6*256)+29)
    *  6 is the high byte, 29 is the low byte
    *
    *  @param   resp      the ftp server response with the ASCII host and port numbers
    *  @param   host      receives the host address
    *  @param   dataPort  receives the data port number
    *  @throws  FtpException if the response is not a 227 or lacks host and port information
    **/
    public static void handleResponse_PASV(String resp,
                                           StringBuilder host, StringBuilder dataPort)
            throws FtpException {

        // Scanning starts after the three-digit reply code. The check below ensures the reply has
        // at least four characters.
        int ii = 3; // skip '227'
        int ihi;
        int ilow;
        StringBuilder hi = new StringBuilder();
        StringBuilder low = new StringBuilder();

        // Only a reply starting with "227" is parsed. A bare "227" with nothing after it goes to
        // the error branch.
        if (resp.length() > 3 && resp.substring(0,3).equals("227")) {
            // The outputs are cleared only for an accepted reply. If a later check throws, they
            // hold whatever was parsed so far.
            host.setLength(0);
            dataPort.setLength(0);
            // Enter passive mode, extract host and port
            while (ii < resp.length() && !Character.isDigit(resp.charAt(ii)))
                ii++;
            // Each number is found by skipping non-digits and then copying a run of digits.
            // Reaching the end before all six numbers are read throws.
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && Character.isDigit(resp.charAt(ii)))
                host.append(resp.charAt(ii++));
            host.append('.');
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && !Character.isDigit(resp.charAt(ii)))
                ii++;
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && Character.isDigit(resp.charAt(ii)))
                host.append(resp.charAt(ii++));
            host.append('.');
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && !Character.isDigit(resp.charAt(ii)))
                ii++;
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && Character.isDigit(resp.charAt(ii)))
                host.append(resp.charAt(ii++));
            host.append('.');
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && !Character.isDigit(resp.charAt(ii)))
                ii++;
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && Character.isDigit(resp.charAt(ii)))
                host.append(resp.charAt(ii++));
            // Text must follow the fourth group, because two port numbers still have to come.
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            // found port number, pieces are separated by commas
            //   - high byte = high byte
            //   - low byte = low byte
            // port = (high byte x 256) + low

            // get the high byte
            while (ii < resp.length() && !Character.isDigit(resp.charAt(ii)))
                ii++;
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            while (ii < resp.length() && Character.isDigit(resp.charAt(ii)))
                hi.append(resp.charAt(ii++));
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            // get the low byte
            while (ii < resp.length() && !Character.isDigit(resp.charAt(ii)))
                ii++;
            if (ii == resp.length()) {
                throw new FtpException ("handleResponse_PASV:: Did not find host and port information");
            }
            // The low byte may end the string, so no end check follows it.
            while (ii < resp.length() && Character.isDigit(resp.charAt(ii)))
                low.append(resp.charAt(ii++));

            // Both digit runs are non-empty here. A run too long for an int makes parseInt throw
            // NumberFormatException, not FtpException.
            ihi = Integer.parseInt(hi.toString());
            ilow = Integer.parseInt(low.toString());

            // Port = high*256 + low. The OR gives the same result as adding while low is below
            // 256: 6*256 = 1536, and 1536|29 = 1565.
            ihi *= 256;
            ihi |= ilow;

            // add results
            dataPort.append(Integer.toString(ihi));

        } else {
            // Short replies are padded with spaces so substring(0,3) cannot throw, e.g. "22"
            // becomes "22 ".
            String tmp = resp;
            while (tmp.length() < 3)
                tmp += " ";
            throw new FtpException("handleResponse_PASV:: Server response to PASV command is an error code of: " + tmp.substring(0,3));
        }
    }

}
