/*
 * Read accessors that the SysStatsResponse message and its builder both offer, so code that only
 * reads the counters can take either one.
 */
package com.alrevex.app.stats.command;

import com.google.protobuf.MessageOrBuilder;

public interface SysStatsResponseOrBuilder extends MessageOrBuilder {

    int getNumGoroutine();

    int getNumGC();

    long getAlloc();

    long getTotalAlloc();

    long getSys();

    long getMallocs();

    long getFrees();

    long getLiveObjects();

    long getPauseTotalNs();

    int getUptime();
}
