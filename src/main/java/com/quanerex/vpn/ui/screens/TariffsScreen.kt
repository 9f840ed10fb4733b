/*
 * Lets the user pick one of the fixed tariffs and payment methods, then asks the server for a
 * payment and opens the returned link. The selection, loading and error state live in remembered
 * variables. Clicking the button reports an analytics event, needs a stored user, and sends that
 * user's uniqueId together with the selected tariff's total price and the method's number. Any
 * refusal or failure is shown as text above the button, and loading disables the button until the
 * request ends.
 */
package com.quanerex.vpn.ui.screens

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.google.gson.Gson
import com.quanerex.vpn.R
import com.quanerex.vpn.models.PaymentResponse
import com.quanerex.vpn.network.RetrofitInstance
import com.quanerex.vpn.utils.SessionManager
import io.appmetrica.analytics.AppMetrica
import kotlinx.coroutines.launch

/**
 * name labels the tile and describes its icon, icon is a mipmap resource, and number identifies
 * the method in the createPayment call.
 */
private data class PaymentMethod(val name: String, val icon: Int, val number: Int)

/**
 * At least one entry must set isPopular, because the initial selection uses first { it.isPopular
 * }, which throws if none does.
 */
private val tariffs = listOf(
    Tariff("1 месяц", 199, 199, 199, 1, listOf("Все серверы", "Безлимитный трафик")),
    Tariff("3 месяца", 166, 597, 499, 3, listOf("Все серверы", "Безлимитный трафик"), 16, isPopular = true),
    Tariff("12 месяцев", 125, 2388, 1499, 12, listOf("Все серверы", "Безлимитный трафик", "Приоритетная поддержка"), 37)
)

/**
 * List order matters: the first method is the default choice.
 */
private val paymentMethods = listOf(
    PaymentMethod("СБП", R.mipmap.sbp, 1),
    PaymentMethod("Карта МИР", R.mipmap.mir, 2),
    PaymentMethod("USDT", R.mipmap.usdt, 3)
)

@Composable
fun TariffsScreen(navController: NavController, sessionManager: SessionManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    /**
     * remember keeps these selections across recompositions only; they reset when the screen
     * leaves composition.
     */
    var selectedTariff by remember { mutableStateOf(tariffs.first { it.isPopular }) }
    var selectedMethod by remember { mutableStateOf(paymentMethods.first()) }
    var isLoading by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    TabScreen(title = "Тарифы") {
        tariffs.forEach { tariff ->
            val selected = tariff == selectedTariff
            GlassCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppSpacing.md)
                    .clickable { selectedTariff = tariff },
                borderColor = if (selected) AppColors.primary else AppColors.border,
                borderWidth = if (selected) 2.dp else 1.dp
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(AppSpacing.cardPadding)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(tariff.name, color = AppColors.text, fontSize = AppTypography.heading, fontWeight = FontWeight.Bold)
                        if (tariff.isPopular) {
                            Text("Популярный", color = AppColors.primary, fontSize = AppTypography.caption, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    Spacer(Modifier.height(AppSpacing.xs))
                    // Shows the price per month; the line below shows the total charged.
                    Text("${tariff.monthlyPrice} ₽/мес", color = AppColors.textMuted, fontSize = AppTypography.caption)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("${tariff.totalPrice} ₽", color = AppColors.text, fontSize = AppTypography.body, fontWeight = FontWeight.SemiBold)
                        // A tariff whose discountPercent is 0 shows only its total, without the
                        // struck-through original price or the percentage.
                        if (tariff.discountPercent > 0) {
                            Text(
                                " ${tariff.originalPrice} ₽",
                                color = AppColors.textMuted,
                                fontSize = AppTypography.caption,
                                textDecoration = TextDecoration.LineThrough
                            )
                            Text(" -${tariff.discountPercent}%", color = AppColors.success, fontSize = AppTypography.caption)
                        }
                    }
                    tariff.features.forEach { feature ->
                        Text("• $feature", color = AppColors.textMuted, fontSize = AppTypography.caption)
                    }
                }
            }
        }

        Text(
            text = "Способ оплаты",
            color = AppColors.text,
            fontSize = AppTypography.heading,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(vertical = AppSpacing.sm)
        )
        // Three tiles of equal weight share the row.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(AppSpacing.sm)) {
            paymentMethods.forEach { method ->
                val shape = RoundedCornerShape(AppSpacing.serverItemRadius)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .background(AppColors.bgLighter, shape)
                        .border(if (method == selectedMethod) 2.dp else 1.dp, if (method == selectedMethod) AppColors.primary else AppColors.border, shape)
                        .clip(shape)
                        .clickable { selectedMethod = method }
                        .padding(AppSpacing.sm),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(painter = painterResource(method.icon), contentDescription = method.name, modifier = Modifier.size(32.dp))
                    Text(method.name, color = AppColors.text, fontSize = AppTypography.caption)
                }
            }
        }

        // The error shown here is cleared each time a new attempt starts.
        errorMessage?.let {
            Text(
                text = it,
                color = AppColors.danger,
                fontSize = AppTypography.caption,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().padding(top = AppSpacing.md)
            )
        }

        Spacer(Modifier.height(AppSpacing.lg))
        OutlinedActionButton(
            borderColor = AppColors.primary,
            enabled = !isLoading,
            onClick = {
                AppMetrica.reportEvent("Payment Clicked")
                val user = sessionManager.getUserData()
                if (user == null) {
                    errorMessage = "Войдите в аккаунт, чтобы оплатить"
                    // Leaves only the click lambda, not TariffsScreen.
                    return@OutlinedActionButton
                }
                scope.launch {
                    // The scope runs on the composition's main thread, so these state writes reach
                    // the UI directly.
                    isLoading = true
                    errorMessage = null
                    try {
                        // The amount sent is the same totalPrice that the button label shows.
                        val response = RetrofitInstance.api.createPayment(user.uniqueId, selectedTariff.totalPrice, selectedMethod.number)
                        // A refusal carries its error in the error body.
                        val payment = response.body() ?: response.errorBody()?.string()?.let {
                            // An error body that cannot be parsed as PaymentResponse becomes null
                            // instead of throwing.
                            runCatching { Gson().fromJson(it, PaymentResponse::class.java) }.getOrNull()
                        }
                        val link = payment?.paymentLink
                        // All four must hold. A 200 reply with success false, or with an empty
                        // link, goes to the error branch.
                        if (response.isSuccessful && payment != null && payment.success && !link.isNullOrEmpty()) {
                            AppMetrica.reportEvent("Payment Created")
                            // ACTION_VIEW hands the link to whatever app handles it. If no app
                            // can, the exception goes to the catch below.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                        } else {
                            // The server's own error text wins. Otherwise the HTTP code is shown,
                            // for example "(500)".
                            errorMessage = payment?.error ?: "Не удалось создать платёж (${response.code()})"
                        }
                    } catch (e: Exception) {
                        // Any exception, whether from the network, a parse or starting the
                        // activity, gets the same network message.
                        Log.e("TariffsScreen", "Payment failed", e)
                        errorMessage = "Ошибка сети. Пожалуйста, проверьте подключение."
                    } finally {
                        // Runs on every path, including cancellation, so the button is re-enabled
                        // afterwards.
                        isLoading = false
                    }
                }
            }
        ) {
            // The spinner replaces the price label while the request runs.
            if (isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AppColors.primary, strokeWidth = 2.dp)
            } else {
                Text("ОПЛАТИТЬ ${selectedTariff.totalPrice} ₽", color = AppColors.text, fontSize = AppTypography.body, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
