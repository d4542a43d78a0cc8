/*
 * Course integrations as Gson reads them and as they travel in a Parcel. The WhatsApp integration
 * opens a chat through a wa.me link.
 */
package `in`.nortafen.android.models.integrations

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Integration(
    @SerializedName("whatsapp_chat_integration") val whatsappChatIntegration: WhatsappChatIntegration?
) : Parcelable {

    /**
     * Only the WhatsApp integration's two strings are written, phone first; a null integration
     * writes two nulls.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(whatsappChatIntegration?.phoneNumber)
        parcel.writeString(whatsappChatIntegration?.message)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Integration> {
        override fun createFromParcel(parcel: Parcel): Integration {
            val phoneNumber = parcel.readString()
            val message = parcel.readString()
            // A null phone number means there was no WhatsApp integration, so the field comes back
            // null, while a message may still be null by itself.
            return Integration(phoneNumber?.let { WhatsappChatIntegration(it, message) })
        }

        override fun newArray(size: Int) = arrayOfNulls<Integration>(size)
    }

    class WhatsappChatIntegration(
        @SerializedName("phone_number") val phoneNumber: String,
        @SerializedName("message") val message: String?
    ) {
        /** Opens a WhatsApp chat with the course's number, the message typed in. */
        fun chatButtonClicked(context: Context) {
            val uri = Uri.parse("https://wa.me/$phoneNumber?text=" + Uri.encode(message ?: ""))
            // If no app handles this view intent, startActivity throws ActivityNotFoundException.
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
