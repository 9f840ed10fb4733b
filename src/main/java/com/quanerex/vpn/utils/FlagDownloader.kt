/*
 * Shows a country's flag for a country code. Known codes are looked up in a fixed table of flag
 * image URLs, and Coil loads the image asynchronously. Unknown codes fall back to the code drawn
 * as white text on a faint translucent box. Both lookups uppercase the code first, and the
 * accessibility label takes its name from a separate mapping.
 */
package com.quanerex.vpn.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalContext

import coil.compose.AsyncImage
import coil.request.ImageRequest

object FlagDownloader {
    // Flag URL mapping for common countries
    private val flagUrls = mapOf(
        "US" to "https://flagcdn.com/w160/us.png",
        "UK" to "https://flagcdn.com/w160/gb.png",
        "GB" to "https://flagcdn.com/w160/gb.png",
        "DE" to "https://flagcdn.com/w160/de.png",
        "FR" to "https://flagcdn.com/w160/fr.png",
        "NL" to "https://flagcdn.com/w160/nl.png",
        "CA" to "https://flagcdn.com/w160/ca.png",
        "JP" to "https://flagcdn.com/w160/jp.png",
        "AU" to "https://flagcdn.com/w160/au.png",
        "SG" to "https://flagcdn.com/w160/sg.png",
        "BR" to "https://flagcdn.com/w160/br.png",
        "PL" to "https://flagcdn.com/w160/pl.png",
        "SE" to "https://flagcdn.com/w160/se.png",
        "FI" to "https://flagcdn.com/w160/fi.png",
        "AT" to "https://flagcdn.com/w160/at.png"
    )

    @Composable
    fun FlagImage(countryCode: String, modifier: Modifier = Modifier) {
        // The table keys are uppercase, so "de" and "De" both find the German flag; "UK" and "GB"
        // share one image.
        val flagUrl = flagUrls[countryCode.uppercase()]
        // Coil's ImageRequest.Builder needs a Context, taken from the composition here.
        val context = LocalContext.current
        
        // A null URL means the code is not in the table. The text fallback then shows the code
        // exactly as passed, so "xx" stays lowercase.
        if (flagUrl != null) {
            // The request is not remembered, so it is rebuilt on every recomposition.
            // crossfade(true) fades the loaded image in.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(flagUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = "Flag of ${getCountryName(countryCode)}",
                modifier = modifier
            )
        } else {
            // Fallback: show the country code as text
            Text(
                text = countryCode,
                modifier = modifier
                    .background(
                        color = Color(0x1AFFFFFF),
                        shape = RectangleShape
                    )
                    .wrapContentSize(Alignment.Center),
                color = Color.White
            )
        }
    }

    /**
     * The name lookup matches on the uppercased code but returns the input unchanged when no name
     * is known. For example, "xx" gives the description "Flag of xx".
     */
    private fun getCountryName(countryCode: String): String {
        return when (countryCode.uppercase()) {
            "US" -> "United States"
            "UK", "GB" -> "United Kingdom"
            "DE" -> "Germany"
            "FR" -> "France"
            "NL" -> "Netherlands"
            "CA" -> "Canada"
            "JP" -> "Japan"
            "AU" -> "Australia"
            "SG" -> "Singapore"
            "BR" -> "Brazil"
            "PL" -> "Poland"
            else -> countryCode
        }
    }
}
