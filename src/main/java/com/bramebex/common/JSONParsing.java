/*
 * Turns server JSON into the app's feed models. parseActivityLog and parseEventActivityLog each
 * build one ActivityLog with its LogMedia list. Their list versions loop over an array, add a
 * random avatar circle colour and a chat label from the enclosing response, and append or prepend
 * the result. parseFeedbackData builds a FeedbackData with at most one media item. Keys read with
 * getInt or getJSONArray are required, and a missing one throws JSONException to the caller. The
 * others use opt defaults.
 */
package com.bramebex.common;

import android.graphics.Color;

import com.bramebex.constants.SourceType;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.FeedbackData;
import com.bramebex.models.LogMedia;
import com.bramebex.utils.PaperUtils;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParsing {

    /**
     * Throws JSONException when "id" or "media" is missing or of the wrong type; every other key
     * falls back to a default.
     */
    public static ActivityLog parseActivityLog(JSONObject jsonObject) throws JSONException {
        JSONArray activityLogMedias;
        ActivityLog activityLog;
        activityLog = new ActivityLog();
        activityLog.setId(jsonObject.getInt("id"));
        activityLog.setAgo_time(jsonObject.optString("ago_time"));
        activityLog.setCreated_date(jsonObject.optString("created_date"));
        activityLog.setCreated_by(jsonObject.optString("created_by"));
        activityLog.avatar = jsonObject.optString("avatar", "");
        activityLog.title = jsonObject.optString("title", "");
        // Missing keys give "" from optString, so the description is trimmed only when it has text
        // and is otherwise left empty.
        activityLog.setDescription((jsonObject.optString("description").length() > 0) ? jsonObject.optString("description").trim() : "");
        activityLog.setActivity_type(jsonObject.optInt("type_id"));
        activityLog.setActivityTypeName(jsonObject.optString("ActivityType"));
        activityLog.setRead_status(jsonObject.optInt("read_status"));
        activityLog.setClass_name(jsonObject.optString("class_name"));
        activityLog.setClass_section_id(jsonObject.optInt("class_section_id"));
        activityLog.setSection_name(jsonObject.optString("section_name"));
        activityLog.youtube_url = jsonObject.optString("youtube_url", "");
        activityLog.meeting_id = jsonObject.optString("meeting_id", "");
        activityLog.meeting_password = jsonObject.optString("meeting_password", "");
        activityLog.video_status = jsonObject.optInt("video_status", 0);
        activityLog.is_delete = jsonObject.optInt("is_delete", 0);
        activityLog.is_chat = jsonObject.optInt("is_chat", 0);
        activityLog.is_edit = jsonObject.optInt("is_edit", 0);
        activityLog.is_upload_document = jsonObject.optInt("is_upload_document", 0);
        activityLog.session_id = jsonObject.optInt("session_id", 0);
        activityLog.sender_id = jsonObject.optInt("sender_id", 0);
        activityLog.chat_count = jsonObject.optInt("chat_count", 0);
        // Edit fields are kept as the array's serialized JSON text; if the key is absent the value
        // is "", and a non-array value throws.
        activityLog.editFields = jsonObject.has("edit_fields") ? jsonObject.getJSONArray("edit_fields").toString() : "";
        // Absent event dates fall back to created_date, which is why created_date has to be set
        // earlier in this method.
        activityLog.event_date = jsonObject.optString("event_date", activityLog.created_date);
        activityLog.event_start_date = jsonObject.optString("start_date", activityLog.created_date);
        activityLog.event_end_date = jsonObject.optString("end_date", activityLog.created_date);
        activityLogMedias = jsonObject.getJSONArray("media");

        for (int m = 0; m < activityLogMedias.length(); m++) {
            JSONObject activityLogChatMediaJson = activityLogMedias.getJSONObject(m);
            LogMedia logMedia = new LogMedia();
            logMedia.setId(activityLogChatMediaJson.getInt("id"));
            // Media count as downloadable (1) unless the server says otherwise.
            logMedia.is_download = activityLogChatMediaJson.optInt("is_download", 1);
            logMedia.setThumb(activityLogChatMediaJson.optString("thumb_name"));
            logMedia.setPath(activityLogChatMediaJson.optString("file_name"));
            // an edited post sends its kept files back by their stored URL and extension
            logMedia.setS3_bucket_url(activityLogChatMediaJson.optString("file_name"));
            logMedia.setExtension(activityLogChatMediaJson.optString("ext", ""));
            logMedia.path2 = activityLogChatMediaJson.optString("file_name_2", "");
            logMedia.setName(activityLogChatMediaJson.optString("media_name", ""));
            logMedia.setSourceType(SourceType.SERVER);
            logMedia.setMimeType(activityLogChatMediaJson.optString("media_type"));
            // isNull is true for both an absent key and a JSON null, and either case gives media
            // type 1.
            logMedia.setMediaType(activityLogChatMediaJson.isNull("m_type") ? 1 : activityLogChatMediaJson.getInt("m_type"));
            activityLog.getLogMedias().add(logMedia);
        }
        return activityLog;
    }

    /**
     * With isUpdate, each item is inserted at index 0, so the batch ends up reversed at the top.
     * Array [A, B] added to list [X] gives [B, A, X]; without isUpdate it gives [X, A, B].
     */
    public static void parseActivityLogs(ArrayList<ActivityLog> logArrayList, JSONArray jsonArray, JSONObject jMainObject, boolean isUpdate) throws JSONException {
        Random random = new Random();
        for (int i = 0; i < jsonArray.length(); i++) {
            ActivityLog activityLog = JSONParsing.parseActivityLog(jsonArray.getJSONObject(i));
            // Each log gets an opaque random colour with red 15–254, green 25–254 and blue 10–235,
            // so no channel is near black.
            activityLog.circle_bg_color = Color.argb(255, random.nextInt(240) + 15, random.nextInt(230) + 25, random.nextInt(226) + 10);
            activityLog.chat_label = jMainObject.optString("chat_label", "Chat");
            // Replaces the parsed read status with the value PaperUtils returns for this log.
            activityLog.read_status = PaperUtils.getReadStatus(activityLog);
            if (isUpdate) {
                logArrayList.add(0, activityLog);
            } else {
                logArrayList.add(activityLog);
            }
        }

    }

    /**
     * Event variant: the activity type is fixed at 6, "activity_for" fills notice_for and dates
     * have no fallback. Every media item gets status 1. Avatar, class and name fields are not
     * read.
     */
    public static ActivityLog parseEventActivityLog(JSONObject jsonObject) throws JSONException {

        JSONArray activityLogMedias;
        ActivityLog activityLog;
        activityLog = new ActivityLog();
        activityLog.id = jsonObject.getInt("id");
        activityLog.event_date = jsonObject.optString("event_date");
        activityLog.event_start_date = jsonObject.optString("start_date");
        activityLog.event_end_date = jsonObject.optString("end_date");
        activityLog.setCreated_date(jsonObject.optString("created_date"));
        activityLog.title = jsonObject.optString("title", "");
        activityLog.setDescription((jsonObject.optString("description").length() > 0) ? jsonObject.optString("description").trim() : "");
        activityLog.setActivity_type(6);
        activityLog.is_delete = jsonObject.optInt("is_delete", 0);
        activityLog.is_chat = jsonObject.optInt("is_chat", 0);
        activityLog.is_edit = jsonObject.optInt("is_edit", 0);
        activityLog.setClass_section_id(jsonObject.optInt("class_section_id"));
        activityLog.is_upload_document = jsonObject.optInt("is_upload_document", 0);
        activityLog.session_id = jsonObject.optInt("session_id", 0);
        activityLog.notice_for = jsonObject.optInt("activity_for", 0);
        activityLog.sender_id = jsonObject.optInt("sender_id", 0);
        activityLog.chat_count = jsonObject.optInt("chat_count", 0);
        activityLog.editFields = jsonObject.has("edit_fields") ? jsonObject.getJSONArray("edit_fields").toString() : "";
        activityLogMedias = jsonObject.getJSONArray("media");

        for (int m = 0; m < activityLogMedias.length(); m++) {
            JSONObject activityLogChatMediaJson = activityLogMedias.getJSONObject(m);
            LogMedia logMedia = new LogMedia();
            logMedia.setId(activityLogChatMediaJson.getInt("id"));
            logMedia.is_download = activityLogChatMediaJson.optInt("is_download", 1);
            logMedia.setThumb(activityLogChatMediaJson.optString("thumb_name"));
            logMedia.setPath(activityLogChatMediaJson.optString("file_name"));
            logMedia.setS3_bucket_url(activityLogChatMediaJson.optString("file_name"));
            logMedia.path2 = activityLogChatMediaJson.optString("file_name_2", "");
            logMedia.setName(activityLogChatMediaJson.optString("media_name", ""));
            logMedia.setSourceType(SourceType.SERVER);
            logMedia.setExtension(activityLogChatMediaJson.optString("ext", ""));
            logMedia.status = 1;
            logMedia.setMimeType(activityLogChatMediaJson.optString("media_type"));
            logMedia.setMediaType(activityLogChatMediaJson.isNull("m_type") ? 1 : activityLogChatMediaJson.getInt("m_type"));
            activityLog.getLogMedias().add(logMedia);
        }
        return activityLog;
    }

    public static void parseEventActivityLogs(ArrayList<ActivityLog> logArrayList, JSONArray jsonArray, JSONObject jMainObject) throws JSONException {
        Random random = new Random();
        for (int i = 0; i < jsonArray.length(); i++) {
            ActivityLog activityLog = JSONParsing.parseEventActivityLog(jsonArray.getJSONObject(i));
            // The red range here is 75–254, narrower than in parseActivityLogs, and the other
            // channels match.
            activityLog.circle_bg_color = Color.argb(255, random.nextInt(180) + 75, random.nextInt(230) + 25, random.nextInt(226) + 10);
            activityLog.chat_label = jMainObject.optString("chat_label", "Chat");
            // Events are always marked read, and stored read state is not consulted.
            activityLog.read_status = 1;
            logArrayList.add(activityLog);
        }
    }

    /**
     * Requires "user_id", "feedback_id", "role_id" and "media". Only the first media entry is
     * used, with its path from "file_path". logMedia is left unassigned when the array is empty.
     */
    public static FeedbackData parseFeedbackData(JSONObject activityLogChatJson) throws JSONException {

        JSONArray chatMediaJsonArray;
        FeedbackData feedbackChat = new FeedbackData();
        feedbackChat.user_id = activityLogChatJson.getInt("user_id");
        feedbackChat.msg = activityLogChatJson.optString("msg");
        feedbackChat.feedback_id = activityLogChatJson.getInt("feedback_id");
        feedbackChat.avatar = activityLogChatJson.optString("avatar", "");
        feedbackChat.role = activityLogChatJson.optString("role");
        feedbackChat.role_id = activityLogChatJson.getInt("role_id");
        feedbackChat.sent_to = activityLogChatJson.optString("send_to", "");
        feedbackChat.paperName = activityLogChatJson.optString("paper_name", "");
        feedbackChat.student_name = activityLogChatJson.optString("student_name", "");
        feedbackChat.createdBy = activityLogChatJson.optString("created_by", "");
        feedbackChat.feedback_created_date = activityLogChatJson.optString("feedback_created_date");
        // created_date comes from "f_created_date", separate from feedback_created_date.
        feedbackChat.created_date = activityLogChatJson.optString("f_created_date");
        chatMediaJsonArray = activityLogChatJson.getJSONArray("media");

        if (chatMediaJsonArray.length() > 0) {
            JSONObject activityLogChatMediaJson = chatMediaJsonArray.getJSONObject(0);
            LogMedia logMedia = new LogMedia();
            feedbackChat.logMedia = logMedia;
            logMedia.setPath(activityLogChatMediaJson.optString("file_path"));
            logMedia.setName(activityLogChatMediaJson.optString("media_name", ""));
            logMedia.setSourceType(SourceType.SERVER);
            logMedia.setMimeType(activityLogChatMediaJson.optString("media_type"));
            logMedia.setMediaType(activityLogChatMediaJson.isNull("m_type") ? 1 : activityLogChatMediaJson.getInt("m_type"));
        }

        return feedbackChat;
    }

}
