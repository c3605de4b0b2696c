/* Stand-in for the Hiido stats SDK (obfuscated names as the app calls them; not served by any registry):
   the time source handed to init. */
package com.yy.hiidostatis.a;

public interface o {
    long a();
}
