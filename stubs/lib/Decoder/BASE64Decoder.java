// Stand-in for the old Decoder.BASE64Decoder class (not served by any registry), over java.util.Base64.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException x) {
			throw new IOException(x);
		}
	}
}
