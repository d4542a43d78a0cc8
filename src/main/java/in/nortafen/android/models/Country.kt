/*
 * Country data read by Gson and passed between screens as a Parcelable.
 */
package `in`.nortafen.android.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Country(
    @SerializedName("name") val name: String?,
    @SerializedName("calling_code") val callingCode: String?
) : Parcelable {

    /**
     * Writes name, then callingCode; createFromParcel reads them back in that same order, so the
     * two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(callingCode)
    }

    override fun describeContents() = 0

    /**
     * For example, name Kenya with code +254 gives "Kenya (+254)"; a null part prints as "null".
     */
    override fun toString() = "$name ($callingCode)"

    companion object CREATOR : Parcelable.Creator<Country> {
        override fun createFromParcel(parcel: Parcel) = Country(parcel.readString(), parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<Country>(size)
    }
}
