package melleRo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import run.Install;

import pelmeLor.Logger;

/**
 * TLS for ftp (FTPES - Explicit FTP)
 */
@SuppressWarnings("unused")
public class ClientFTP {

	
	private ControlResponse         _respCode;
	private ClientSSL               _clientSSL;
	/**
	 * Only the accessors below set or read this flag. Nothing shown in this class branches on it.
	 */
	private boolean                 _secureFlag;
	private boolean                 _useSecureTLS;
	private Logger _outLog               =new Logger(true,5,"ClientFTP");
	private Logger _errLog               =new Logger(true,5,"ClientFTP_ERR");
	
	/***********************************************************************************
	 * getDataResponse
	 * @param sslSock
	 * @param sslSockFact
	 * @param host
	 * @param port
	 * @throws IOException 
	 *********************************************************************************
	 *********************************************************************************/		
	private String getDataResponse(
		final SSLSocket sslSock,
		SSLSocketFactory sslSockFact,
		final String host,
		final String port
	) throws IOException {
		final String prefixStr="ClientFTP::getDataResponse:: ";
		byte[] id0 = null;
		byte[] id1 = null;
		String tid = "";
		_outLog.println("ClientFTP::getDataResponse:: ENTER");
		// A non-numeric port throws NumberFormatException here, before the try, so it is neither
		// logged nor wrapped as an IOException.
		int dport=Integer.parseInt(port);
		// The SSL socket connects as soon as it is created, and try-with-resources closes it on
		// every exit, including the normal return.
		try (
			final SSLSocket sslDataSock=(SSLSocket)(sslSockFact.createSocket(host,dport));
		) {
			
			//------------------------------------------------
			// Read and return response from server over
			// TLS/SSL 'data' session (channel).
			//------------------------------------------------
			final InputStream      ssl_istream=sslDataSock.getInputStream();
			// These only wrap the stream. No bytes are read until the loop below, which runs after
			// prepareDataSocket and the explicit handshake, so that order is kept. No charset is
			// given, so the platform default decodes the listing.
			final InputStreamReader ssl_isReader=new InputStreamReader(ssl_istream);
			final BufferedReader    ssl_br=new BufferedReader(ssl_isReader);
			//--------------------------------------------------------------
			// Let the data socket reuse the session of the control socket
			//--------------------------------------------------------------
			
			SSLSessionReuse.prepareDataSocket(sslSock,sslDataSock);
			//--------------------------------------------------------------
			// Start the handshake before reading the session id
			//--------------------------------------------------------------
			sslDataSock.startHandshake();
			
			//----------------------------------------------------
			// Log and compare control and data session ids
			//----------------------------------------------------
			id0 = sslSock.getSession().getId();
			// Each byte is printed as a signed decimal followed by a comma, so an id of {0x01,
			// 0xFF} logs as "1,-1,".
			id1 = sslDataSock.getSession().getId();
			tid = "";
			for(byte elem : id0){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id0=="+tid);
			
			tid = "";
			for(byte elem : id1){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id1=="+tid);
			
			// The comparison is only logged. Matching or differing ids never change the flow or
			// the returned value.
			if ( Arrays.equals(id0,id1) ){
				_outLog.println(prefixStr+"----> SAME SSL SESSION <----");
			}
			else {
				_outLog.println(prefixStr+"----> DIFFERENT SSL SESSION <----");
			}
			
			
			
			String          line="";
			StringBuilder   resp=new StringBuilder();
			int cnt=0;
			// The loop ends only when the server closes the data connection. A silent server
			// blocks here because no read timeout is set on this socket.
			while( (line=ssl_br.readLine()) != null ){
				_outLog.println(prefixStr+(cnt++)+":: line="+line);
				// Line terminators are dropped, so lines are joined with no separator. Use
				// getDataResponse2 if line breaks must survive.
				resp.append(line);
			}  
			// A count of 0 means the server closed the data connection without sending a line, and
			// an empty string is returned.
			_outLog.println(prefixStr+"cnt=="+cnt);
			_outLog.println(prefixStr+"EXIT");
			return resp.toString();
		}
		catch (IOException ex){
			_errLog.println(prefixStr+"IOException caught: "+ex.getMessage());
			// The original exception becomes the cause, so callers must unwrap it to see the
			// underlying error.
			throw new IOException(ex);
		}
		
	}
	
	/***********************************************************************************
	 * getDataResponse2
	 * @param sslContext
	 * @param sslSock
	 * @param host
	 * @param port
	 * @param ftpPort
	 * @throws IOException 
	 * @throws InvalidCommandResponse 
	 *********************************************************************************
	 *********************************************************************************/		
	private String getDataResponse2(
			final SSLContext sslContext,
			final SSLSocket sslSock,
			final String host,
			final String port,
			int ftpPort
	) throws IOException,InvalidCommandResponse {
		final String prefixStr="ClientFTP::getDataResponse2:: ";
		byte[] id0 = null;
		byte[] id1 = null;
		String tid = "";
		_outLog.println(prefixStr+":: ENTER");
		int dport=Integer.parseInt(port);
		
		_outLog.println(prefixStr+":: dport=="+dport);
		_outLog.println(prefixStr+":: ftpPort=="+ftpPort);
		
		
		//---------------------------------------------------------------------
		// CLIENT SSL CONNECTION FOR DATA TRANSFER
		// -- on the returned data PORT.
		//---------------------------------------------------------------------
		try (
			final Socket dataSocket = new Socket(host,dport);
		) {
			//---------------------------------------------------------------------
			// Read the control channel reply before the data channel handshake
			//---------------------------------------------------------------------
			_outLog.println(prefixStr+":: call getCommandResponse()");
			getCommandResponse();
			
			//-- Establish TLS/SSL (trusted) session.
			
			SSLSocketFactory sslSockFact=sslContext.getSocketFactory();
			
			// TLS is layered over the already connected plain socket. With autoClose false,
			// closing the SSL socket leaves dataSocket open, and the outer try closes it.
			try (
					SSLSocket sslDataSock=(SSLSocket)(
							sslSockFact.createSocket(dataSocket,host,dport,false) 
					);
				) 
			{
				
				
				//--------------------------------------------------------------
				// Let the data socket reuse the session of the control socket
				//--------------------------------------------------------------
				
				SSLSessionReuse.prepareDataSocket(sslSock,sslDataSock);
				
				//--------------------------------------------------------------
				// Start the handshake before reading the session id
				//--------------------------------------------------------------
				sslDataSock.startHandshake();
				
				//----------------------------------------------------
				// Log and compare control and data session ids
				//----------------------------------------------------
				id0 = sslSock.getSession().getId();
				id1 = sslDataSock.getSession().getId();
				tid = "";
				for(byte elem : id0){
					tid+=elem;
					tid+=",";
				}
				_outLog.println(prefixStr+"session id0=="+tid);
				
				tid = "";
				for(byte elem : id1){
					tid+=elem;
					tid+=",";
				}
				_outLog.println(prefixStr+"session id1=="+tid);
				
				if ( Arrays.equals(id0,id1) ){
					_outLog.println(prefixStr+"----> SAME SSL SESSION <----");
				}
				else {
					_outLog.println(prefixStr+"----> DIFFERENT SSL SESSION <----");
				}
				
				
				//------------------------------------------------
				// Read and return response from server over
				// TLS/SSL 'data' session (channel).
				//------------------------------------------------
				final InputStream      ssl_istream = sslDataSock.getInputStream();
				final InputStreamReader ssl_isReader=new InputStreamReader(ssl_istream);
				final BufferedReader    ssl_br=new BufferedReader(ssl_isReader);
				
				String          line="";
				StringBuilder   resp=new StringBuilder();
				int cnt=0;
				
				// A line separator follows every line, so a non-empty result always ends with one.
				while( (line=ssl_br.readLine()) != null ){
					resp.append(line);
					resp.append(System.lineSeparator());
					cnt++;
				}  
				
				_outLog.println(prefixStr+"cnt=="+cnt);
				// An empty listing is not logged, only its count of 0.
				if ( resp.length() > 0 ){
					_outLog.println(prefixStr+"Listing Result=="+System.lineSeparator()+resp.toString());
				}
				
				//-------------------------------------------------------------------------------------
				// Read the final reply on the control channel
				//-------------------------------------------------------------------------------------
				getCommandResponse();
				// These are logged after the closing getCommandResponse call, once the data
				// channel has been read to its end.
				_outLog.println(prefixStr+"_respCode.str =="+_respCode.str);
				_outLog.println(prefixStr+"_respCode.code=="+_respCode.code);
				
				_outLog.println(prefixStr+":: EXIT");
				// Both the SSL socket and the plain socket are closed after this value is
				// computed, as the two try blocks unwind.
				return resp.toString();
			}	
			catch (IOException ex){
				// This IOException is thrown inside the outer try, so the outer catch logs it
				// again and wraps it a second time.
				_errLog.println(prefixStr+"SSL Socket IOException caught: "+ex.getMessage());
				throw new IOException(ex);
			}	
		}
		catch (IOException ex){
			// Failures from the plain connect or the first getCommandResponse are wrapped once.
			// Failures from the TLS block arrive here already wrapped.
			_errLog.println(prefixStr+"Socket IOException caught: "+ex.getMessage());
			throw new IOException(ex);
		}	
		
	}
	
	/***********************************************************************************
	 * getDataResponse_secure
	 * @param host
	 * @param port
	 * @param ftpPort
	 * @throws IOException
	 * @throws InvalidCommandResponse
	 *********************************************************************************
	 *********************************************************************************/		
	private void getDataResponse_secure(
			final String host,
			final String port,
			int ftpPort
	) throws IOException,InvalidCommandResponse {
		
		// The listing is only logged, and nothing is returned to the caller.
		final String prefixStr="ClientFTP::getDataResponse_secure:: ";
		byte[] id0 = null;
		byte[] id1 = null;
		String tid = "";
		_outLog.println(prefixStr+":: ENTER");
		// As in the other variants, a bad port string fails here with NumberFormatException,
		// outside the try.
		int dport=Integer.parseInt(port);
		
		//---------------------------------------------------------------------
		// CLIENT SSL CONNECTION FOR DATA TRANSFER
		// -- on the returned data PORT.
		//---------------------------------------------------------------------
		try (
			final Socket dataSocket = new Socket(host,dport);
		) {
			//------------------------------------------------------------------------------------------------------------------
			// Read timeout on the data socket
			//-----------------------------------------------------------------------------------------------------------------
			dataSocket.setSoTimeout(1500*10);
			//-----------------------------------------------------------------------------------------
			// Read the control channel reply before the data channel handshake
			//------------------------------------------------------------------------------------------
			getCommandResponse();
			_outLog.println(prefixStr+"_respCode.str =="+_respCode.str);
			_outLog.println(prefixStr+"_respCode.code=="+_respCode.code);
			
			Install.getKeyStorePath();
			Install.getTrustStorePath();
			//-----------------------------------------------------------------------------------
	        // CLIENT SSL supporting a dataSocket ( secure datasocket )
			//-----------------------------------------------------------------------------------
			ClientSSL       dataClientSsl = new ClientSSL(host, dport, _clientSSL,dataSocket);
			
			//----------------------------------------------------------------------------------------------------
			// Let the data socket reuse the session of the control connection
			//----------------------------------------------------------------------------------------------------
			SSLSessionReuse.prepareDataSocket(_clientSSL.getEngine(),dataSocket);
			//--------------------------------------------------------------------------------------------------
			// Start initial handshake
			//--------------------------------------------------------------------------------------------------
			boolean hresult = dataClientSsl.initialHandshake();
			_outLog.println(prefixStr+"hresult=="+hresult);
			hresult=false;
			if (hresult != false){
				_outLog.println(prefixStr+"hresult==false; EXIT");
				return;
			}
			
			//----------------------------------------------------
			// Check if session is different than control channel
			//----------------------------------------------------
			id0 = _clientSSL.getEngine().getSession().getId();
			id1 = dataClientSsl.getEngine().getSession().getId();
			tid = "";
			for(byte elem : id0){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id0=="+tid);
			
			tid = "";
			for(byte elem : id1){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id1=="+tid);
			
			if ( Arrays.equals(id0,id1) ){
				_outLog.println(prefixStr+"----> SAME SSL SESSION <----");
			}
			else {
				_outLog.println(prefixStr+"----> DIFFERENT SSL SESSION <----");
			}
			
			//----------------------------------
			// Read the result on the data input
			//----------------------------------
			_outLog.println(prefixStr+"----> list command result ----> ");
			// Data is read through dataClientSsl from the raw socket stream. Closing dataSocket at
			// the end of the try also closes dataBis.
			String line = null;
			StringBuilder sb = new StringBuilder();
			BufferedInputStream dataBis = new BufferedInputStream(dataSocket.getInputStream());
	     	// Each read is bounded by the 15000 ms socket timeout. A stalled server surfaces as an
	     	// IOException, which the catch below wraps.
	     	while ( (line=dataClientSsl.readLine(dataBis)) != null ){
	    		sb.append(line);
				sb.append(System.lineSeparator());
	     	}
	     	
	     	if ( sb.length() > 0 ){
	    		_outLog.println(prefixStr+"Listing Result=="+System.lineSeparator()+sb.toString());
	    	}
			 
	        //-------------------------------------------------------------------------------------
			// Read the final reply on the control channel
			//-------------------------------------------------------------------------------------
			getCommandResponse();
			_outLog.println(prefixStr+"_respCode.str =="+_respCode.str);
			_outLog.println(prefixStr+"_respCode.code=="+_respCode.code);
			
	     } 
		 
		catch (IOException ex){
			// Unlike getDataResponse2, the message is kept on the wrapper as well as the cause.
			_errLog.println(prefixStr+"Socket IOException caught: "+ex.getMessage());
			throw new IOException(ex.getMessage(),ex);
		}
		catch (FtpException ex){
			// FtpException is turned into IOException, so callers of this method see it only as
			// IOException.
			_errLog.println(prefixStr+"FtpException caught: "+ex.getMessage());
			throw new IOException(ex.getMessage(),ex);
		}
	 }
		 
	 ////////////////////////////////////////////////////////////////////////////////
	 //                                                                            //
	 //                       V A R I O U S     T E S T S                          //
	 //                                                                            //       
	 ////////////////////////////////////////////////////////////////////////////////
	 
	 /***********************************************************************************
	  * requestListTest
	  * Sends the LIST command to the FTP server
	  * @param listPath
	  * @throws IOException
	  *********************************************************************************
	  *********************************************************************************/	 
	 public void requestListTest(String listPath) throws FtpException, IOException {
		 String prefixStr="ClientFTP::requestListTest:: ";
		 _outLog.println(prefixStr+"ENTER");
		 _outLog.println(prefixStr+"listPath=="+listPath);
	     // The PASV request must come before LIST, because requestList takes the host and port
	     // held in pasvInfo.
	     PasvInfo pasvInfo = new PasvInfo();
	     requestSetPasvMode(pasvInfo);
	     _outLog.println(prefixStr+": >>>> PASV host="+pasvInfo.host+":"+pasvInfo.port); 
	     List<String> listing = requestList(pasvInfo,listPath);
	     //-----------------------------------------------
	     // Print the listing results
	     //-----------------------------------------------
	     for(int i=0;i<listing.size();i++){
	 		 _outLog.println(prefixStr+"record="+i+" "+listing.get(i)); 
	     }
	     _outLog.println(prefixStr+"EXIT");
	 }

	 /***********************************************************************************
	  * setSecureFlag
	  * @param val
	  *********************************************************************************
	  *********************************************************************************/
	 public void setSecureFlag(boolean val){_secureFlag=val;}
	 
	 /***********************************************************************************
	  * getSecureFlag
	  *********************************************************************************
	  *********************************************************************************/
	 public boolean getSecureFlag(){return _secureFlag;}
	 
	 /***********************************************************************************
	  * setUseSecureTLS
	  * For testing secure TLS
	  * @param val
	  *********************************************************************************
	  *********************************************************************************/
	 public void setUseSecureTLS(boolean val){_useSecureTLS=val;}
	 
	 /***********************************************************************************
	  * getUseSecureTLS
	  *********************************************************************************
	  *********************************************************************************/
	 public boolean getUseSecureTLS(){return _useSecureTLS;}

	 
}
