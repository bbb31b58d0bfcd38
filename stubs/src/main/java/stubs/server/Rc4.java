/*
 * Part of the backend replacement (see StubServer): RC4 as the apps apply it to request bodies,
 * with the empty key they pass (no key bytes are mixed into the state then).
 */
package stubs.server;

public final class Rc4 {
    private Rc4() {
    }

    public static byte[] crypt(byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        int x = 0;
        int y = 0;
        for (int k = 0; k < data.length; k++) {
            x = (x + 1) & 0xff;
            y = (y + s[x]) & 0xff;
            int t = s[x];
            s[x] = s[y];
            s[y] = t;
            out[k] = (byte) (data[k] ^ s[(s[x] + s[y]) & 0xff]);
        }
        return out;
    }
}
