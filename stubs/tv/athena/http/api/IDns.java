// Stand-in for tv.athena.http.api.IDns of the athena HTTP SDK: a host name lookup the client may use
// instead of the system resolver.
package tv.athena.http.api;

import java.net.InetAddress;
import java.util.List;

public interface IDns {
    List<InetAddress> lookup(String hostname) throws java.net.UnknownHostException;
}
