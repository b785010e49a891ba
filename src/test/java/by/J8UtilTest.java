/*
 * Checks J8Util's encode and decode round trip, its MD5 hex output, and the error string that
 * submitPostData returns when nothing is listening.
 */
package by;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class J8UtilTest {

    @Test
    public void decodeUndoesEncode() {
        String data = "{\"token\":\"t0k3n\",\"uid\":\"42\",\"protocol\":101,\"package\":10110002}";
        // The leading space and trailing newline don't survive the round trip: decoding gives back
        // data alone.
        String encoded = J8Util.encodeString(" " + data + "\n");
        assertFalse(encoded.contains(data));
        assertFalse(encoded.contains("="));
        assertEquals(data, J8Util.decodeString(encoded));
    }

    @Test
    public void stringMD5IsLowercaseHex() {
        // The expected values are the standard MD5 digests, written as 32 lowercase hex
        // characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", J8Util.stringMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", J8Util.stringMD5(""));
    }

    @Test
    public void submitPostDataToNoServerAnswersErr() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. Closing the socket at once leaves nothing
        // listening there, so the POST is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String answer = J8Util.submitPostData("http://127.0.0.1:" + port + "/", Map.of("data", "x"), "utf-8");
        // A failed connection comes back as a string starting with "err: " rather than as an
        // exception. The answer is also passed as the assertion message.
        assertTrue(answer, answer.startsWith("err: "));
    }
}
