/*
 * The constructor reads a first block from the stream, picks a charset from it, and pushes the
 * block back, without any byte order mark, into a PushbackInputStream; read, close and getReader
 * all work on that pushed-back stream.
 */
package dk.tallazo.android.core.utils.charsetutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Guesses the charset of a stream from its first bytes: a byte order mark, else UTF-8 when those
 * bytes are valid UTF-8, else the given default. The byte order mark is not part of the content.
 */
public class SmartEncodingInputStream extends InputStream {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final PushbackInputStream is;
	private final Charset encoding;

	public SmartEncodingInputStream(InputStream is, int bufferLength, Charset defaultEncoding) throws IOException {
		// The pushback buffer holds exactly one block; PushbackInputStream rejects a bufferLength
		// below 1.
		this.is = new PushbackInputStream(is, bufferLength);
		byte[] buffer = new byte[bufferLength];
		int length = 0;
		int read;
		// Here is means the parameter, the original stream; one read may return fewer bytes, so
		// reading goes on until the block is full or the stream ends.
		while (length < bufferLength && (read = is.read(buffer, length, bufferLength - length)) != -1) {
			length += read;
		}
		int bom = 0;
		if (length >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) {
			encoding = UTF_8;
			bom = 3;
		} else if (length >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) {
			encoding = Charset.forName("UTF-16BE");
			bom = 2;
		} else if (length >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) {
			encoding = Charset.forName("UTF-16LE");
			bom = 2;
		} else {
			// A multi-byte character cut off at the end of the buffer still counts as valid.
			boolean validUtf8 = !UTF_8.newDecoder().decode(ByteBuffer.wrap(buffer, 0, length), CharBuffer.allocate(length), false).isError();
			// An empty stream decodes without error and so is taken as UTF-8.
			encoding = validUtf8 ? UTF_8 : defaultEncoding;
		}
		// Starting the unread at bom drops the mark: for EF BB BF 41 only 41 is pushed back.
		this.is.unread(buffer, bom, length - bom);
	}

	public Charset getEncoding() {
		return encoding;
	}

	public Reader getReader() {
		return new InputStreamReader(is, encoding);
	}

	@Override
	public int read() throws IOException {
		return is.read();
	}

	@Override
	public void close() throws IOException {
		is.close();
	}
}
