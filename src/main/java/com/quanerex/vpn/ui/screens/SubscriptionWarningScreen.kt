/*
 * Shows a full-screen subscription warning in one of three states: expired, under 24 whole hours
 * left, or a longer warning. The state comes from the stored user's subscription end date and
 * active flag. The composable reads the user once from SessionManager and recomputes the remaining
 * time every second through calculateRealTimeLeft. Each tick rebuilds the card text, the action
 * button and its countdown. The action button raises the tariffs flag on MainViewModel and then
 * calls onClose, while a dismiss button appears after five seconds and either closes the screen or
 * finishes the task's activities when expired. Each state reports its own AppMetrica events, and
 * two helpers pick the Russian plural form for day and hour counts.
 */
package com.quanerex.vpn.ui.screens

import android.app.Activity

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.quanerex.vpn.utils.SessionManager
import com.quanerex.vpn.viewmodel.MainViewModel

import io.appmetrica.analytics.AppMetrica

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.delay

/**
 * The screen never leaves by itself. It sets the tariffs flag on mainViewModel and calls onClose,
 * except when dismissing in the expired state, where it finishes the activity stack instead of
 * calling onClose.
 */
@Composable
fun SubscriptionWarningScreen(
    mainViewModel: MainViewModel,
    navController: NavController,
    sessionManager: SessionManager,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    // User data is read once and kept by remember, so later changes in SessionManager are not seen
    // while this screen stays composed. The timer below re-reads endDate from this same snapshot.
    // If getUserData returns null, every subscription field becomes null, which gives zero time
    // left and so the expired layout.
    val user = remember { sessionManager.getUserData() }
    
    // Real Time Logic
    var timeLeft by remember { mutableStateOf(calculateRealTimeLeft(user?.subscription?.endDate)) }
    // Stays empty until the timer's first tick one second after entry, so the critical button
    // first shows the plain label. After that it is written only while the remaining time is
    // inside the 24-hour window.
    var buttonCountdown by remember { mutableStateOf("") }
    
    // Formatted once at entry; the same string fills the usage box of whichever layout is shown.
    val totalUsage = remember { sessionManager.getTotalVpnUsageFormatted() }
    
    // Gates the dismiss button; a small spinner occupies its place until the effect below sets
    // this to true.
    var showCloseButton by remember { mutableStateOf(false) }

    // Show close button after 5 seconds
    LaunchedEffect(Unit) {
        // Keyed on Unit, this coroutine starts once when the screen enters composition. If the
        // screen leaves within five seconds, Compose cancels the coroutine and the button never
        // appears.
        delay(5000)
        showCloseButton = true
    }

    // Real-time timer - updates every second
    LaunchedEffect(Unit) {
        // The state already holds a value computed when it was created, so the loop waits one
        // second before its first recompute.
        delay(1000)
        // The loop has no exit condition and ends only when the screen leaves composition and the
        // coroutine is cancelled. Each assignment to timeLeft triggers recomposition, which
        // re-derives totalHoursLeft, isExpired and isCritical.
        while (true) {
            val endDate = user?.subscription?.endDate
            timeLeft = calculateRealTimeLeft(endDate)
            
            // Update countdown for button if less than 24h left
            if (timeLeft.totalSeconds < 24 * 60 * 60 && timeLeft.totalSeconds > 0) {
                buttonCountdown = String.format(
                    "%02d:%02d:%02d",
                    timeLeft.hours,
                    timeLeft.minutes,
                    timeLeft.seconds
                )
            }
            
            delay(1000)
        }
    }

    // Taken from the stored subscription, not from the live timer, so the warning headline can
    // differ from timeLeft.days. A missing subscription gives 0.
    val daysLeft = user?.subscription?.daysLeft ?: 0
    // Counts whole hours only and drops minutes. For example, 1 day, 5 hours and 40 minutes gives
    // 29. With 0 days, 0 hours and 45 minutes it gives 0, which the check below treats as expired
    // even though time remains.
    val totalHoursLeft = timeLeft.days * 24 + timeLeft.hours

    // Logic: 
    // Expired: no hours left or subscription.isActive() is false
    // Critical: < 24 hours
    val isExpired = if (totalHoursLeft > 0) {
        // While hours remain, the stored flag decides the state: an isActive that is false or null
        // marks the screen expired regardless of the end date.
        !(user?.subscription?.isActive == true)
    } else true

    // Can be true together with isExpired when hours remain but isActive is not true. Each branch
    // below tests isExpired first, so the expired layout wins.
    val isCritical = totalHoursLeft < 24 && totalHoursLeft > 0

    // AppMetrica Logic
    LaunchedEffect(Unit) {
        // Runs once with the state from the first composition. Later changes, such as the timer
        // crossing into the last day, do not send another shown event.
        if (isExpired) {
            AppMetrica.reportEvent("SubscriptionWarning_0_Showed")
        } else if (isCritical) {
            AppMetrica.reportEvent("SubscriptionWarning_24_Showed")
        } else {
            AppMetrica.reportEvent("SubscriptionWarning_72_Showed")
        }
    }

    // Blocking UI
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.bg)
            .padding(AppSpacing.md, AppSpacing.xl, AppSpacing.md, AppSpacing.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Text(
            text = "Предупреждение",
            color = AppColors.text,
            fontSize = AppTypography.title,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp, 0.dp, 0.dp, AppSpacing.xl)
        )

        // Main Card
        GlassCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp, 0.dp, 0.dp, AppSpacing.lg),
            borderColor = if (isExpired) AppColors.danger else AppColors.warning,
            borderWidth = if (isExpired) 3.dp else 2.dp
        ) {
            // Exactly one of the three layouts below is composed, chosen in the order expired,
            // critical, then warning.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(AppSpacing.lg),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                 // Content
                 if (isExpired) {
                      // The expired layout has no countdown. It shows only the message and the
                      // usage total.
                      Column(
                          horizontalAlignment = Alignment.CenterHorizontally,
                          modifier = Modifier.padding(vertical = AppSpacing.md)
                      ) {
                          Text(
                              text = "⚠️Ваш впн отключен!⚠️",
                              color = AppColors.danger,
                              fontSize = 20.sp,
                              fontWeight = FontWeight.Bold,
                              textAlign = TextAlign.Center,
                              modifier = Modifier.padding(bottom = AppSpacing.md)
                          )
                          Text(
                              text = "Ваша подписка закончилась, Чтобы вернуть доступ к Roblox, Youtube и Instagram необходимо продлить вашу подписку.",
                              color = AppColors.text,
                              fontSize = AppTypography.body,
                              lineHeight = 24.sp,
                              textAlign = TextAlign.Center,
                              modifier = Modifier.padding(bottom = AppSpacing.md)
                          )
                          
                          // Usage Box
                          Box(
                              modifier = Modifier
                                  .fillMaxWidth()
                                  .background(AppColors.bgLighter, RoundedCornerShape(AppSpacing.serverItemRadius))
                                  .padding(AppSpacing.md),
                              contentAlignment = Alignment.TopStart
                          ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Center,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text(
                                        text = "Вы провели в VPN: ",
                                        color = AppColors.textMuted,
                                        fontSize = AppTypography.caption
                                    )
                                    Text(
                                        text = totalUsage,
                                        color = AppColors.primary,
                                        fontSize = AppTypography.body,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                          }
                      }
                 } else if (isCritical) {
                     Column(
                          horizontalAlignment = Alignment.CenterHorizontally,
                          modifier = Modifier.padding(vertical = AppSpacing.md)
                      ) {
                          // Here totalHoursLeft is between 1 and 23. For example, 21 reads with
                          // "час", 3 with "часа" and 5 with "часов".
                          Text(
                              text = "⚠️Ваш впн отключится через $totalHoursLeft ${getHoursWord(totalHoursLeft)}!⚠️",
                              color = AppColors.danger,
                              fontSize = 20.sp,
                              fontWeight = FontWeight.Bold,
                              textAlign = TextAlign.Center,
                              modifier = Modifier.padding(bottom = AppSpacing.md)
                          )
                          Text(
                              text = "Ваша подписка заканчивается, успейте продлить ее со скидкой в 33% и верните доступ к Roblox, Youtube и Instagram.",
                              color = AppColors.text,
                              fontSize = AppTypography.body,
                              lineHeight = 24.sp,
                              textAlign = TextAlign.Center,
                              modifier = Modifier.padding(bottom = AppSpacing.md)
                          )
                          
                          Box(
                              modifier = Modifier
                                  .fillMaxWidth()
                                  .background(AppColors.bgLighter, RoundedCornerShape(AppSpacing.serverItemRadius))
                                  .padding(AppSpacing.md),
                              contentAlignment = Alignment.TopStart
                          ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Center,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text(
                                        text = "Вы провели в VPN: ",
                                        color = AppColors.textMuted,
                                        fontSize = AppTypography.caption
                                    )
                                    Text(
                                        text = totalUsage,
                                        color = AppColors.primary,
                                        fontSize = AppTypography.body,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                          }
                      }
                 } else {
                      // Warning case (more than 24 hours left)
                      Column(
                          horizontalAlignment = Alignment.CenterHorizontally,
                          modifier = Modifier.padding(vertical = AppSpacing.md)
                      ) {
                          // Uses the stored daysLeft rather than the timer. For example, 3 picks
                          // "дня" and 5 picks "дней".
                          Text(
                              text = "⚠️Ваш впн отключится через $daysLeft ${getDaysWord(daysLeft)}!⚠️",
                              color = AppColors.warning,
                              fontSize = 20.sp,
                              fontWeight = FontWeight.Bold,
                              textAlign = TextAlign.Center,
                              modifier = Modifier.padding(bottom = AppSpacing.md)
                          )
                          Text(
                              text = "Ваша подписка заканчивается, успейте продлить ее до окончания и верните доступ к Roblox, Youtube и Instagram.",
                              color = AppColors.text,
                              fontSize = AppTypography.body,
                              lineHeight = 24.sp,
                              textAlign = TextAlign.Center,
                              modifier = Modifier.padding(bottom = AppSpacing.md)
                          )
                          
                          Box(
                              modifier = Modifier
                                  .fillMaxWidth()
                                  .background(AppColors.bgLighter, RoundedCornerShape(AppSpacing.serverItemRadius))
                                  .padding(AppSpacing.md),
                              contentAlignment = Alignment.TopStart
                          ) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Center,
                                    modifier = Modifier.fillMaxWidth()
                                ) {
                                    Text(
                                        text = "Вы провели в VPN: ",
                                        color = AppColors.textMuted,
                                        fontSize = AppTypography.caption
                                    )
                                    Text(
                                        text = totalUsage,
                                        color = AppColors.primary,
                                        fontSize = AppTypography.body,
                                        fontWeight = FontWeight.Bold
                                    )
                                }
                          }
                      }
                 }
                 
                 Spacer(Modifier.height(AppSpacing.md))

                 // Action Button
                 val buttonBorderColor = if (isExpired) AppColors.danger else AppColors.primary
                 // The expired state uses a 3 dp border and the other states 2 dp, matching the
                 // card border chosen above.
                 val buttonWidth = if (isExpired) 3.dp else 2.dp
                 
                 Box(
                     modifier = Modifier
                         .fillMaxWidth()
                         .height(56.dp)
                         .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.borderRadius))
                         .border(buttonWidth, buttonBorderColor, RoundedCornerShape(AppSpacing.borderRadius))
                         .clip(RoundedCornerShape(AppSpacing.borderRadius))
                         .clickable {
                             // The click lambda reads isExpired and isCritical from the latest
                             // composition. So this event reflects the state on screen at tap
                             // time, unlike the one-time shown event.
                             if (isExpired) {
                                 AppMetrica.reportEvent("SubscriptionWarning0 Btn Pressed")
                             } else if (isCritical) {
                                 AppMetrica.reportEvent("SubscriptionWarning24 Btn Pressed")
                             } else {
                                 AppMetrica.reportEvent("SubscriptionWarning72 Btn Pressed")
                             }
                             // Go to Tariffs
                             mainViewModel.setNavigateToTariffs(true)
                             // Called after the flag is set, so the flag is already raised when
                             // the caller's close handler runs.
                             onClose()
                         },
                     contentAlignment = Alignment.Center
                 ) {
                     // The countdown label appears only in the critical state, and only once the
                     // timer has produced a string. Before the first tick, and in the other two
                     // states, the button shows the return-access label.
                     if (isCritical) {
                          if (buttonCountdown.isNotEmpty()) {
                              Row(
                                  verticalAlignment = Alignment.CenterVertically,
                                  horizontalArrangement = Arrangement.Center
                              ) {
                                 Text(
                                     text = "ПОЛУЧИТЬ СКИДКУ ",
                                     color = AppColors.text,
                                     fontSize = AppTypography.body,
                                     fontWeight = FontWeight.SemiBold
                                 )
                                 Text(
                                     text = buttonCountdown,
                                     color = AppColors.primary,
                                     fontSize = AppTypography.body,
                                     fontWeight = FontWeight.Bold
                                 )
                              }
                          } else {
                              // isExpired can be true here only if isCritical is also true, and
                              // then the label takes the danger colour.
                              Text(
                                text = "ВЕРНУТЬ ДОСТУП",
                                color = if (isExpired) AppColors.danger else AppColors.text,
                                fontSize = AppTypography.body,
                                fontWeight = FontWeight.SemiBold
                             )
                          }
                     } else {
                          Text(
                            text = "ВЕРНУТЬ ДОСТУП",
                            color = if (isExpired) AppColors.danger else AppColors.text,
                            fontSize = AppTypography.body,
                            fontWeight = FontWeight.SemiBold
                         )
                     }
                 }
                 
                 Spacer(Modifier.height(AppSpacing.lg))

                // Until the five-second effect fires, the user has no way to leave this screen
                // except the action button.
                if (showCloseButton) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .background(AppColors.bgLight, RoundedCornerShape(AppSpacing.borderRadius))
                            .border(2.dp, AppColors.border, RoundedCornerShape(AppSpacing.borderRadius))
                            .clip(RoundedCornerShape(AppSpacing.borderRadius))
                            .clickable {
                                // The dismiss event is sent before the branch, so it fires for
                                // both the exit and the continue path.
                                AppMetrica.reportEvent("SubscriptionWarning Dissmissed")
                                // When expired, dismissing does not return to the app:
                                // finishAffinity finishes this activity and those below it in the
                                // same task. The as? cast yields null, and so no action, if the
                                // composition's context is not an Activity.
                                if (isExpired) {
                                    // Exit the app when the subscription has expired
                                    (context as? Activity)?.finishAffinity()
                                } else {
                                    onClose()
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = if (isExpired) "ВЫЙТИ" else "ПРОДОЛЖИТЬ",
                            color = AppColors.textMuted,
                            fontSize = AppTypography.caption,
                            fontWeight = FontWeight.Medium
                        )
                    }
                } else {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Occupies the dismiss button's slot while showCloseButton is false.
                        CircularProgressIndicator(modifier = Modifier.size(24.dp), color = AppColors.primary, strokeWidth = 2.dp)
                    }
                }
            }
         }
    }
}

/**
 * Parses an end timestamp as UTC and splits the time from now until then into days, hours,
 * minutes, seconds and total seconds. Any missing, unparsable or past value gives an all-zero
 * TimeLeft, which the screen treats as expired. A date-only value counts down to midnight UTC of
 * that day.
 */
fun calculateRealTimeLeft(endDate: String?): TimeLeft {
    // A null, an empty string or this exact marker string returns zero without attempting to
    // parse.
    if (endDate == null || endDate.isEmpty() || endDate == "Н/Д") {
        return TimeLeft(0, 0, 0, 0, 0)
    }

    return try {
        // Try multiple date formats
        val formats = listOf(
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()),
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        )
        
        var end: Date? = null
        for (format in formats) {
            try {
                // The trailing Z is matched as a quoted literal, not as a zone. Without this line
                // the clock time would be read in the device's zone.
                format.timeZone = TimeZone.getTimeZone("UTC")
                end = format.parse(endDate)
                // A mismatch throws ParseException instead of returning null, so the catch below
                // is what moves the loop on to the next pattern.
                if (end != null) break
            } catch (e: Exception) {
                // continue
            }
        }
        
        // Reached when no pattern matched.
        if (end == null) return TimeLeft(0, 0, 0, 0, 0)
        
        val now = Date()
        // The difference in milliseconds is taken against the device clock, so a wrong device time
        // shifts the result by the same amount.
        val diff = end.time - now.time

        // An end time in the past, or exactly now, returns zero, so no field is ever negative.
        if (diff <= 0) {
            return TimeLeft(0, 0, 0, 0, 0)
        }

        // For example, a difference of 93,784,000 ms gives 93784 seconds. That splits into 1 day
        // (86400), then 2 hours from the remaining 7384, then 3 minutes and 4 seconds from 184.
        val totalSeconds = diff / 1000
        val days = (totalSeconds / (24 * 3600)).toInt()
        val hours = ((totalSeconds % (24 * 3600)) / 3600).toInt()
        val minutes = ((totalSeconds % 3600) / 60).toInt()
        val seconds = (totalSeconds % 60).toInt()

        TimeLeft(days, hours, minutes, seconds, totalSeconds)
    } catch (e: Exception) {
        // Any other failure during parsing or arithmetic also returns zero time, which keeps the
        // screen in its expired state.
        TimeLeft(0, 0, 0, 0, 0)
    }
}

/**
 * Selects the Russian plural form. Counts ending in 1, except those ending in 11, take "день", as
 * with 1 and 21. Counts ending in 2 to 4, except 12 to 14, take "дня", as with 2 and 24. All
 * others take "дней", as with 0, 11, 12 and 25.
 */
private fun getDaysWord(days: Int): String {
    return when {
        days % 10 == 1 && days % 100 != 11 -> "день"
        // The tens check excludes the teens: 112 gives "дней" while 22 gives "дня".
        days % 10 in 2..4 && (days % 100 < 10 || days % 100 >= 20) -> "дня"
        else -> "дней"
    }
}

/**
 * Applies the same rule to hours. For example, 1 and 21 give "час", 2, 3, 4, 22 and 23 give
 * "часа", and 0, 5 to 20 give "часов".
 */
private fun getHoursWord(hours: Int): String {
    return when {
        hours % 10 == 1 && hours % 100 != 11 -> "час"
        hours % 10 in 2..4 && (hours % 100 < 10 || hours % 100 >= 20) -> "часа"
        else -> "часов"
    }
}
