/*
 * Loads top screen carousel entries from remote config JSON keyed by locale. fetchCarouselData()
 * checks the cached value first; it either parses that value at once or fetches and activates new
 * values. parseCarouselData() picks the array for the current locale, falls back to en_US, and
 * hands a list of RemoteCarouselDataModel to the callback. remoteConfig must be assigned before
 * fetchCarouselData() runs.
 */
package app.topscreen

import app.bridge.DispatchAdapter
import com.elsadex.instaxsquarelink.ui.topscreen.RemoteCarouselDataModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object RemoteCarouselConfig {
    
    /**
     * Held weakly, so get() may return null. In that case fetchCarouselData() neither parses nor
     * fetches.
     */
    lateinit var remoteConfig: WeakReference<FirebaseRemoteConfig>
    
    fun fetchCarouselData(target: TopScreenCarouselCallback) {
        val carouselJson = Ref.ObjectRef<String?>()
        carouselJson.element = remoteConfig.get()?.getString("top_screen_carousel_data")
        
        val isValid = isValidCarouselJson(carouselJson.element)
        
        // An invalid cached value starts fetchAndActivate(). The completion adapter gets the same
        // ObjectRef and target.
        if (!isValid) {
            val config = remoteConfig.get()
            if (config != null) {
                val task = config.fetchAndActivate()
                task?.addOnCompleteListener(DispatchAdapter(carouselJson, target, 5) as com.google.android.gms.tasks.OnCompleteListener<Boolean>)
            }
        } else {
            parseCarouselData(carouselJson.element ?: "", CarouselListCallback(target, 0))
        }
    }
    
    fun parseCarouselData(jsonString: String, callback: (Any?) -> Any) {
        val languageArray: JSONArray = try {
            var languageCode = Locale.getDefault().toString()
            
            // Handle Chinese language codes
            if (languageCode.regionMatches(0, "zh", 0, 2, true)) {
                val languageParts = languageCode.split("_")
                if (languageParts.size > 2) {
                    languageCode = java.lang.String.join("_", languageParts.take(2))
                }
            }
            
            // A missing key or bad JSON throws here, which sends the lookup to the en_US array
            // instead.
            JSONObject(jsonString).getJSONArray(languageCode)
        } catch (e: Exception) {
            // Fallback to English
            JSONObject(jsonString).getJSONArray("en_US")
        } finally {
            JsonArray()
        }
        
        // An empty array gives the callback an empty list. Otherwise Gson decodes each element
        // into a RemoteCarouselDataModel.
        if (languageArray.length() == 0) {
            callback.invoke(ArrayList<Any?>())
        } else {
            val models = GsonBuilder().create()
                .fromJson(languageArray.toString(), Array<RemoteCarouselDataModel>::class.java)
            callback.invoke(models.toList())
        }
    }
    
    fun isValidCarouselJson(jsonString: String?): Boolean {
        // The text must contain en_US somewhere, matching the fallback key, and must then parse as
        // a JSON object or a JSON array.
        if (jsonString == null || jsonString.isBlank() || !jsonString.contains("en_US")) {
            return false
        }
        
        return try {
            JSONObject(jsonString)
            true
        } catch (e: JSONException) {
            try {
                JSONArray(jsonString)
                true
            } catch (e2: JSONException) {
                false
            }
        }
    }
}
