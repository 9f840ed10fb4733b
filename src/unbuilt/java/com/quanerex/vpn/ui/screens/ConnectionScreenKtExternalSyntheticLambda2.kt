/*
 * Binds a modifier, color, size, content and two flag ints, then on invoke casts the untyped
 * arguments to Composer and Int and forwards everything to connectionScreenLambda.
 */
package com.quanerex.vpn.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class ConnectionScreenKtExternalSyntheticLambda2(private val modifier: Modifier, private val color: Long, private val size: Float, private val content: Function2<Composer,Int,Unit>, private val changed: Int, private val defaults: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return connectionScreenLambda(this.modifier, this.color, this.size, this.content, this.changed, this.defaults, composer as Composer, changedFlags as Int)
    }
}
