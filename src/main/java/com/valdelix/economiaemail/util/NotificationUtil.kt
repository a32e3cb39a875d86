/*
 * Posts Android notifications for newly fetched emails, one per email, with the email id as the
 * notification id and a tap intent that opens MainActivity on that email. On API 24+ the
 * notifications share the account address as their group key, and an inbox-style summary lists
 * them all; below that version each one stands alone. Every builder uses the channel id "Email",
 * which createNotificationChannel registers on API 26+, so on those versions it must run before
 * anything is posted. A badge count kept in EmailPreferences goes up by one for each posted
 * notification and carries over from one call to the next.
 */
package com.valdelix.economiaemail.util

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.valdelix.economiaemail.R
import com.valdelix.economiaemail.activity.MainActivity
import com.valdelix.economiaemail.db.Account
import com.valdelix.economiaemail.db.Email
import com.valdelix.economiaemail.helper.EmailPreferences
import com.valdelix.economiaemail.model.exception.InternalLog
import me.leolin.shortcutbadger.ShortcutBadger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class NotificationUtil {

    companion object : KoinComponent {
        /**
         * Injected lazily through Koin; its notificationCount holds the badge total between calls.
         */
        val sharedPreferences: EmailPreferences by inject()

        /**
         * Ids match those posted below: the email id as an Int for a single email, and 1000000000
         * plus the account id for a summary.
         */
        fun cancelNotification(context: Context, id: Int) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(id)
        }

        /**
         * Channels exist only from API 26, so older versions skip registration; this channel shows
         * a badge and an accent-colored light.
         */
        fun createNotificationChannel(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Create the NotificationChannel, but only on API 26+ because
                // the NotificationChannel class is new and not in the support library
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // The id "Email" must equal the channel id passed to every
                // NotificationCompat.Builder here.
                val channel = NotificationChannel("Email", "Email", importance).apply {
                    description = "InboxNotification"
                    enableLights(true)
                    setShowBadge(true)
                    lightColor = ContextCompat.getColor(context, R.color.colorAccent)
                }
                // Register the channel with the system
                val notificationManager: NotificationManager =
                    context.getSystemService(NotificationManager::class.java) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        /**
         * The suppression hides that activeNotifications needs API 23; no version check is made
         * here.
         */
        @SuppressLint("NewApi")
        fun hasActiveNotification(context: Context, notificationID: Int) =
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .activeNotifications.any { it.id == notificationID }

        /**
         * Has the same API 23 requirement; the count covers all of this app's active
         * notifications, summaries included.
         */
        @SuppressLint("NewApi")
        fun activeNotificationCount(context: Context) =
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .activeNotifications.size

        /**
         * The email id as an Int is the request code, so each email gets its own PendingIntent,
         * and FLAG_UPDATE_CURRENT refreshes the extras of one that already exists. API 31+
         * requires a mutability flag, which is why FLAG_IMMUTABLE is added there. email.account
         * must be non-null.
         */
        private fun buildIntent(context: Context, email: Email): PendingIntent {
            // Create an explicit intent for an Activity in your app
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("emailId", email.id)
                putExtra("accountId", email.account!!.id)
            }

            // Create the TaskStackBuilder and add the intent, which inflates the back stack
            return TaskStackBuilder.create(context).run {
                // Adds the parent activities declared for MainActivity first, so Back leads
                // through them instead of leaving the app.
                addNextIntentWithParentStack(intent)
                // Get the PendingIntent containing the entire back stack
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    getPendingIntent(email.id.toInt(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
                } else {
                    getPendingIntent(email.id.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)!!
                }
            }
        }

        fun createNotificationForEmails(
            list: List<Email>,
            context: Context, account: Account
        ) {
            val notificationManager = NotificationManagerCompat.from(context)
            val notifications = mutableListOf<Notification>()
            val notificationIDs = mutableListOf<Long>()
            // Grouped path: the children are posted first, then a summary under the same group
            // key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                for (email in list) {
                    // A null or blank subject falls back to empty_subject. The sender shows as the
                    // personal name when that is non-blank, otherwise as the address. The sender
                    // becomes the title and the subject the body text.
                    val title =
                        if (email.subject.isNullOrBlank()) context.getString(R.string.empty_subject)
                        else email.subject
                    var content = email.sender?.emailAddress
                    if (!email.sender?.personal.isNullOrBlank())
                        content = email.sender?.personal
                    // notificationIDs stays index-aligned with notifications and list, and the
                    // posting loops rely on that.
                    notificationIDs.add(email.id)
                    val intent = buildIntent(context, email)
                    // GROUP_ALERT_CHILDREN lets the children sound while the summary stays silent;
                    // setOnlyAlertOnce keeps an update to an id already shown from alerting again.
                    val notification = NotificationCompat.Builder(context, "Email")
                        .setSmallIcon(R.drawable.ic_email)
                        .setContentTitle(content)
                        .setContentText(title)
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setGroup(account.email)
                        .setContentIntent(intent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setLights(
                            ContextCompat.getColor(
                                context,
                                R.color.colorAccent
                            ), 500, 500
                        )
                        .build()
                    notifications.add(notification)
                }

                // Each child is posted under its email id converted with toInt, which keeps the
                // low 32 bits.
                for ((idx, notification) in notifications.withIndex()) {
                    Timber.i(
                        InternalLog(
                            "ShowNotification",
                            "Showing notification with id ${list[idx].msgId}",
                            account
                        )
                    )
                    notificationManager.notify(notificationIDs[idx].toInt(), notification)
                }

                //Create and publish summary notification
                val style = NotificationCompat.InboxStyle()
                    .setBigContentTitle(
                        context.resources.getQuantityString(
                            R.plurals.new_messages_count,
                            list.size,
                            list.size
                        )
                    )
                    .setSummaryText(account.email)
                // Adds one line per email, in the form "sender subject", using the same fallbacks
                // as the children.
                for (email in list) {
                    val title =
                        if (email.subject.isNullOrBlank()) context.getString(R.string.empty_subject)
                        else email.subject
                    var content = email.sender?.emailAddress
                    if (!email.sender?.personal.isNullOrBlank())
                        content = email.sender?.personal
                    style.addLine("$content $title")
                }

                // No summary is posted for an empty list. The summary id offsets the account id,
                // so account 3 gives 1000000003; account.id must be non-null.
                if (notifications.isNotEmpty()) {
                    val summaryBuilder =
                        NotificationCompat.Builder(context, "Email")
                            .setSmallIcon(R.drawable.ic_email)
                            .setContentTitle(account.email)
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true)
                            .setStyle(style)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setGroupSummary(true)
                            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                            .setGroup(account.email)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setLights(Color.YELLOW, 300, 300)
                    notificationManager.notify(1000000000 + account.id!!.toInt(), summaryBuilder.build())
                }
            } else {
                // Before API 24 there is no grouping or summary, only single notifications.
                for (email in list) {
                    val title =
                        if (email.subject.isNullOrBlank()) context.getString(R.string.empty_subject)
                        else email.subject
                    var content = email.sender?.emailAddress
                    if (!email.sender?.personal.isNullOrBlank())
                        content = email.sender?.personal
                    notificationIDs.add(email.id)
                    val intent = buildIntent(context, email)

                    val notification = NotificationCompat.Builder(context, "Email")
                        .setSmallIcon(R.drawable.ic_email)
                        .setContentTitle(content)
                        .setContentText(title)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setOnlyAlertOnce(true)
                        .setContentIntent(intent)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setLights(
                            ContextCompat.getColor(
                                context,
                                R.color.colorAccent
                            ), 500, 500
                        )
                        .build()
                    notifications.add(notification)
                }
            }
            // Badge example: a stored count of 4 and three emails give badges 5, 6 and 7, and 7 is
            // saved.
            var count = sharedPreferences.notificationCount
            for ((idx, notification) in notifications.withIndex()) {
                Timber.i(
                    InternalLog(
                        "ShowNotification",
                        "Showing notification with id ${list[idx].msgId}",
                        account
                    )
                )
                notificationManager.notify(notificationIDs[idx].toInt(), notification)
                count += 1
                // applyNotification passes the running badge count along with each notification;
                // applyCount then sets the final total on the launcher icon.
                ShortcutBadger.applyNotification(context, notification, count)
            }
            sharedPreferences.notificationCount = count

            ShortcutBadger.applyCount(context, count)
        }
    }
}
