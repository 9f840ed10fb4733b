// Stand-in for the flag image host (flagcdn.com): gives coil an image loader whose HTTP client
// answers every request on this machine with a 404, so the app shows its own fallback and nothing
// leaves the machine. Used by the tests and the run example.
package com.quanerex.vpn.stub

import android.content.Context
import coil.Coil
import coil.ImageLoader
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

object OfflineImages {
    fun install(context: Context) {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(404)
                .message("Not Found")
                .body("".toResponseBody())
                .build()
        }.build()
        Coil.setImageLoader(ImageLoader.Builder(context).okHttpClient(client).build())
    }
}
