/*
 * Stand-in for Meituan's Walle channel reader (not served by Maven Central): the channel
 * information written into an APK's signing block.
 */
package com.meituan.android.walle;

public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
