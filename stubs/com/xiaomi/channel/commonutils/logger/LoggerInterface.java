/* Stand-in for the Xiaomi push SDK (not served by any registry): the SDK's log sink. */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
