/*
 * Keeps app-wide Resources bound to the language stored in settings. updateResources must run
 * before getString or the getter is used; otherwise the lateinit property throws
 * UninitializedPropertyAccessException.
 */
package d.a.a.a.s0

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import app.settings2.SettingsHolder
import java.util.Locale

object LocaleHelper {
    @get:JvmStatic lateinit var resources: Resources

    fun localeContext(context: Context): Context {
        val lang = SettingsHolder.getInstance(context).getDefaultLocaleName(context)
        val locale = Locale(lang)

        // This also changes the JVM-wide default Locale, which affects formatting everywhere in
        // the process.
        Locale.setDefault(locale)

        val resources = context.resources
        val configuration = resources.configuration
        // A copy is edited, so the passed context's configuration stays unchanged.
        val config = Configuration(configuration)

        config.setLocale(locale)

        return context.createConfigurationContext(config)
    }

    fun updateResources(context: Context) {
        this.resources = localeContext(context).resources
    }

    /**
     * The same resources, for Kotlin callers that ask for them by call.
     */
    @JvmName("currentResources")
    fun getResources(): Resources = resources

    @JvmStatic
    fun getString(id: Int): String = resources.getString(id)

    @JvmStatic
    fun getString(id: Int, vararg args: Any?): String = resources.getString(id, *args)
}
