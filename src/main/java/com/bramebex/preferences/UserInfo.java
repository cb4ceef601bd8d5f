/*
 * Stores the signed-in user's profile, school, session and app settings in the private "USERINFO"
 * SharedPreferences file through one shared instance. Each value has a getter with a default for a
 * missing key and a setter. Name, username, password, user id, school code and name, designation
 * and both bucket keys pass through EncryptDecryptUtils.encryptForUser on write and decryptForUser
 * on read, so they must be read through their getters. Some setters persist with commit(), which
 * writes synchronously, and others with apply(), which writes in the background. clearUserData and
 * logoutIfForced reset per-user keys, while ensureRandomKeys and the random key getters manage a
 * locally generated key and salt.
 */
package com.bramebex.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bramebex.utils.EncryptDecryptUtils;
import com.bramebex.utils.SessionUtils;
import com.bramebex.utils.StringUtils;

import java.util.Random;
import java.util.UUID;

public class UserInfo {

    /**
     * Created lazily on the first getInstance call. Only the context from that first call is used,
     * and contexts passed later are ignored.
     */
    private static UserInfo instance = null;
    /**
     * Seeded with the fixed value 241, so it yields the same sequence on every run.
     */
    private final Random random = new Random(241L);
    private SharedPreferences preferences;

    private UserInfo(final Context context) {
        preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    public static UserInfo getInstance(final Context context) {
        if (instance == null) {
            instance = new UserInfo(context);
        }
        return instance;
    }

    public String getSchoolCode() {
        // Lowercased after decryption. setSchoolCode also lowercases before encrypting, so stored
        // and returned codes are both lowercase.
        return EncryptDecryptUtils.decryptForUser(preferences.getString("school_code", "")).toLowerCase();
    }

    public String getSchoolList() {
        return preferences.getString("schoolList", "");
    }

    public String getSchoolName() {
        return EncryptDecryptUtils.decryptForUser(preferences.getString("school_name", ""));
    }

    public int getSelectedIndex() {
        return preferences.getInt("selectedIndex", 0);
    }

    public int getSessionId() {
        return preferences.getInt("session_id", 0);
    }

    public String getSessions() {
        return preferences.getString("sessions", "");
    }

    public String getSpecification() {
        return preferences.getString("specification", "");
    }

    public int getStudentRegistration() {
        return preferences.getInt("student_registration", 0);
    }

    public String getStudentList() {
        return preferences.getString("studentlist", "");
    }

    public String getTimeSlots() {
        return preferences.getString("time_slots", "");
    }

    public int getUserId() {
        String userId = preferences.getString("user_id", "");
        // The id is stored as an encrypted string. An empty value gives 0, and otherwise the
        // decrypted text is parsed, throwing NumberFormatException if it is not numeric. For
        // example, setUserId(42) stores encryptForUser("42"), and this returns 42.
        return (TextUtils.isEmpty(userId)) ? 0 : Integer.parseInt(EncryptDecryptUtils.decryptForUser(userId));
    }

    public String getUsername() {
        return EncryptDecryptUtils.decryptForUser(preferences.getString("username", ""));
    }

    public String getVehicleTopic() {
        return preferences.getString("vehicleTopic", "");
    }

    public void setAppActive(boolean active) {
        preferences.edit().putBoolean("isAppActive", active).apply();
    }

    public boolean isAppActive() {
        // Defaults to true, so the app counts as active until setAppActive(false) is stored.
        return preferences.getBoolean("isAppActive", true);
    }

    public boolean isAskRatingDisabled() {
        return preferences.getBoolean("disableAskRating", false);
    }

    public boolean shouldShowForegroundServiceDialog() {
        return preferences.getBoolean("showforegroundservicedialog", true);
    }

    public int getNotificationCount() {
        return preferences.getInt("notification_count", 0);
    }

    public void setNotificationCount(int count) {
        // Uses commit(), so the count is on disk before this returns, unlike the apply() setters.
        preferences.edit().putInt("notification_count", count).commit();
    }

    public void setAttendanceType(int attendanceType) {
        preferences.edit().putInt("attendance_type", attendanceType).apply();
    }

    public void setAvatar(String avatar) {
        preferences.edit().putString("avatar", avatar).apply();
    }

    public void setBucketId(String bucketId) {
        preferences.edit().putString("bucket_id", bucketId).apply();
    }

    public void setBucketKey(String bucketKey) {
        // The bucket key is encrypted, while the bucket id and origin endpoint are stored as
        // given.
        preferences.edit().putString("bucket_key", EncryptDecryptUtils.encryptForUser(bucketKey)).apply();
    }

    public void setBucketOriginEndpoint(String bucketOrigin) {
        preferences.edit().putString("bucket_origin_endpoint", bucketOrigin).apply();
    }

    public void setBucketSecretKey(String bucketScretKey) {
        preferences.edit().putString("bucket_secret_key", EncryptDecryptUtils.encryptForUser(bucketScretKey)).apply();
    }

    public void setDesignation(String designation) {
        preferences.edit().putString("designation", EncryptDecryptUtils.encryptForUser(designation)).commit();
    }

    public String getAboutUsUrl() {
        // The built-in address is returned only while the key is absent. After clearUserData
        // stores "", this returns "".
        return preferences.getString("about_us_url", "http://school-app.example/about-us.html");
    }

    public void setDeviceId(String deviceId) {
        preferences.edit().putString("DeviceID", deviceId).apply();
    }

    public void setAboutUsUrl(String url) {
        preferences.edit().putString("about_us_url", url).apply();
    }

    public void setDeviceToken(String token) {
        preferences.edit().putString("DeviceToken", token).apply();
    }

    public String getAppInactiveMessage() {
        return preferences.getString("appInactiveMessage", "All Feature are disabled for you.");
    }

    public void setMenus(String menus) {
        preferences.edit().putString("menus", menus).commit();
    }

    public long getAskRatingTimestamp() {
        // When no timestamp is stored, the current time is returned, so any elapsed time measured
        // from it starts at zero.
        return preferences.getLong("askRatingTimestamp", System.currentTimeMillis());
    }

    public void setName(String name) {
        preferences.edit().putString("name", EncryptDecryptUtils.encryptForUser(name)).commit();
    }

    public void setAskRatingTimestamp(long timeStamp) {
        preferences.edit().putLong("askRatingTimestamp", timeStamp).apply();
    }

    public void setRoleId(final int roleId) {
        preferences.edit().putInt("role_id", roleId).apply();
    }

    public void logoutIfForced() {
        // An unset flag counts as true, so the first call on a fresh preferences file clears user
        // data once. The flag is committed as false before clearing, and later calls do nothing
        // unless "force_logout" is set to true again.
        if (preferences.getBoolean("force_logout", true)) {
            preferences.edit().putBoolean("force_logout", false).commit();
            clearUserData();
        }
    }

    public void setSchoolCode(String schoolCode) {
        // Throws NullPointerException for a null code, because the code is lowercased before
        // encryption.
        preferences.edit().putString("school_code", EncryptDecryptUtils.encryptForUser(schoolCode.toLowerCase())).apply();
    }

    public void clearUserData() {
        // SessionUtils.clearInstance runs before any preference is reset. Each key is then
        // committed separately, so each write is on disk before the next begins.
        SessionUtils.clearInstance();
        preferences.edit().putString("user_id", "").commit();
        preferences.edit().putInt("role_id", 0).commit();
        preferences.edit().putString("studentlist", "").commit();
        preferences.edit().putString("specification", "").commit();
        preferences.edit().putString("name", "").commit();
        preferences.edit().putString("SchoolLocation", "").commit();
        preferences.edit().putInt("session_id", 0).commit();
        preferences.edit().putString("school_name", "").commit();
        preferences.edit().putString("schoolList", "").commit();
        preferences.edit().putInt("route_id", 0).commit();
        preferences.edit().putInt("selectedIndex", 0).commit();
        // Reset to 1, which matches getAttendanceType's default, while sessions below is reset to
        // "[]" rather than "".
        preferences.edit().putInt("attendance_type", 1).commit();
        preferences.edit().putString("time_slots", "").commit();
        preferences.edit().putString("menus", "").commit();
        preferences.edit().putString("designation", "").commit();
        preferences.edit().putString("vehicleTopic", "").commit();
        // Storing "" instead of removing the key means getAboutUsUrl returns "" afterwards, not
        // its built-in default.
        preferences.edit().putString("about_us_url", "").commit();
        preferences.edit().putString("sessions", "[]").commit();
        preferences.edit().putBoolean("isAppActive", true).commit();
        preferences.edit().putBoolean("disableAskRating", false).commit();
        // The bucket id becomes "" rather than absent, so getBucketId no longer returns its
        // default. Username, password, avatar, bucket key, device id and token, the random key and
        // salt, the notification count and the login and rating timestamps are not reset here.
        setBucketId("");
        setBucketSecretKey("");
        setStudentRegistration(0);
    }

    public void setSchoolList(String schoolList) {
        preferences.edit().putString("schoolList", schoolList).apply();
    }

    public void ensureRandomKeys() {
        // Runs only while "random_key" is missing or empty, so an existing key and salt are kept.
        // The salt is regenerated only together with the key.
        if (TextUtils.isEmpty(preferences.getString("random_key", ""))) {
            // The key is a random UUID string and the salt is StringUtils.randomAlphanumeric(9),
            // and both are stored Base64-encoded.
            preferences.edit().putString("random_key", StringUtils.encodeBase64(UUID.randomUUID().toString())).apply();
            preferences.edit().putString("random_salt", StringUtils.encodeBase64(StringUtils.randomAlphanumeric(9))).apply();
        }
    }

    public void setSchoolLocation(String schoolLocation) {
        preferences.edit().putString("SchoolLocation", schoolLocation).apply();
    }

    public void disableAskRating() {
        preferences.edit().putBoolean("disableAskRating", true).apply();
    }

    public void setSchoolName(String schoolName) {
        preferences.edit().putString("school_name", EncryptDecryptUtils.encryptForUser(schoolName)).commit();
    }

    public int getAttendanceType() {
        return preferences.getInt("attendance_type", 1);
    }

    public void setSelectedIndex(int position) {
        preferences.edit().putInt("selectedIndex", position).commit();
    }

    public String getAvatar() {
        return preferences.getString("avatar", "");
    }

    public void setSessions(String sessionJson) {
        preferences.edit().putString("sessions", sessionJson).commit();
    }

    public String getBucketId() {
        // Returns the built-in value only while no bucket id has been stored.
        return preferences.getString("bucket_id", "YOUR_BUCKET_ID");
    }

    public void setSessionId(int sessionId) {
        preferences.edit().putInt("session_id", sessionId).commit();
    }

    public String getBucketKey() {
        return EncryptDecryptUtils.decryptForUser(preferences.getString("bucket_key", ""));
    }

    public void setShowForegroundServiceDialog(Boolean show) {
        preferences.edit().putBoolean("showforegroundservicedialog", show).apply();
    }

    public String getBucketOriginEndpoint() {
        // Returns "us-east-1" when no endpoint has been stored.
        return preferences.getString("bucket_origin_endpoint", "us-east-1");
    }

    public void setSpecification(String specification) {
        preferences.edit().putString("specification", specification).apply();
    }

    public String getBucketSecretKey() {
        return EncryptDecryptUtils.decryptForUser(preferences.getString("bucket_secret_key", ""));
    }

    public void setStudentRegistration(int val) {
        preferences.edit().putInt("student_registration", val).apply();
    }

    public String getDesignation() {
        return EncryptDecryptUtils.decryptForUser(preferences.getString("designation", ""));
    }

    public void setStudentList(String info) {
        preferences.edit().putString("studentlist", info).apply();
    }

    public String getDeviceId() {
        return preferences.getString("DeviceID", "");
    }

    public void setTimeSlots(String timesSlotsJson) {
        preferences.edit().putString("time_slots", timesSlotsJson).apply();
    }

    public String getDeviceToken() {
        // Returns "can_not_device_token" when no token has been stored.
        return preferences.getString("DeviceToken", "can_not_device_token");
    }

    public void setUserId(int userId) {
        preferences.edit().putString("user_id", EncryptDecryptUtils.encryptForUser(String.valueOf(userId))).apply();
    }

    public String getRandomKey() {
        // Decodes the stored Base64 key and appends a fixed suffix. getRandomSalt does the same
        // for the salt.
        return StringUtils.decodeBase64(preferences.getString("random_key", "")) + "YOUR_KEY_SUFFIX";
    }

    public void setUsername(String username) {
        preferences.edit().putString("username", EncryptDecryptUtils.encryptForUser(username)).apply();
    }

    public String getRandomSalt() {
        return StringUtils.decodeBase64(preferences.getString("random_salt", "")) + "YOUR_KEY_SUFFIX";
    }

    public void setPassword(String password) {
        preferences.edit().putString("password", EncryptDecryptUtils.encryptForUser(password)).apply();
    }

    public void setVehicleTopic(String vehicleTopic) {
        preferences.edit().putString("vehicleTopic", vehicleTopic).apply();
    }

    public Long getLastLoginTime() {
        // The key includes the current user id, so each user has their own entry. For example,
        // user 42 reads "lastLoginTime42", and the current time is returned if that entry is
        // unset.
        return preferences.getLong("lastLoginTime" + getUserId(), System.currentTimeMillis());
    }

    public void recordLoginTime() {
        // Writes only when no time is stored for this user, so only the first login is recorded
        // and later logins do not overwrite it. getUserId decrypts the id again on each call.
        if (preferences.getLong("lastLoginTime" + getUserId(), 0L) == 0L)
            preferences.edit().putLong("lastLoginTime" + getUserId(), System.currentTimeMillis()).apply();
    }

    public String getMenus() {
        return preferences.getString("menus", "");
    }

    public String getName() {
        return EncryptDecryptUtils.decryptForUser(preferences.getString("name", ""));
    }

    public String getPassword() {
        return EncryptDecryptUtils.decryptForUser(preferences.getString("password", ""));
    }

    /**
     * Writes the values stored with apply() to disk now.
     */
    public void commit() {
        preferences.edit().commit();
    }

    public int getRoleId() {
        return preferences.getInt("role_id", 0);
    }
}
