/*
 * Exposes the language list and LocaleHelper's get and set calls to Java as static members, so
 * callers read the current choice from the same helper that saves it.
 */
package utils

import android.content.Context
import app.locale.LocaleHelper

/**
 * The languages the app offers, as (code, native name, subtitle), and the current choice.
 */
object LanguageUtils {
    @JvmField
    val LANGUAGES: List<Triple<String, String, String>> = listOf(
        Triple("en", "English", "English"),
        Triple("hi", "हिन्दी", "Hindi"),
    )

    @JvmStatic
    fun getCurrentLanguage(context: Context): String = LocaleHelper.getLanguage(context)

    @JvmStatic
    fun setLanguage(context: Context, language: String) = LocaleHelper.setLanguage(context, language)
}
