package `in`.nortafen.android.models

import com.google.gson.annotations.SerializedName

/** The user that a mobile OTP verification returns; its token signs the app's later requests. */
class User {
    @SerializedName("id")
    var id = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("mobile")
    var mobile: String? = null

    @SerializedName("token")
    var token: String? = null
}
