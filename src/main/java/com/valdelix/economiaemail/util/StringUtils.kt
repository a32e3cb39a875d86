/*
 * Stateless text helpers: accent-insensitive normalization for comparisons, localized date and
 * date-time labels built from a months string array, readable byte sizes, and string truncation.
 */
package com.valdelix.economiaemail.util

import android.content.Context
import com.valdelix.economiaemail.R
import java.text.Normalizer
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class StringUtils {

    companion object {
        /**
         * Normalizes strings to avoid problems when comparing strings where one has accents and the other not.
         * @return an empty string if string is null, a normalized string otherwise
         * @param string the string to be normalized
         */
        fun normalizeString(string: String?): String {
            if (string == null) return ""

            // NFD splits accented letters into a base letter plus combining marks, which this
            // pattern strips. Characters from U+FEFF upward are then removed and the rest is
            // lowercased, so "  Ação " becomes "acao".
            val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
            val input = string.trim { it <= ' ' }
            var temp = Normalizer.normalize(input, Normalizer.Form.NFD)
            temp = pattern.matcher(temp).replaceAll("")
            temp = temp.replace("[\ufeff-\uffff]".toRegex(), "")

            return temp.lowercase(Locale.getDefault())
        }

        /**
         * Calendar.MONTH is zero-based, so it indexes the months array directly; the result reads
         * as day, month name, year.
         */
        fun getDateStringWithMonth(context: Context, calendar: Calendar): String {
            return "${calendar.get(Calendar.DAY_OF_MONTH)} ${
                context.resources.getStringArray(R.array.months)[calendar.get(Calendar.MONTH)]
            } ${calendar.get(Calendar.YEAR)}"
        }

        /**
         * Appends a 24-hour time with two-digit fields, so 9:05 gives "…, 09:05".
         */
        fun getDateTimeString(context: Context, calendar: Calendar): String {
            return String.format(
                "%s, %02d:%02d",
                getDateStringWithMonth(context, calendar),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )
        }

        /**
         * Picks the largest unit the size reaches, and anything under 1 MB is shown in kB, so 512
         * bytes gives 0.5 kB. 1572864 has a fraction of 0.5 and prints one decimal, 1.5 MB, while
         * 2097152 has none and prints 2 MB. The decimal separator follows the default locale.
         */
        fun getDataString(dataSize: Long): String {
            val divider: Double
            val unit: String
            when {
                dataSize >= 1073741824 -> {
                    divider = 1073741824.0
                    unit = "GB"
                }

                dataSize >= 1048576 -> {
                    divider = 1048576.0
                    unit = "MB"
                }

                else -> {
                    divider = 1024.0
                    unit = "kB"
                }
            }
            val sizeInUnit = (dataSize / divider).toInt()
            val decimalPlacesDigits = NumberFormat.getInstance()
            val wholeNumber: Double = (dataSize / divider) - sizeInUnit
            if (wholeNumber == 0.0) {
                decimalPlacesDigits.maximumFractionDigits = 0
            } else {
                decimalPlacesDigits.maximumFractionDigits = 1
            }

            return decimalPlacesDigits.format(dataSize / divider) + " " + unit
        }

        /**
         * Null stays null; longer strings keep their first length - 1 characters, so ("abcdef", 4)
         * gives "abc".
         */
        fun truncate(input: String?, length: Int): String? {
            if (input != null) {
                if (input.length > length) return input.substring(0..length - 2)
            } else return null
            return input
        }
    }
}
