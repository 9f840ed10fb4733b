/*
 * Builds a SysStatsResponse with every field set, serialises it to bytes and parses it back. The
 * result must equal the original.
 */
package com.alrevex.app.stats.command

import org.junit.Assert.assertEquals
import org.junit.Test

class SysStatsResponseTest {
    @Test
    fun buildsSerialisesAndParsesBack() {
        val stats = SysStatsResponse.newBuilder()
            .setNumGoroutine(12)
            .setNumGC(3)
            .setAlloc(1_048_576L)
            .setTotalAlloc(8_388_608L)
            .setSys(16_777_216L)
            .setMallocs(4_000L)
            .setFrees(3_500L)
            .setLiveObjects(500L)
            .setPauseTotalNs(123_456L)
            .setUptime(3_600)
            .build()
        // A full round trip through bytes. It fails if any field written here is lost or altered
        // on the way.
        val parsed = SysStatsResponse.parseFrom(stats.toByteArray())
        assertEquals(stats, parsed)
        // Individual fields are checked as well, in case equality alone hid a mismatch between
        // fields.
        assertEquals(500L, parsed.liveObjects)
        assertEquals(3_600, parsed.uptime)
    }
}
