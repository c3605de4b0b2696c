/*
 * Implements the hiidostatis interface o with a() always returning 0; Analytics.init passes it.
 */
package com.kk.yingyu100.stats;

import com.yy.hiidostatis.a.o;

final class ZeroTimeSource implements o {
    @Override
    public long a() {
        return 0;
    }
}
