package miraTro;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import pelmeLor.ByteArray;

/**
 * Encodes strings with one encoder for a character set. Characters the set cannot map are
 * replaced with the set's replacement bytes.
 */
public class StringToBytes {
	private CharsetEncoder _encoder;

	public StringToBytes(String charset) {
		_encoder = Charset.forName(charset).newEncoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * The result length is the encoded byte count. An empty string gives an empty 16-byte array.
	 */
	public ByteArray encode(String str) {
		if (str.length() == 0) {
			return new ByteArray(16);
		}
		ByteBuffer buf;
		try {
			_encoder.reset();
			buf = _encoder.encode(CharBuffer.wrap(str));
		} catch (CharacterCodingException ex) {
			throw new RuntimeException("StringToBytes::encode:: " + ex.getMessage(), ex);
		}
		byte[] data = new byte[buf.remaining()];
		buf.get(data);
		if (data.length == 0) {
			return new ByteArray(16);
		}
		return new ByteArray(data, data.length);
	}
}
