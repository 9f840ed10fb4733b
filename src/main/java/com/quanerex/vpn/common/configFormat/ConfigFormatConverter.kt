/*
 * Picks the first converter whose detect accepts the content and returns its result, or passes the
 * content through unchanged under a time-stamped name when none matches.
 */
package com.quanerex.vpn.common.configFormat

import android.content.Context

interface ConfigFormatConverter {
    fun detect(content: String): Boolean
    fun convert(context: Context, content: String): Result<Pair<String, String>>

    companion object {
        val knownImplementations: List<VlessLinkConverter> = listOf(
            VlessLinkConverter(),
        )

        // Null means nothing matched, while a failure Result comes from a converter that did
        // match.
        fun convertOrNull(context: Context, content: String): Result<Pair<String, String>>? {
            for (implementation in knownImplementations) {
                if (implementation.detect(content)) {
                    return implementation.convert(context, content)
                }
            }
            return null
        }

        fun convert(context: Context, content: String): Result<Pair<String, String>> {
            return convertOrNull(context, content)
                ?: Result.success("vless_config_${System.currentTimeMillis()}" to content)
        }
    }
}
