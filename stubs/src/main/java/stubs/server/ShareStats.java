/*
 * Part of the backend replacement (see StubServer); its routes come with the video part.
 */
package stubs.server;

public class ShareStats {

    public void register(StubServer server) {
    }
}
