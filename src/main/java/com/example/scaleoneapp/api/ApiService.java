/*
 * Declares the Retrofit contract the app uses to reach its backend. Each method maps to one
 * relative path, resolved against the base URL of the Retrofit instance that creates it, and
 * returns a Call that sends nothing until the caller executes or enqueues it. Login is the only
 * call without an Authorization header. Every other call sends the caller's token string as that
 * header's value, unchanged. Request models are serialized and replies are parsed into the model
 * classes by the converter configured on that instance. Some paths serve both a GET and a POST, or
 * two GETs told apart only by their query parameters.
 */
package com.example.scaleoneapp.api;

import com.example.scaleoneapp.model.BasicResponse;
import com.example.scaleoneapp.model.CampaignDetailResponse;
import com.example.scaleoneapp.model.CampaignsResponse;
import com.example.scaleoneapp.model.ContactsResponse;
import com.example.scaleoneapp.model.ConversationsResponse;
import com.example.scaleoneapp.model.CreateCampaignRequest;
import com.example.scaleoneapp.model.CreateTemplateRequest;
import com.example.scaleoneapp.model.DashboardResponse;
import com.example.scaleoneapp.model.GroupActionRequest;
import com.example.scaleoneapp.model.GroupsResponse;
import com.example.scaleoneapp.model.LoginRequest;
import com.example.scaleoneapp.model.LoginResponse;
import com.example.scaleoneapp.model.MessagesResponse;
import com.example.scaleoneapp.model.NotificationsResponse;
import com.example.scaleoneapp.model.PlansResponse;
import com.example.scaleoneapp.model.SendMessageRequest;
import com.example.scaleoneapp.model.SendTextRequest;
import com.example.scaleoneapp.model.SyncTemplatesResponse;
import com.example.scaleoneapp.model.TemplatesResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * A Call can be run only once, so retrying the same request needs clone(). For the String and
 * Integer query parameters marked pass null, Retrofit leaves a null value out of the URL. The int
 * page and limit parameters are always sent, so passing 0 still adds page=0 or limit=0 to the
 * query.
 */
public interface ApiService {

    // ══════════════════════════════════════════════════════════
    //  AUTH
    // ══════════════════════════════════════════════════════════

    @POST("login.php")
    Call<LoginResponse> login(@Body LoginRequest body);

    /**
     * The body is a free-form map, so the key names the server expects are chosen entirely by the
     * caller and are not checked here. The reply carries only the BasicResponse fields.
     */
    @POST("change-passwordn.php")
    Call<BasicResponse> changePassword(
            @Header("Authorization") String token,
            @Body Map<String, Object> body
    );

    // ══════════════════════════════════════════════════════════
    //  DASHBOARD
    // ══════════════════════════════════════════════════════════

    @GET("dashboard.php")
    Call<DashboardResponse> getDashboard(
            @Header("Authorization") String token
    );

    // ══════════════════════════════════════════════════════════
    //  NOTIFICATIONS
    // ══════════════════════════════════════════════════════════

    @GET("notifications.php")
    Call<NotificationsResponse> getNotifications(
            @Header("Authorization") String token
    );

    /**
     * Shares notifications.php with getNotifications; only the HTTP method chooses between
     * fetching the list and this update. The body map's keys are set by the caller.
     */
    @POST("notifications.php")
    Call<BasicResponse> markNotificationRead(
            @Header("Authorization") String token,
            @Body Map<String, Object> body
    );

    // ══════════════════════════════════════════════════════════
    //  INBOX — Conversations list
    // ══════════════════════════════════════════════════════════

    @GET("conversations.php")
    Call<ConversationsResponse> getConversations(
            @Header("Authorization") String token,
            @Query("q") String query,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("unread") Integer unread,       // pass null if not needed
            @Query("date") String date,            // pass null if not needed
            @Query("source") String source         // pass null if not needed
    );

    // ══════════════════════════════════════════════════════════
    //  INBOX — Single chat thread
    // ══════════════════════════════════════════════════════════

    @GET("messages.php")
    Call<MessagesResponse> getThread(
            @Header("Authorization") String token,
            @Query("phone") String phone,           // who you’re chatting with
            @Query("direction") String direction,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("date") String date,             // pass null if not needed
            @Query("source") String source          // pass null if not needed
    );

    // ── All messages with pagination ──────────────────────────
    @GET("messages.php")
    Call<MessagesResponse> getMessages(
            @Header("Authorization") String token,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("direction") String direction
    );

    // ══════════════════════════════════════════════════════════
    //  SEND — Text message
    // ══════════════════════════════════════════════════════════

    @POST("send-text.php")
    Call<BasicResponse> sendText(
            @Header("Authorization") String token,
            @Body SendTextRequest body
    );

    // ══════════════════════════════════════════════════════════
    //  SEND — Media
    // ══════════════════════════════════════════════════════════

    @Multipart
    @POST("send-media.php")
    Call<BasicResponse> sendMedia(
            @Header("Authorization") String token,
            @Part MultipartBody.Part file,
            @Part("phone") RequestBody phone,
            @Part("message") RequestBody message
    );

    // ══════════════════════════════════════════════════════════
    //  SEND — Message via template
    // ══════════════════════════════════════════════════════════

    @POST("send-message.php")
    Call<BasicResponse> sendMessage(
            @Header("Authorization") String token,
            @Body SendMessageRequest body
    );

    // ══════════════════════════════════════════════════════════
    //  CONTACTS
    // ══════════════════════════════════════════════════════════

    @GET("contacts.php")
    Call<ContactsResponse> getContacts(
            @Header("Authorization") String token,
            @Query("q") String q,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("group_id") Integer groupId   // pass null if not needed
    );

    /**
     * Same path as getContacts: GET with query parameters lists contacts, while POST with this
     * free-form map body creates one.
     */
    @POST("contacts.php")
    Call<BasicResponse> createContact(
            @Header("Authorization") String token,
            @Body Map<String, Object> body
    );

    // ══════════════════════════════════════════════════════════
    //  GROUPS
    // ══════════════════════════════════════════════════════════

    @GET("groupsn.php")
    Call<GroupsResponse> getGroups(
            @Header("Authorization") String token
    );

    /**
     * One endpoint for several group operations, chosen by the action field of the body. Building
     * the body through GroupActionRequest.create or addContacts sets the action together with the
     * fields that action needs.
     */
    @POST("groupsn.php")
    Call<BasicResponse> groupAction(
            @Header("Authorization") String token,
            @Body GroupActionRequest body
    );

    // ══════════════════════════════════════════════════════════
    //  TEMPLATES
    // ══════════════════════════════════════════════════════════

    @GET("templates.php")
    Call<TemplatesResponse> getTemplates(
            @Header("Authorization") String token,
            @Query("status") String status   // pass null if not needed
    );

    /**
     * The reply is a BasicResponse, so no Template object comes back from this call.
     */
    @POST("create-templaten.php")
    Call<BasicResponse> createTemplate(
            @Header("Authorization") String token,
            @Body CreateTemplateRequest body
    );

    /**
     * Takes no body or query parameters; the outcome is reported as counts in
     * SyncTemplatesResponse.
     */
    @POST("sync-templatesn.php")
    Call<SyncTemplatesResponse> syncTemplates(
            @Header("Authorization") String token
    );

    // ══════════════════════════════════════════════════════════
    //  CAMPAIGNS
    // ══════════════════════════════════════════════════════════

    @GET("campaigns.php")
    Call<CampaignsResponse> getCampaigns(
            @Header("Authorization") String token,
            @Query("status") String status,    // pass null if not needed
            @Query("q") String q,              // pass null if not needed
            @Query("page") int page,
            @Query("limit") int limit
    );

    /**
     * Same path as getCampaigns; only the id query parameter differs, and the reply is parsed as a
     * single-campaign CampaignDetailResponse instead of a paged list. Because id is an int, it is
     * always sent.
     */
    @GET("campaigns.php")
    Call<CampaignDetailResponse> getCampaignDetail(
            @Header("Authorization") String token,
            @Query("id") int id
    );

    /**
     * BasicResponse declares campaign_id, recipients, estimated_cost and balance next to success.
     * Any of these the server leaves out stays 0 after parsing.
     */
    @POST("create-campaign.php")
    Call<BasicResponse> createCampaign(
            @Header("Authorization") String token,
            @Body CreateCampaignRequest body
    );

    // ══════════════════════════════════════════════════════════
    //  PLANS
    // ══════════════════════════════════════════════════════════

    @GET("plans.php")
    Call<PlansResponse> getPlans(
            @Header("Authorization") String token
    );

}
