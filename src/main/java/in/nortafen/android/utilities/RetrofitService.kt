/*
 * Declares the endpoints as Retrofit calls; each method returns an unstarted Call that the caller
 * must enqueue, and paths are relative to the base URL set in RetrofitHelper. Form-encoded posts
 * send their fields as a body such as mobile=9876543210&otp=123456.
 */
package `in`.nortafen.android.utilities

import com.google.gson.JsonObject
import `in`.nortafen.android.models.Comment
import `in`.nortafen.android.models.Course
import `in`.nortafen.android.models.User
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The server's API as the app calls it; requests carry the signed-in user's token. */
interface RetrofitService {
    @GET("api/courses")
    fun getCourses(): Call<List<Course>>

    @FormUrlEncoded
    @POST("api/password/update")
    fun updatePassword(
        @Field("current_password") currentPassword: String,
        @Field("new_password") newPassword: String
    ): Call<JsonObject>?

    @FormUrlEncoded
    @POST("api/password/forgot/otp")
    fun generateForgetPasswordOTP(@Field("mobile") mobile: String?): Call<JsonObject?>

    /**
     * A null fcmToken leaves the fcm_token field out of the body.
     */
    @FormUrlEncoded
    @POST("api/password/forgot/verify")
    fun verifyForgetPasswordMobileOTP(
        @Field("mobile") mobile: String,
        @Field("otp") otp: String,
        @Field("fcm_token") fcmToken: String?
    ): Call<User?>

    @FormUrlEncoded
    @POST("api/password/reset")
    fun resetPassword(@Field("password") password: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/password/forgot/email")
    fun requestPasswordResetByEmail(@Field("email") email: String): Call<JsonObject>

    /**
     * The user id goes into the path, the item and source into the form body.
     */
    @FormUrlEncoded
    @POST("api/users/{userId}/current_item")
    fun updateCurrentLPItemIdAsync(
        @Path("userId") userId: Int,
        @Field("item_id") itemId: Int,
        @Field("source") source: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/activity_logs")
    fun logActivity(
        @Field("object_id") objectId: Int,
        @Field("parent_id") parentId: Int,
        @Field("action") action: String,
        @Field("object_type") objectType: String
    ): Call<JsonObject>

    /**
     * Comments for one gallery image: the item is in the path and the image is picked by the
     * image_id query parameter.
     */
    @GET("api/items/{itemId}/comments")
    fun getComments(@Path("itemId") itemId: Int, @Query("image_id") imageId: Int): Call<List<Comment>>

    /**
     * Same path as getComments but posted; the reply is parsed as the single new Comment.
     */
    @FormUrlEncoded
    @POST("api/items/{itemId}/comments")
    fun postComment(
        @Path("itemId") itemId: Int,
        @Field("image_id") imageId: Int,
        @Field("text") text: String
    ): Call<Comment>

    @GET("api/comments/{commentId}/replies")
    fun getReplies(@Path("commentId") commentId: Int): Call<Comment>
}
