/*
 * The constructor sets up a GET method, a normal address type and an empty header map, held only
 * as local variables.
 */
package app.request;

import com.ai.fly.net.Address.AddressType;
import com.ai.fly.net.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class RequestDefaults {
    public RequestDefaults() {
        RequestMethod method = RequestMethod.GET;
        AddressType   type   = AddressType.NORMAL;

        Map<String, String> headers = new HashMap<>();
    }
}
