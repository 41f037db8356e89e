package melleRo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import pelmeLor.Logger;

//FIXME: Improve on exception handling; specifically, check that errors are not messed up in one of the catch blocks

public class ClientSSL {
	private final String _classStr = "ClientSSL";
	
	// This class keeps its own output logger.
	private final boolean useGuiLog=true;
	private final Logger _outLog = new Logger(useGuiLog, Logger.MAX_LOG_LEVEL, _classStr);

	private SSLContext _sslContext;
	private SSLEngine _sslEngine;
	private ByteBuffer _toServer, _fromServer, _toServerSec, _fromServerSec;
	private int _appBufferSize;
	private int _netBufferSize;

	private ByteBuffer _readLineBuffer;
	private ByteBuffer[] _readLineBufferArray;
	// Set when a line ended on a '\r' that was the last buffered byte.
	private boolean _lineEndedOnCr = false;
	
	/**
	 * Defaults; the first constructor overwrites them.
	 */
	private String _keyStoreFile="javasrc/examples/keystore.001";
	private String _trustStoreFile="javasrc/examples/truststore.001";
	private String _site;
	private int _port;
	private String _proto;

	private final String __EOL = "\r\n";
	
	// The SSLContext can be re-used for each new socket (see the reuse constructor).
	private Socket _socket;

    /**
     * Order matters: the engine needs the context, and the buffers take their sizes from the
     * engine's session.
     */
    public ClientSSL(String site, int port, String keyStoreFile, String trustStoreFile, String proto, Socket socket)
    	throws FtpException {
    
    	_site = site;
    	_port = port;
    	_keyStoreFile = keyStoreFile;
    	_trustStoreFile = trustStoreFile;
    	_proto = proto;
    	_socket = socket;
    	
    	createSSLContext();
    	createSSLEngine();
    	createBuffers();
    	
    }
    
    /**
     * Shares the other instance's context, so no trust store is loaded here; only the engine and
     * buffers are per socket. _proto and the store paths are left unset or at their defaults.
     */
    public ClientSSL(String site, int port, ClientSSL clientSslReuse, Socket socket) {
    	final String prefixStr = "ClientSSL::ClientSSL:: ";
    	
    	_site = site;
    	_port = port;
    	_socket = socket;
    	_sslContext = clientSslReuse.getContext();
    	
    	createSSLEngine();
    	createBuffers();
    	
    }
    
    /**
     * Alternative setup that loads the trust store as JKS through the PKIX factory; the loop only
     * logs which managers are X509ExtendedTrustManager.
     */
    public void createSSLContext2() throws FtpException {
    	final String prefixStr = _classStr+"::createSSLContext2:: ";
    	
    	_outLog.println(prefixStr+"ENTER");
    	_outLog.println(prefixStr+"_proto=="+_proto);
    	_outLog.println(prefixStr+"_keyStoreFile=="+_keyStoreFile);
    	_outLog.println(prefixStr+"_trustStoreFile=="+_trustStoreFile);
    	_outLog.println(prefixStr+"_site=="+_site);
    	_outLog.println(prefixStr+"_port=="+_port);
    	
    	// Create/initialize the SSLContext with trust material
    	// FIXME: The type of the keyStore is defined as "JKS"; in the future it may need to be different
    	// Specifically, we should probably be using the "BC" keystore type, which is
    	// Bouncy Castle keystore API.
	    try {

         	// A null passphrase loads the store without an integrity check.
         	char[] passphrase = null;
	    		
	        KeyStore ts = KeyStore.getInstance("JKS");
	        if (ts == null) {
	        	throw new FtpException(prefixStr+"ts==null");
	        }
	        FileInputStream tsStream = new FileInputStream(_trustStoreFile);
	        try {
	        	ts.load(tsStream, passphrase);
	        } finally {
	        	tsStream.close();
	        }

	        // X.509 and the PKIX (Public Key Infrastructure X.509) algorithms are standards for managing digital signatures.
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
	        tmf.init(ts);	        
	        _sslContext = SSLContext.getInstance(_proto);

	        TrustManager[] tmList = tmf.getTrustManagers();
	        int cnt=0;
	        for (TrustManager elem : tmList) {
	        	_outLog.println(prefixStr+"loop cnt: "+cnt);
	        	if (elem instanceof X509ExtendedTrustManager) {
	        		//can upcast; we have an X509TrustManager
	        		_outLog.println(prefixStr+"X509 element id: "+cnt);
	        		_outLog.println(prefixStr+"elem=="+elem.toString());
	        	}
	        	cnt++;
	        }
	        
	        // The KeyManager[] keyManagers is set to null because it is not needed here;
	        // we don't have a key store.
	        _sslContext.init(null, tmList, null);

	    } catch(NoSuchAlgorithmException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    } catch (CertificateException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    }catch (KeyManagementException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    } catch (KeyStoreException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    } catch (FileNotFoundException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    } catch (IOException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    }
		
	    _outLog.println(prefixStr+"EXIT");
	    
    }
    
    
    /**
     * Trust comes from SampleX509ExtendedTrustManager over the trust store file. With null key
     * managers the client presents no certificate, and a null SecureRandom makes the context use
     * its default.
     */
    public void createSSLContext() throws FtpException {
    	final String prefixStr = _classStr+"::createSSLContext:: ";
    	
    	_outLog.println(prefixStr+"ENTER");
    	_outLog.println(prefixStr+"_proto=="+_proto);
    	_outLog.println(prefixStr+"_keyStoreFile=="+_keyStoreFile);
    	_outLog.println(prefixStr+"_trustStoreFile=="+_trustStoreFile);
    	_outLog.println(prefixStr+"_site=="+_site);
    	_outLog.println(prefixStr+"_port=="+_port);
    	
    	// Create/initialize the SSLContext with trust material
	    
	    try {
	        
	        _sslContext = SSLContext.getInstance(_proto);

	        TrustManager[] tm = new TrustManager[1];
	        tm[0] = new SampleX509ExtendedTrustManager(_trustStoreFile);
	        //KeyManagers are not needed on the client-side, only the server; so, set to null.
	        KeyManager keyManagers[] = null;
	        _sslContext.init(keyManagers, tm, null);

	    } catch(NoSuchAlgorithmException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    } catch (CertificateException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    }catch (KeyManagementException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    } catch (KeyStoreException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    } catch (FileNotFoundException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    }
	    catch (IOException ex) {
	    	throw new FtpException(ex.getMessage(), ex);
	    }
		
	    _outLog.println(prefixStr+"EXIT");
	    
    }

    public void createSSLEngine() {
		final String prefixStr = _classStr+"::createSSLEngine:: ";

    	_outLog.println(prefixStr+"_site=="+_site);
    	_outLog.println(prefixStr+"_port=="+_port);

		// Host and port give the engine the peer identity; client mode must be set before
		// beginHandshake().
		_sslEngine = _sslContext.createSSLEngine(_site, _port);
		_sslEngine.setUseClientMode(true);
		
    }
    
    /**
     * Sizes come from the engine's session: application buffers hold plaintext and network buffers
     * hold whole TLS records.
     */
    public void createBuffers() {
		final String prefixStr = _classStr+"::createBuffers:: ";

		_outLog.println(prefixStr+"ENTER");

		// The application buffers must be large enough for the session's
		// application buffer size, and the network buffers for its packet buffer size.
		// So get the sizes from an SSLSession, and allocate from there.
		
		// Use SSLSession, and get the packet and application buffer sizes.
		SSLSession sslSession = _sslEngine.getSession();
		_appBufferSize = sslSession.getApplicationBufferSize();
		_netBufferSize = sslSession.getPacketBufferSize();
		
		_toServer = ByteBuffer.allocate(_appBufferSize);
		_fromServer = ByteBuffer.allocate(_appBufferSize);

		_toServerSec = ByteBuffer.allocate(_netBufferSize);
		_fromServerSec = ByteBuffer.allocate(_netBufferSize);

		// this buffer holds decrypted data from the server for readLine()
		_readLineBuffer = ByteBuffer.allocate(_appBufferSize);
		// Limit 0 leaves nothing remaining, so the first readLine() triggers a read.
		_readLineBuffer.limit(0);
		// A one-element array lets read() swap in a larger buffer that the caller can see.
		_readLineBufferArray = new ByteBuffer[1];
		_readLineBufferArray[0] = _readLineBuffer;

		_outLog.println(prefixStr+"EXIT");

    }

    /**
     * Returns true only when the last status doHandshake() saw was FINISHED; NOT_HANDSHAKING gives
     * false.
     */
    public boolean initialHandshake() throws IOException {
		final String prefixStr = _classStr+"::initialHandshake:: ";

		_outLog.println(prefixStr+"ENTER");
		_outLog.println(prefixStr+"_site=="+_site);
		_outLog.println(prefixStr+"_port=="+_port);
		_outLog.println(prefixStr+"_socket=="+_socket.toString());
		
		// Start handshake
		_sslEngine.beginHandshake();
		
		HandshakeStatus handshakeStatus = doHandshake(_socket);
		
		boolean hresult=true;
		if (handshakeStatus != HandshakeStatus.FINISHED) {
			hresult=false;
		}
		_outLog.println(prefixStr+"EXIT");
		return hresult;
		
    }
    
    /**
     * The bytes come from the platform default charset, and no line terminator is added, so msg
     * must already end with one.
     */
    public void sendCommand(BufferedOutputStream bos, String msg) throws IOException {
		final String prefixStr = _classStr+"::sendCommand:: ";
    	
    	_toServer = ByteBuffer.wrap(msg.getBytes());
    	write(bos, _toServer);
    }
    
    /**
     * The count is capped at the array length; for example, a 10-byte array with bcnt 15 sends 10
     * bytes. A negative bcnt makes wrap() throw IndexOutOfBoundsException.
     */
    public void write(BufferedOutputStream bos, byte[] bbuf, int bcnt) throws IOException {
    	if (bcnt>=bbuf.length) {
    		_toServer = ByteBuffer.wrap(bbuf, 0, bbuf.length);
    	} else {
    		_toServer = ByteBuffer.wrap(bbuf, 0, bcnt);
    	}
    	write(bos, _toServer);
    }
    
    /**
     * Each wrap() consumes part of bbuf and yields one TLS record, so the loop repeats until bbuf
     * is drained. _toServerSec is cleared every pass and holds only the current record.
     */
    public void write(BufferedOutputStream bos, ByteBuffer bbuf) throws IOException {
		final String prefixStr = _classStr+"::write(bos,bbuf):: ";
	    //FIXME: The wrap() method signature should explicitly specify an array, and the offset.
	    // or maybe I should have a dedicated wrapping method that takes a string as input.
    	
		_outLog.println(prefixStr+"ENTER");
	    
		SSLEngineResult result;

		while (bbuf.hasRemaining()) {
			
			_outLog.println(prefixStr+"bbuf.remaining()=="+bbuf.remaining());
			_toServerSec.clear();
			result = _sslEngine.wrap(bbuf, _toServerSec);
			_outLog.println(prefixStr+"result.bytesConsumed()=="+result.bytesConsumed());
			_outLog.println(prefixStr+"result.bytesProduced()=="+result.bytesProduced());
			_outLog.println(prefixStr+"_toServerSec.position()=="+_toServerSec.position());
			
			// Runs any delegated tasks, if there are any
			runDelegatedTasks(result, _sslEngine);
			_outLog.println(prefixStr+"finished runDelegatedTasks.");
			
			switch (result.getStatus()) {
			
				case OK:
					_outLog.println(prefixStr+"case OK");

					// Write the encoded message to the server.
					_toServerSec.flip();
					// array() with offset 0 is valid because the buffer comes from allocate() and
					// flip() set its position to 0.
					bos.write(_toServerSec.array(), 0, _toServerSec.limit());
					bos.flush();
					// Moving the position to the limit marks the record as sent; the buffer is
					// cleared before the next wrap.
					_toServerSec.position(_toServerSec.position()+_toServerSec.limit());
					
					break;
					
				case BUFFER_OVERFLOW:
					_outLog.println(prefixStr+"case BUFFER_OVERFLOW");
					// Nothing was consumed on overflow, so the next pass retries the same input
					// into the larger, empty buffer.
					_toServerSec = enlargePacketBuffer(_sslEngine, _toServerSec);
					
					break;

				case BUFFER_UNDERFLOW:
					throw new SSLException(
							"Buffer underflow occurred after a wrap. I don't think we should ever get here.");
				case CLOSED:
					// On CLOSED the rest of bbuf is left unsent; the method returns after the
					// close exchange.
					closeConnection(_socket);
					return;
					
				default:
					throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
			}
		}
		
		_outLog.println(prefixStr+"EXIT");
		
    }
    
	/**
	 * Discards buffered plaintext; the next readLine() reads from the stream again.
	 */
	public void readLineReset() {
    	_readLineBuffer.clear();
    	_readLineBuffer.limit(0);
	}
    
    // This readLine method checks the state of an internal buffer
    // It does a read from the stream only if the internal buffer is empty
    public String readLine(BufferedInputStream bis) throws IOException {
    	String rval = readLine(bis, _readLineBufferArray);
    	_readLineBuffer = _readLineBufferArray[0];
    	return rval;
    }

    
    
	//FIXME: Need to really rationalize the use of ByteBuffer and ByteBuffer[];
    public String readLine(BufferedInputStream bis, ByteBuffer[] ibuf) throws IOException {
    	
    	boolean exitLoop=false;
    	int rcnt=0;
    	
    	String rval=null;
    	
    	// allocate the temporary storage; re-use until end of function;
    	// This is so the temporary work buffer will be re-used as much as possible,
    	// just as I would hope the calling program will reuse and managed it's own
    	// work buffer.
    	ByteBuffer tmpBuf=ByteBuffer.allocate(_appBufferSize);
    	
    	while (!exitLoop) {
    		// The buffer is only refilled once fully drained; clear() resets its position to 0 so
    		// read() appends from the start, and flip() then makes the new bytes readable.
    		if (!ibuf[0].hasRemaining()) {
    			ibuf[0].clear();
    			rcnt = read(bis, ibuf);
    			// Normal/expected behavior for the return condition is that
    			// ibuf.hasRemaining() will return true after this method call;
    			// if at EOF, then rcnt will be less than 0.

    			ibuf[0].flip();

    			if (rcnt<0) {
	    			exitLoop=true;
	    			if (tmpBuf.position()>0) {
	    				rval=new String(tmpBuf.array(), 0, tmpBuf.position());
	    			} else {
	    				rval=null;
	    			}
    			}

    		} else {
    		
	    		while (ibuf[0].hasRemaining()) {
	    			byte value = ibuf[0].get();
	    			// A '\n' that follows a line ended on the last buffered '\r' belongs to that line.
	    			if (_lineEndedOnCr) {
	    				_lineEndedOnCr = false;
	    				if (value == '\n') {
	    					continue;
	    				}
	    			}
	    			
			        if (value == '\r') {
			        	exitLoop=true;
	        			// check next byte for \n
		        		if (ibuf[0].hasRemaining()) {
		        			// An absolute get peeks without moving the position, so the byte is
		        			// consumed only when it is '\n'. If '\r' is the last byte in the
		        			// buffer, a '\n' that starts the next read is skipped on the next call.
		        			byte nextByte = ibuf[0].get(ibuf[0].position());
		        			if (nextByte == '\n') {
		        				// Advance over \n after the \r
		        				ibuf[0].position(ibuf[0].position()+1);
		        			}
		        		} else {
		        			_lineEndedOnCr = true;
		        		}
		        		break;
			        } else if (value == '\n') {
			        	// A bare '\n' also ends the line
		                exitLoop=true;
			        	break;
			        }
		
			        // Not the end of line, so append to tmpBuf.
			        // This will dynamically allocate a new tmpBuf if required.
			        // Recall, that I have already pre-allocated a minimum size tmpBuf.
			        tmpBuf=append(tmpBuf, value);
		        }
	    		
	    		if (exitLoop) {
	    			rval=new String(tmpBuf.array(), 0, tmpBuf.position());
	    		}
    		}
    	}
    	
    	return rval;
    }
    
    
    /**
     * Decrypts the records in one stream read and appends the plaintext at ibuf[0]'s position.
     * ibuf[0] may be replaced by a larger buffer, so callers must re-read it. Returns the raw byte
     * count read from the stream, not the plaintext count; a negative value means end of stream.
     */
    public int read(BufferedInputStream bis, ByteBuffer[] ibuf) throws IOException {
		final String prefixStr = _classStr+"::read:: ";

		_outLog.println(prefixStr+"ENTER");
		
    	SSLEngineResult result;
    	// FIXME: When rcnt=0, it seems to get stuck at that spot forever; it's in an infinite loop.
    	
    	// initialize the output buffer.
    	ByteBuffer workBuf=null;
    	int millisec=500;
    	if (ibuf[0]==null) {
    		_outLog.println(prefixStr+"initialize workBuf");
    		workBuf=ByteBuffer.allocate(_appBufferSize);
    		ibuf[0]=workBuf;
    	} else {
    		_outLog.println(prefixStr+"workBuf set to ibuf[0]");
    		workBuf=ibuf[0];
    	}
    	
    	// The network buffer stays in write mode between calls; ciphertext left by the
        // handshake or an earlier call is unwrapped before the socket is read again.
        boolean pendingInput = _fromServerSec.position()>0;

        // rcnt<0 means end of stream; rcnt==0 with nothing pending means no data this time, so sleep and read again.
        
    	boolean exitReadLoop=false;
    	int rcnt=-1;
    	while (!exitReadLoop) {

	        // Try to read data from the server side and decrypt it
	        
	        _outLog.println(prefixStr+"_fromServerSec.position()=="+_fromServerSec.position()+"  "+
	        "_fromServerSec.capacity()=="+_fromServerSec.capacity());
	        
	        rcnt = pendingInput ? 0 : bis.read(_fromServerSec.array(), _fromServerSec.position(),
	                _fromServerSec.capacity()-_fromServerSec.position());
	        
	        _outLog.println(prefixStr+"rcnt=="+rcnt);
	        
	        if (rcnt<0) {
	        	return rcnt;
	        } else if (rcnt==0 && !pendingInput) {
	        	// Wait a little for slow transfers before reading again.
	        	_outLog.println(prefixStr+"Zero bytes available; sleep for "+millisec+" and try reading again.");
	        	try {
					Thread.sleep(millisec);
				} catch (InterruptedException e) {
				}
	        	
	        	continue;
	        } else {
		        pendingInput = false;
		        //set the proper limits for this buffer; do this if rcnt >=0;
		        _fromServerSec.position(_fromServerSec.position()+rcnt);
	        	
		        // Prepare the buffer to be drained
		        _fromServerSec.flip();
		        
		        _outLog.println(prefixStr+"flip() called; _fromServerSec.limit()=="+_fromServerSec.limit());

		        // Every record in the bytes just read is unwrapped. An OK status marks the outer
		        // loop for exit, but this loop keeps running until only a partial record or nothing remains.
		        unwrapLoop: while (_fromServerSec.hasRemaining()) {

		            // The server-side data is consumed into the system described by an
		            // SSLEngineResult. Two ByteBuffers need to be provided along with
		            // the data; one is for the incoming data that is being consumed, and
		            // the other is for the resulting data that is being produced by the
		            // unwrap() method.
		            _fromServer.clear();

		            result = _sslEngine.unwrap(_fromServerSec, _fromServer);
		            _outLog.println(prefixStr+"unwrap() result.getStatus()=="+result.getStatus());
		            _outLog.println(prefixStr+"result.bytesConsumed()=="+result.bytesConsumed());
		            _outLog.println(prefixStr+"result.bytesProduced()=="+result.bytesProduced());
		            _outLog.println(prefixStr+"_fromServer.position()=="+_fromServer.position());
		            _outLog.println(prefixStr+"_fromServerSec.position()=="+_fromServerSec.position());
		            // Runs any delegated tasks, if there are any
		            runDelegatedTasks(result, _sslEngine);
		            
		            // Now check the SSLEngineResult for errors, etc.
		            switch (result.getStatus()) {
		            
		            	case BUFFER_UNDERFLOW:
		            		// Only part of a record is left; it is compacted and, if needed, enlarged
		            		// after this loop, and the rest is read from the stream.
		            		break unwrapLoop;
		            	case BUFFER_OVERFLOW:
		            		// Attempt to enlarge the buffer
		                    _fromServer = enlargeApplicationBuffer(_sslEngine, _fromServer);
		                    break;
		                    
		                case OK:
		                    // We have processed the data and produced a ByteBuffer
		                    // for consumption.
		                    
		                	// FIXME: This class should just return a ByteBuffer, instead of a String
		                    // and let the caller decide. 
		                    _fromServer.flip();
		                    
		                    // append() may return a new, larger buffer, so workBuf is reassigned
		                    // and then republished through ibuf[0].
		                    workBuf = append(workBuf, _fromServer);
		                    
		                	// Putting workBuf on the ibuf[0] stack so
		                    // it can be used by the calling function.
		                	ibuf[0] = workBuf;
		                	exitReadLoop=true;
		            		break;
		                case CLOSED:
		                	closeConnection(_socket);
		                	_outLog.println(prefixStr+"case CLOSED; EXIT");
		                	// The engine has been closed by this point, but the positive byte
		                	// count is still returned.
		                	return rcnt;
		                default:
		                    throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
		            }
		        }
		        // Keep an unconsumed partial record at the front, in write mode, for the next read.
		        _fromServerSec.compact();
		        if (_fromServerSec.position()>0) {
		        	_fromServerSec = handleBufferUnderflow(_sslEngine, _fromServerSec);
		        }
	        }
    	}

    	_outLog.println(prefixStr+"EXIT");
        return rcnt;
    }
    

    private boolean isEngineClosed(SSLEngine engine) {
        if (engine.isOutboundDone() && engine.isInboundDone()) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty buffer; any bytes held in the old one are dropped.
     */
    protected ByteBuffer enlargePacketBuffer(SSLEngine engine, ByteBuffer buffer) {
        return enlargeBuffer(buffer, engine.getSession().getPacketBufferSize());
    }

    /**
     * Compares <code>sessionProposedCapacity<code> with buffer's capacity. If buffer's capacity is smaller,
     * returns a buffer with the proposed capacity. If it's equal or larger, returns a buffer
     * with capacity twice the size of the initial one.
     *
     * @param buffer - the buffer to be enlarged.
     * @param sessionProposedCapacity - the minimum size of the new buffer, proposed by {@link SSLSession}.
     * @return A new buffer with a larger capacity.
     */
    protected ByteBuffer enlargeBuffer(ByteBuffer buffer, int sessionProposedCapacity) {
        if (sessionProposedCapacity > buffer.capacity()) {
            buffer = ByteBuffer.allocate(sessionProposedCapacity);
        } else {
            buffer = ByteBuffer.allocate(buffer.capacity() * 2);
        }
        return buffer;
    }
    
    protected ByteBuffer enlargeApplicationBuffer(SSLEngine engine, ByteBuffer buffer) {
        return enlargeBuffer(buffer, engine.getSession().getApplicationBufferSize());
    }
    
    /**
     * dst must be in write mode and src in read mode; src is fully drained. The caller must use
     * the returned buffer, which may be new. For example, position 5, capacity 8 and 10 bytes to
     * add give a new buffer of (5+10)*2 = 30.
     */
    public ByteBuffer append(ByteBuffer dst, ByteBuffer src) {
    	int remaining = dst.capacity() - dst.position();
    	if (remaining < src.remaining()) {
    		int capacity1 = dst.position() + src.remaining();
    		capacity1 *=2;
    		ByteBuffer tmp = ByteBuffer.allocate(capacity1);
    		dst.flip();
    		tmp.put(dst);
    		tmp.put(src);
    		dst = tmp;

    	} else {
    		dst.put(src);
    	}
    	
    	return dst;
    }

    /**
     * Doubles the capacity when full: a full 4-byte buffer becomes 8, holding the old 4 bytes plus
     * src.
     */
    public ByteBuffer append(ByteBuffer dst, byte src) {
    	int remaining = dst.capacity() - dst.position();
    	if (remaining < 1) {
    		int capacity1 = dst.capacity();
    		capacity1 *=2;
    		ByteBuffer tmp = ByteBuffer.allocate(capacity1);
    		dst.flip();
    		tmp.put(dst);
    		tmp.put(src);
    		dst = tmp;

    	} else {
    		dst.put(src);
    	}
    	
    	return dst;
    }
    
    /**
     * The first append grows the 4-byte dst holding 2 bytes to (2+3)*2 = 10, holding 02 01 01 02
     * 03. The re-flipped src0 again has 3 bytes, which fit in place and bring the position to 8.
     */
    public void test_append() {
    	
    	ByteBuffer dst0 = ByteBuffer.allocate(4);
    	ByteBuffer src0 = ByteBuffer.allocate(4);
    	
    	src0.put((byte)0x01);
    	src0.put((byte)0x02);
    	src0.put((byte)0x03);
    	dst0.put((byte)0x02);
    	dst0.put((byte)0x01);
    	

    	_outLog.println("src0 summary: "+src0.toString());
    	_outLog.println("dst0 summary: "+dst0.toString());
    	// src0 is not flipped yet, so this prints all 4 bytes up to its capacity, including the
    	// unwritten zero.
    	_outLog.println("src0=="+toHexString(src0));
    	_outLog.println("dst0=="+toHexString(dst0));

    	src0.flip();
    	dst0 = append(dst0, src0);
    	
    	_outLog.println("dst0 summary:"+dst0.toString());
    	_outLog.println("src0=="+toHexString(src0));
    	_outLog.println("dst0=="+toHexString(dst0));

    	src0.flip();
    	dst0 = append(dst0, src0);
    	
    	_outLog.println("dst0 summary:"+dst0.toString());
    	_outLog.println("dst0=="+toHexString(dst0));
    	
    	
    }
    
    //FIXME: Move to a ByteBuffer utility class

    String toHexString(ByteBuffer bbuf) {
    	String result="";

    	// Reads absolute indexes 0..limit-1 and ignores the position. Digits are not padded, so
    	// 0x01 prints "1", and negative bytes are sign-extended, so (byte)0x80 prints "ffffff80".
    	for (int ii=0; ii<bbuf.limit(); ii++) {
    		result += Integer.toHexString(bbuf.get(ii));
    		result += " ";
    	}

    	return result;
    }
    
    /**
     * closeOutbound() queues close_notify; doHandshake() then sends it and waits for the server's
     * reply or end of stream.
     */
    public void closeConnection(Socket socket) throws IOException {
		final String prefixStr = _classStr+"::closeConnection:: ";

    	_outLog.println(prefixStr+"ENTER");
    	
    	_sslEngine.closeOutbound();
    	// If we get a close confirmation from the server, the handshake should complete.
        doHandshake(socket);

		_outLog.println(prefixStr+"EXIT");
        
    }
    
    /**
     * Drives the engine until it reports FINISHED or NOT_HANDSHAKING and returns that last status.
     * Used both for the opening handshake and for the close exchange. Handshake wraps consume no
     * application data, so toServerApp stays empty.
     */
    public HandshakeStatus doHandshake(Socket socket) throws IOException {
    	final String prefixStr = _classStr+"::doHandshake:: ";

    	_outLog.println(prefixStr+"ENTER");

        BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
    	InputStream inStream = socket.getInputStream();
    	
    	BufferedInputStream bis = new BufferedInputStream(inStream);

        int rcnt = 0;

        int appBufferSize = _sslEngine.getSession().getApplicationBufferSize();
        ByteBuffer toServerApp = ByteBuffer.allocate(appBufferSize);
        ByteBuffer fromServerApp = ByteBuffer.allocate(appBufferSize);
        _toServerSec.clear();
        _fromServerSec.clear();

        // Get the initial Handshake Status
        SSLEngineResult.HandshakeStatus handshakeStatus = _sslEngine.getHandshakeStatus();
        _outLog.println(prefixStr+"initial handshakeStatus=="+handshakeStatus);
        int lcnt=0;
        while (handshakeStatus != SSLEngineResult.HandshakeStatus.FINISHED
                && handshakeStatus != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING) {
            _outLog.println(prefixStr+"loop "+lcnt++ +"; handshakeStatus=="+handshakeStatus);
            switch (handshakeStatus) {

                case NOT_HANDSHAKING:
                	_outLog.println(prefixStr+"NOT_HANDSHAKING");
                	break;
                case FINISHED:
                	_outLog.println(prefixStr+"FINISHED");
                	break;
                case NEED_TASK:
                	// Run the delegated tasks on this thread.
                	_outLog.println(prefixStr+"run tasks.");
                    Runnable runnable;
                    // Delegated tasks run inline on this thread and block until done; the status
                    // is re-read afterwards because the tasks change what the engine needs next.
                    while ((runnable = _sslEngine.getDelegatedTask()) != null) {
                        runnable.run();
                    }
                    
                    handshakeStatus = _sslEngine.getHandshakeStatus();
                    break;
                    
                case NEED_WRAP:
                    // Wrap handshake data for the server. The wrap() method will
                    // return a BUFFER_OVERFLOW if the output buffer isn't large enough.
                	_toServerSec.clear();
                    SSLEngineResult result=null;

                    try {
                        // We will always send an empty buffer during handshaking
                        // process because we are the client
                    	_outLog.println(prefixStr+"before call to wrap(); toServer0.limit()=="+toServerApp.limit());
                    	_outLog.println(prefixStr+"before call to wrap(); toServer0.position()=="+toServerApp.position());
                    	result = _sslEngine.wrap(toServerApp, _toServerSec);
                    	_outLog.println(prefixStr+"wrap() result.getStatus()=="+result.getStatus());
                        handshakeStatus = result.getHandshakeStatus();
                        
                        _outLog.println(prefixStr+"wrap() result.bytesConsumed()=="+result.bytesConsumed());
                        _outLog.println(prefixStr+"wrap() result.bytesProduced()=="+result.bytesProduced());
                        _outLog.println(prefixStr+"wrap() _toServerSec.position()=="+_toServerSec.position());
                        _outLog.println(prefixStr+"result.getHandshakeStatus()=="+result.getHandshakeStatus());
                        _outLog.println(prefixStr+"engine.getHandshakeStatus()=="+_sslEngine.getHandshakeStatus());
                        
                    } catch (SSLException ex) {
                    	_outLog.println(prefixStr+"wrap() produced SSLException; msg="+ex.getMessage());
                        // A problem was encountered while processing the data that caused the SSLEngine to abort.
                        _outLog.println(prefixStr+"A problem was encountered while processing the data that caused the SSLEngine to abort.");
                        _outLog.println(prefixStr+"Will attempt to close the engine.");
                    	_sslEngine.closeOutbound();
                        handshakeStatus = _sslEngine.getHandshakeStatus();
                        // This break leaves the outer switch, so the null result below is never
                        // inspected; the loop goes on with the engine's status after
                        // closeOutbound().
                        break;
                    }

                    switch (result.getStatus()) {
                    	case BUFFER_UNDERFLOW:
                        	_outLog.println(prefixStr+"result.getStatus()==UNDERFLOW");
                        	throw new SSLException(
                            "Buffer underflow occurred after a wrap. I don't think we should ever get here.");
                    	case BUFFER_OVERFLOW:
                    		_outLog.println(prefixStr+"result.getStatus()==OVERFLOW");
                    		_toServerSec = enlargePacketBuffer(_sslEngine, _toServerSec);
                    		break;
                            
                        case OK:
                        	// Send the wrapped handshake data to the server.
                        	_toServerSec.flip();
                            _outLog.println(prefixStr+"_toServerSec.position()=="+_toServerSec.position());
                            _outLog.println(prefixStr+"_toServerSec.limit()=="+_toServerSec.limit());
                            bos.write(_toServerSec.array(), 0, _toServerSec.limit());
                            bos.flush();
                            _toServerSec.position(_toServerSec.position()+_toServerSec.limit());
                            _outLog.println(prefixStr+"completed write() call.");
                            break;
                        case CLOSED:
                        	_outLog.println(prefixStr+"result.getStatus()==CLOSED");
                        
                            // Send the close message to the server.
                            try
                            {
                                _toServerSec.flip();
                                bos.write(_toServerSec.array(), 0, _toServerSec.limit());
                                bos.flush();
                                _toServerSec.position(_toServerSec.position()+_toServerSec.limit());
                                _fromServerSec.clear();
                            }
                            catch (IOException ex)
                            {
                                _outLog.println("Failed to send server's CLOSE message due to socket channel's failure.");
                                handshakeStatus = _sslEngine.getHandshakeStatus();
                            }
                            break;
                        default:
                            throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                    }
                    break;
                    
                    
                case NEED_UNWRAP:
                    // Unwrap the server's line
                	if (inStream.available()>0) {
	                    rcnt = bis.read(_fromServerSec.array(), _fromServerSec.position(),
	                            _fromServerSec.capacity()-_fromServerSec.position());
                	} else {
                		_outLog.println(prefixStr+"zero bytes available on the next read");
                		rcnt = 0;
                	}
                    _outLog.println(prefixStr+"read count=="+rcnt);

                    // At end of stream both directions are closed; closeOutbound() leaves the
                    // engine in NEED_WRAP so the loop tries to send close_notify.
                    if (rcnt < 0) {
                    	// The read method in the stream will return -1 when the end of stream is reached.
                        if (_sslEngine.isInboundDone() && _sslEngine.isOutboundDone()) {
                            return handshakeStatus;
                        }
                        try {
                        	// This call will throw an SSLException when the peer
                            // has not shutdown properly.
                        	_sslEngine.closeInbound();
                    	} catch (SSLException ex) {
                        	_outLog.println(prefixStr+"_sslEngine.closeInbound() produced SSLException; msg="+ex.getMessage());
                    		_outLog.println("This engine was forced to close inbound, without having received the proper SSL/TLS close notification message from the peer, due to end of stream.");
                    	}
                        _sslEngine.closeOutbound();
                        // After closeOutbound the engine will be set to WRAP state, in order to try to send a close message to the server.
                        handshakeStatus = _sslEngine.getHandshakeStatus();
                        break;
                    }
                    
                	// _fromServerSec stays in write mode between passes: new bytes are added at
                	// its position, it is flipped for unwrap(), then compacted back so an
                	// unconsumed partial record moves to the front and is completed by the next
                	// read.
                	_fromServerSec.position(_fromServerSec.position()+rcnt);
	                _fromServerSec.flip();
                    try {
                        _outLog.println(prefixStr+"unwrap() before _fromServerSec.position=="+_fromServerSec.position());
                        _outLog.println(prefixStr+"unwrap() before _fromServerSec.limit=="+_fromServerSec.limit());
	                    result = _sslEngine.unwrap(_fromServerSec, fromServerApp);
	                    handshakeStatus = result.getHandshakeStatus();
                        _outLog.println(prefixStr+"unwrap() result.getStatus()=="+result.getStatus());
	                    _outLog.println(prefixStr+"unwrap() result.bytesConsumed()=="+result.bytesConsumed());
                        _outLog.println(prefixStr+"unwrap() result.bytesProduced()=="+result.bytesProduced());
                        _outLog.println(prefixStr+"unwrap() after _fromServerSec.position()=="+_fromServerSec.position());
                        _outLog.println(prefixStr+"unwrap() after fromServer0.position()=="+fromServerApp.position());
                        // compact() must follow unwrap() in the same pass; skipping it would leave
                        // the buffer in read mode, and the next read would overwrite unconsumed
                        // bytes.
                        _fromServerSec.compact();
                        _outLog.println(prefixStr+"unwrap() after compact() _fromServerSec.position()=="+_fromServerSec.position());
                        _outLog.println(prefixStr+"unwrap() after compact() _fromServerSec.limit()=="+_fromServerSec.limit());
	                    
	                } catch (SSLException ex) {
	                	_outLog.println(prefixStr+"unwrap() produced SSLException; msg="+ex.getMessage());
                        // A problem was encountered while processing the data that caused the SSLEngine to abort.
                    	_outLog.println("A problem was encountered while processing the data that caused the SSLEngine to abort. Will try to properly close connection...");
                        _sslEngine.closeOutbound();
                        // After closeOutbound the engine will be set to WRAP state, in order to try to send a close message to the server.
                        handshakeStatus = _sslEngine.getHandshakeStatus();
	                    // As in the wrap branch, this break skips the status switch below, so a
	                    // result from the previous pass is not re-examined.
	                    break;
	                }
                    switch (result.getStatus()) {
                    	case BUFFER_UNDERFLOW:
                    		_outLog.println(prefixStr+"case result.getStatus()==UNDERFLOW");
                    		_fromServerSec = handleBufferUnderflow(_sslEngine, _fromServerSec);
                    		break;
                    	case BUFFER_OVERFLOW:
                    		_outLog.println(prefixStr+"result.getStatus()==OVERFLOW");
                    		fromServerApp = enlargeApplicationBuffer(_sslEngine, fromServerApp);
                    		break;
                    	case OK:
                    		//FIXME: I need to deal with the data coming back from the server, that may end up here!
                    		_outLog.println(prefixStr+"case result.getStatus()==OK");
                    		break;
                    	case CLOSED:
                    		_outLog.println(prefixStr+"case result.getStatus()==CLOSED");
                    		// Only once both directions are done does the close exchange end here.
                    		if (_sslEngine.isOutboundDone()) {
                    			return handshakeStatus;
                    		} else {
                    			// The engine is closed inbound, so round out the SSL close
                    			// negotiation by calling closeOutbound.
                                _sslEngine.closeOutbound();
                                // After closeOutbound the engine will be set to WRAP state, in order to try to send a close message to the server.
                                handshakeStatus = _sslEngine.getHandshakeStatus();
                    		}
                    		break;
                    	default:
                    		throw new IllegalStateException("Invalid SSL status: " + result.getStatus());
                    }
                    if (result!=null) {
                    	_outLog.println(prefixStr+"unwrap() result.getHandshakeStatus()=="+result.getHandshakeStatus());
                    }
                    _outLog.println(prefixStr+"unwrap() engine.getHandshakeStatus()=="+_sslEngine.getHandshakeStatus());
                    break;
                default:
                	_outLog.println(prefixStr+"default");
                	throw new IllegalStateException("Invalid SSL status: " + handshakeStatus);
            }
        }
        //end of while loop
        
        _outLog.println(prefixStr+"EXIT");
        
        return (handshakeStatus);
        
    }
    
    /**
     * Expects the buffer in write mode. When the session packet size is not below its limit, the
     * filled part is copied to the front of a larger buffer, which stays in write mode.
     */
    protected ByteBuffer handleBufferUnderflow(SSLEngine engine, ByteBuffer buffer) {
    	//FIXME: Need to validate this condition and reasoning that I think I have
    	// Still not sure why the logic is backwards here to what I see in the SSLException catch block.
    	final String prefixStr="ClientSSL::handleBufferUnderflow:: ";
    	
        if (engine.getSession().getPacketBufferSize() < buffer.limit()) {
        	_outLog.println(prefixStr+"< buffer.limit() condition");
            return buffer;
        } else {
        	_outLog.println(prefixStr+">= buffer.limit() condition");
            ByteBuffer replaceBuffer = enlargePacketBuffer(engine, buffer);
            buffer.flip();
            replaceBuffer.put(buffer);
            return replaceBuffer;
        }
    }

    /**
     * Executes all the tasks needed on the same thread.
     *
     * @param result - the result resulting from the previous operation
     * @throws IOException
     */
 
    public void runDelegatedTasks(SSLEngineResult result, SSLEngine engine) throws IOException {
		final String prefixStr = _classStr+"::runDelegatedTasks:: ";
    	
        HandshakeStatus handshakeStatus = result.getHandshakeStatus();
        _outLog.println(prefixStr+"result.getHandshakeStatus()=="+handshakeStatus);
        
        if (handshakeStatus == HandshakeStatus.NEED_TASK) {
        
            Runnable runnable;
            while ((runnable = engine.getDelegatedTask()) != null) {
                runnable.run();
            }
            HandshakeStatus hsStatus = engine.getHandshakeStatus();
            if (hsStatus == HandshakeStatus.NEED_TASK) {
                throw new IOException(prefixStr+"handshake shouldn't need additional tasks");
            }
        }        
    }
    
    public int getAppBufferSize() {
    	return _appBufferSize;
    }
    
    public SSLContext getContext() {
    	return _sslContext;
    }
    
    public SSLEngine getEngine() {
    	return _sslEngine;
    }
    
    
}
