/*
 * Proxy selector singleton: select rejects a null uri and otherwise returns r_2.d of
 * Proxy.NO_PROXY, while connection failures are ignored.
 */
package aa;

import app.collections.r_2;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class a_2 extends ProxySelector {

    public static final a_2 a = new a_2();

    private a_2() {
        super();
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }

    @Override
    public List select(URI uri) {
        if (uri == null) {
            // The ProxySelector contract specifies IllegalArgumentException for a null uri.
            throw new IllegalArgumentException("uri must not be null");
        }
        return r_2.d(Proxy.NO_PROXY);
    }
}
