/* Stand-in for the Hiido stats SDK (obfuscated names as the app calls them; not served by any registry):
   an event's parameters. */
package com.yy.hiidostatis.defs.e;

import java.util.LinkedHashMap;
import java.util.Map;

public class ah {
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /** Adds one parameter. */
    public ah a(String key, String value) {
        params.put(key, value);
        return this;
    }
}
