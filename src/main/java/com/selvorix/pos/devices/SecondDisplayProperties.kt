/*
 * Persists the settings of a secondary customer display (background mode, images, logo, web page,
 * VFD options and main text) in a private SharedPreferences file, and rebuilds them as a
 * DisplaySetup or a JSON object. Every member lives in the companion object, and each accessor
 * reopens the preferences from psCommon.context, so that context must be set before any call or
 * the `!!` throws. Each setter writes one key and commits synchronously. The batch methods chain
 * these accessors: savePropertiesBatch fans a DisplaySetup, or its JSON form via Gson, out to the
 * setters, while getPropertiesBatch and getFullPropertiesBatch gather the getters back. Enum
 * values are stored as short codes and mapped back when read.
 */
package com.selvorix.pos.devices

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.selvorix.base.common.psCommon
import com.google.gson.Gson
import org.json.JSONObject

class SecondDisplayProperties
{
    companion object
    {
        private const val PREFS_FILE: String = "com.selvorix.seconddisplay.prefs"
        // Shared handle that every accessor overwrites just before using it, so it only ever holds
        // the handle from the latest call.
        private var preferences: SharedPreferences? = null

        // Background keys
        private const val BACKGROUND_KIND_KEY: String = "BDK"
        private const val BACKGROUND_LOGO_KEY: String = "BLO"
        private const val BACKGROUND_WEB_SITE_KEY: String = "BWS"
        private const val IMAGE_TIME_LAPSE_KEY: String = "ITL"
        private const val IMAGES_COUNT_KEY: String = "ICO"
        // Images have no fixed keys; each one is stored under this prefix followed by its 1-based
        // index, as built by imageKey.
        private const val IMAGE_KEY_PREFIX: String = "IMG"
        private const val BACKGROUND_LOGO_COLOR_KEY: String = "BLC"
        // VFD keys
        private const val VFD_KIND_KEY: String = "VFK"
        private const val VFD_KIND_COLS_KEY: String = "VCO"
        private const val VFD_KIND_ALIGN_KEY: String = "VAL"
        private const val VFD_KIND_SIZE_KEY: String = "VSZ"

        // Text keys
        private const val MAIN_TEXT_KEY: String = "MTX"

        // Builds the per-image key, e.g. index 3 gives "IMG3".
        private fun imageKey(index: Int): String {
            return IMAGE_KEY_PREFIX + index
        }
        // Background functions
        fun getBackgroundImageList() : ArrayList<String> {
            // Reads the stored count and fetches each image as its raw Base64 string, so no
            // decoding happens here.
            val count = SecondDisplayProperties.getBackgroundImagesCount()
            val dataList = ArrayList<String>()
            // Indices run from 1 to count, matching savePropertiesBatch, and image i lands at list
            // position i-1; a count of 0 or less gives an empty range and an empty list, and a
            // missing image adds "".
            for (i in 1..count) {
                dataList.add(i-1,SecondDisplayProperties.getBackgroundImageBase64(i))
            }
            return dataList
        }
        // Missing or unknown codes give NONE; this code table must stay in step with
        // getBackgroundKindFromKey and setBackgroundDisplayKind.
        fun getBackgroundDisplayKind(): BackgroundKind {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return when (preferences!!.getString(BACKGROUND_KIND_KEY, "N")) {
                "W" -> BackgroundKind.WEBPAGE
                "I" -> BackgroundKind.SINGLE_IMAGE
                "C" -> BackgroundKind.CAROUSEL_IMAGES
                else -> BackgroundKind.NONE
            }
        }
        // Returns the decoded bytes of the image at index, or an empty array if the key is missing
        // or empty; a malformed stored string makes Base64.decode throw IllegalArgumentException.
        fun getBackgroundImage(index: Int): ByteArray {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val base64String = preferences!!.getString(imageKey(index), null)
            if (base64String.isNullOrEmpty()) {
                return ByteArray(0) // Devuelve un ByteArray vacío si no hay datos
            }
            return Base64.decode(base64String, Base64.DEFAULT) // Decodifica el Base64 a ByteArray
        }

        // Same lookup as getBackgroundImage but without decoding; missing and empty values both
        // come back as "".
        fun getBackgroundImageBase64(index: Int): String {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val base64String = preferences!!.getString(imageKey(index), null)
            if (base64String.isNullOrEmpty()) {
                return ""
            }
            return base64String // Retorna la cadena en Base64 directamente
        }
        // Number of images written by the last savePropertiesBatch; it bounds the loop in
        // getBackgroundImageList.
        fun getBackgroundImagesCount(): Int {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getInt(IMAGES_COUNT_KEY, 60)
        }
        // Returns the stored time lapse, or 60 when it was never set.
        fun getBackgroundImagesTimeLapse(): Int {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getInt(IMAGE_TIME_LAPSE_KEY, 60)
        }
        // Turns the enum into a one-letter code for a DisplaySetup; any kind besides the three
        // listed, including NONE, becomes "N".
        public fun getBackgroundKeyFromKind(value : BackgroundKind) : String {
            return when (value) {
                BackgroundKind.WEBPAGE -> "W"
                BackgroundKind.SINGLE_IMAGE -> "I"
                BackgroundKind.CAROUSEL_IMAGES -> "C"
                else -> "N"
            }
        }
        // Inverse of getBackgroundKeyFromKind; matching is case-sensitive, so "w" gives NONE.
        public fun getBackgroundKindFromKey(value : String) : BackgroundKind {
            return when (value) {
                "W" -> BackgroundKind.WEBPAGE
                "I" -> BackgroundKind.SINGLE_IMAGE
                "C" -> BackgroundKind.CAROUSEL_IMAGES
                else -> BackgroundKind.NONE
            }
        }
        // Decodes the stored logo the same way getBackgroundImage decodes images, returning an
        // empty array when there is no logo.
        fun getBackgroundLogo(): ByteArray {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val base64String = preferences!!.getString(BACKGROUND_LOGO_KEY, null)
            if (base64String.isNullOrEmpty()) {
                return ByteArray(0) // Devuelve un ByteArray vacío si no hay datos
            }
            return Base64.decode(base64String, Base64.DEFAULT) // Decodifica el Base64 a ByteArray
        }
        // Undecoded logo string, or "" if none; getFullPropertiesBatch uses this so the logo
        // travels as text.
        fun getBackgroundLogoBase64(): String {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            val base64String = preferences!!.getString(BACKGROUND_LOGO_KEY, null)
            if (base64String.isNullOrEmpty()) {
                return ""
            }
            return base64String // Retorna la cadena en Base64 directamente
        }
        // Empty string when no color was saved; the value is returned exactly as it was stored.
        fun getBackgroundLogoColor(): String {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getString(BACKGROUND_LOGO_COLOR_KEY, "")!!
        }
        // Falls back to a fixed default URL only when the key is absent.
        fun getBackgroundWebSite(): String {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getString(BACKGROUND_WEB_SITE_KEY, "https://blank.org/")!!
        }
        // Writes each field through its own setter, so the changes are separate commits rather
        // than one transaction, and an exception part way through leaves the earlier keys already
        // written. The background code is normalised through getBackgroundKindFromKey, so an
        // unknown code is saved as "N".
        fun savePropertiesBatch(displayProperties:DisplaySetup) {
            setBackgroundDisplayKind(getBackgroundKindFromKey(displayProperties.backgroundKind))
            setBackgroundWebSite(displayProperties.backgroundWebUrl)
            setBackgroundImagesTimeLapse(displayProperties.backgroundTimeLapse)
            // The count is written before the images; images at indices above a smaller new count
            // stay in the file but are no longer read, since getBackgroundImageList stops at the
            // count.
            setBackgroundImagesCount(displayProperties.backgroundImages.size)
            setBackgroundLogo(displayProperties.backgroundLogo)

            // Each string is stored under the key for its indexOf position plus one, which gives
            // IMG1, IMG2 and so on for a list of distinct strings.
            for(imageStr in displayProperties.backgroundImages) {
                setBackgroundImage(displayProperties.backgroundImages.indexOf(imageStr)+1,imageStr)
            }
            // The VFD kind goes through the String overload, so the code is stored as received
            // rather than normalised.
            setVfdKind(displayProperties.vfdKind)
            setVfdKindCols(displayProperties.vfdKindCols)
            setVfdKindAlign(displayProperties.vfdKindAlign)
            setVfdKindSize(displayProperties.vfdKindSize)
            setMainText(displayProperties.textMain)
            setBackgroundLogoColor(displayProperties.backgroundLogoColor)
        }
        // Light snapshot that leaves backgroundImages and backgroundLogo as DisplaySetup() creates
        // them, which keeps it small; the image count is not included either.
        fun getPropertiesBatch() : DisplaySetup {
            val batch : DisplaySetup = DisplaySetup()

            batch.backgroundKind =  getBackgroundKeyFromKind(getBackgroundDisplayKind())
            batch.backgroundWebUrl = getBackgroundWebSite()
            batch.backgroundTimeLapse = getBackgroundImagesTimeLapse()
            batch.vfdKind = getVFDKeyFromKind(getVfdKind())
            batch.vfdKindCols = getVfdKindCols()
            batch.vfdKindAlign = getVfdKindAlign()
            batch.vfdKindSize = getVfdKindSize()
            batch.textMain = getMainText()
            batch.backgroundLogoColor = getBackgroundLogoColor()

            return batch
        }
        // Serialises the light snapshot with Gson and reparses it as an org.json JSONObject, so
        // the JSON field names follow DisplaySetup's Gson mapping.
        fun getJSONPropertiesBatch() : JSONObject {
            val batch = getPropertiesBatch()
            val gson = Gson()
            val jsonString = gson.toJson(batch)
            return JSONObject(jsonString)
        }
        // Same as getPropertiesBatch plus the image list and the logo, both as Base64 text, which
        // is the form savePropertiesBatch accepts back.
        fun getFullPropertiesBatch() : DisplaySetup {
            val batch : DisplaySetup = DisplaySetup()

            batch.backgroundKind =  getBackgroundKeyFromKind(getBackgroundDisplayKind())
            batch.backgroundWebUrl = getBackgroundWebSite()
            batch.backgroundTimeLapse = getBackgroundImagesTimeLapse()
            batch.backgroundImages = getBackgroundImageList()
            batch.vfdKind = getVFDKeyFromKind(getVfdKind())
            batch.vfdKindCols = getVfdKindCols()
            batch.vfdKindAlign = getVfdKindAlign()
            batch.vfdKindSize = getVfdKindSize()
            batch.textMain = getMainText()
            batch.backgroundLogo = getBackgroundLogoBase64()
            batch.backgroundLogoColor = getBackgroundLogoColor()

            return batch
        }
        // Inverse of getJSONPropertiesBatch: the JSON is turned back into a string, parsed by Gson
        // into a DisplaySetup, and then stored through the object overload.
        fun savePropertiesBatch(displayProperties:JSONObject)
        {
            val gson = Gson()

            // Convertir el JSON en un objeto DisplaySetup
            val modifiedBatch: DisplaySetup = gson.fromJson(displayProperties.toString(), DisplaySetup::class.java)
            savePropertiesBatch(modifiedBatch)
        }

        // Maps the enum to the same one-letter codes as getBackgroundKeyFromKind and stores it;
        // commit blocks until the write finishes, and its result is ignored.
        fun setBackgroundDisplayKind(kind: BackgroundKind) {
            val kindValue = when (kind) {
                BackgroundKind.WEBPAGE -> "W"
                BackgroundKind.SINGLE_IMAGE -> "I"
                BackgroundKind.CAROUSEL_IMAGES -> "C"
                else -> "N"
            }
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(BACKGROUND_KIND_KEY, kindValue)
                commit()
            }
        }
        // Encodes with Base64.DEFAULT, which wraps lines, and stores the result under
        // imageKey(index); the count is not updated, so an image at an index above the stored
        // count is not listed.
        fun setBackgroundImage(index: Int, value: ByteArray) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(imageKey(index), Base64.encodeToString(value,Base64.DEFAULT))
                commit()
            }
        }
        // Stores an already encoded string unchanged; savePropertiesBatch uses this overload.
        fun setBackgroundImage(index: Int, value: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(imageKey(index), value)
                commit()
            }
        }
        // Only sets the bound that getBackgroundImageList reads; it neither writes nor removes
        // image keys.
        fun setBackgroundImagesCount(count: Int) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putInt(IMAGES_COUNT_KEY, count)
                commit()
            }
        }
        // Stores the value that getBackgroundImagesTimeLapse returns.
        fun setBackgroundImagesTimeLapse(timeLapse: Int) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putInt(IMAGE_TIME_LAPSE_KEY, timeLapse)
                commit()
            }
        }
        // Byte form of the logo, encoded the same way as in setBackgroundImage.
        fun setBackgroundLogo(value: ByteArray) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(BACKGROUND_LOGO_KEY, Base64.encodeToString(value,Base64.DEFAULT))
                commit()
            }
        }
        // Text form, stored unchanged, so it must already be Base64 for getBackgroundLogo to
        // decode it.
        fun setBackgroundLogo(value: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(BACKGROUND_LOGO_KEY, value)
                commit()
            }
        }
        fun setBackgroundLogoColor(value: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(BACKGROUND_LOGO_COLOR_KEY, value)
                commit()
            }
        }
        // Stores the URL as given; an empty string is kept as it is, because the default in
        // getBackgroundWebSite applies only when the key is absent.
        fun setBackgroundWebSite(site: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(BACKGROUND_WEB_SITE_KEY, site)
                commit()
            }
        }

        // VFD functions
        public fun getVFDKindFromKey(value : String) : VFDKind {
            // "2" selects TWO_ROWS, and every other code, including unknown ones, falls back to
            // FOUR_ROWNS.
            return when (value) {
                "2" -> VFDKind.TWO_ROWS
                "4" -> VFDKind.FOUR_ROWNS
                else -> VFDKind.FOUR_ROWNS
            }
        }
        // Only TWO_ROWS gives "2", so any other kind is written as "4".
        public fun getVFDKeyFromKind(value : VFDKind) : String {
            return when (value) {
                VFDKind.TWO_ROWS -> "2"
                else -> "4"
            }
        }
        // The default "4" gives FOUR_ROWNS when nothing is stored.
        fun getVfdKind(): VFDKind {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return SecondDisplayProperties.getVFDKindFromKey(preferences!!.getString(VFD_KIND_KEY, "4")!!)
        }
        // Column count kept as text and never parsed here; "30" when unset.
        fun getVfdKindCols(): String {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getString(VFD_KIND_COLS_KEY, "30")!!
        }
        // Alignment code returned as stored; "R" when unset.
        fun getVfdKindAlign(): String {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getString(VFD_KIND_ALIGN_KEY, "R")!!
        }
        // Size code returned as stored; "M" when unset.
        fun getVfdKindSize(): String {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getString(VFD_KIND_SIZE_KEY, "M")!!
        }
        // The enum overload normalises the value to "2" or "4" before storing it.
        fun setVfdKind(value: VFDKind) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(VFD_KIND_KEY, SecondDisplayProperties.getVFDKeyFromKind(value))
                commit()
            }
        }
        // Writes the raw code, so a value like "3" is stored and later read back by getVfdKind as
        // FOUR_ROWNS.
        public fun setVfdKind(value : String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(VFD_KIND_KEY, value)
                commit()
            }
        }
        fun setVfdKindCols(value: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(VFD_KIND_COLS_KEY, value)
                commit()
            }
        }
        fun setVfdKindAlign(value: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(VFD_KIND_ALIGN_KEY, value)
                commit()
            }
        }
        fun setVfdKindSize(value: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(VFD_KIND_SIZE_KEY, value)
                commit()
            }
        }

        // Text functions

        fun getMainText(): String {
            // Empty string when no text was saved.
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            return preferences!!.getString(MAIN_TEXT_KEY, "")!!
        }

        // Stores the text exactly as given, including an empty string.
        fun setMainText(value: String) {
            preferences = psCommon.context!!.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
            preferences!!.edit().apply {
                putString(MAIN_TEXT_KEY, value)
                commit()
            }
        }
    }
}
