/*
 * Application entry class handing TinkerApplication the loader class name and DictApplication as
 * the delegate that carries startup logic.
 */
package com.kk.yingyu100;

import com.tencent.tinker.loader.app.TinkerApplication;

public class BuglyTinkerApplication extends TinkerApplication {

    public BuglyTinkerApplication() {
        super(7, "com.kk.yingyu100.DictApplication", "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
