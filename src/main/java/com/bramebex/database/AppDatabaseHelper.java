/*
 * Stores activity log entries ("Almanac"), their attached media ("AlmanacMedia") and saved login
 * accounts ("Users") in one SQLite database behind a process-wide singleton. A log is written by
 * insertLog, which commits the Almanac row first and then inserts each media row under the new row
 * id. Media and log rows move through integer status values: media start at -1, updateMedia sets 0
 * once upload details are known, and resetAlmanacStatus puts rows at 0 back to -1. For accounts,
 * status 1 marks the most recently saved user, and saveUser clears every other row to 0 before it
 * writes.
 */
package com.bramebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bramebex.common.EduApplication;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.models.Specification;
import com.bramebex.models.UserAccount;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.EncryptDecryptUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    private static AppDatabaseHelper instance;

    /**
     * Keeps the application context rather than the caller's, so the single helper does not hold
     * an Activity alive; every instance method then works through the static field set here.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    protected interface AlmanacColumn {

    }

    protected interface AlmanacMediaColumn {
    }

    private static class UsersTableKey {
    }

    private AppDatabaseHelper(Context context) {
        // Opens the "EduApp" file at schema version 5; raising this number makes SQLiteOpenHelper
        // call onUpgrade with the old number on existing installs.
        super(context, "EduApp", null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get the full current schema at once, so none of the ALTER steps in
        // onUpgrade run for them.
        db.execSQL("create table Almanac(id integer primary key autoincrement,user_id integer,activity_type integer,class_section_id text,local_created text,description text,status integer,notice_for text,title text,send_to_user_ids text,start_date text,end_date text,class_section_json text,percentage integer);");

        db.execSQL("create table AlmanacMedia(id integer primary key autoincrement, log_id integer, mediaType integer,path text, extension text,thumb text, sourceType text, name text,mimeType text,s3_bucket_url text, s3_bucket_id integer, status integer);");
        db.execSQL("create table Users(id integer primary key autoincrement, user_id integer, roleId integer, name text, password text, loginUsername text, avatar text, designation text, loginCode text, status integer);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each block runs for every version below its bound, so upgrades apply cumulatively: from
        // version 3, only the version-4 block runs, adding class_section_json, start_date and
        // end_date.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE Almanac ADD COLUMN  notice_for integer");
            db.execSQL("ALTER TABLE Almanac ADD COLUMN  title text");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE Almanac ADD COLUMN  send_to_user_ids text");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE Almanac ADD COLUMN  class_section_json text");
            db.execSQL("ALTER TABLE Almanac ADD COLUMN  start_date text");
            db.execSQL("ALTER TABLE Almanac ADD COLUMN  end_date text");
        }
        // Any real upgrade, from whichever old version, also creates the Users table.
        if (oldVersion != newVersion)
            db.execSQL("create table Users(id integer primary key autoincrement, user_id integer, roleId integer, name text, password text, loginUsername text, avatar text, designation text, loginCode text, status integer);");
    }

    // Moves almanac entries and their media from status 0 back to -1
    public void resetAlmanacStatus() {
        ContentValues values = new ContentValues();
        // Both tables are reset, each in its own transaction; the media reset runs only after the
        // Almanac commit has finished.
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        values.put("status", "-1");
        db.update("Almanac", values, "status=0", null);
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
        resetAlmanacMediaStatus();
    }

    public long insertLog(int userId, ActivityLog log) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        values.put("user_id", userId);
        values.put("activity_type", log.getActivity_type());
        values.put("class_section_id", log.getClass_section_id());
        values.put("local_created", log.getLocal_created());
        values.put("description", log.getDescription());
        // The title column receives the same text as description.
        values.put("title", log.getDescription());
        values.put("notice_for", log.notice_for);
        values.put("send_to_user_ids", log.send_to_user_ids);
        values.put("send_to_user_ids", log.send_to_user_ids);
        values.put("send_to_user_ids", log.send_to_user_ids);
        ArrayList<Specification> specificationList = log.specificationList;
        // A null list leaves class_section_json unset (NULL), while an empty list stores "[]".
        if (specificationList != null){
            values.put("class_section_json", toClassSectionJson(specificationList));
        }
        values.put("percentage", 0);
        values.put("status", log.status);
        // db.insert returns the new row id, or -1 if the insert fails, and that value is what
        // log.id and every media row's log_id receive.
        long id = db.insert("Almanac", null, values);
        log.id = (int) id;
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();

        // Media are inserted after the log transaction has ended, each in its own transaction, so
        // an exception partway through the loop leaves the log committed with only some of its
        // media.
        List<LogMedia> mediaList = log.getLogMedias();
        for (LogMedia lm : mediaList) {
            lm.id = (int) insertMedia(id, lm);
        }
        return id;
    }

    /**
     * Turns each Specification into an object with "id" and "name" keys; two entries give a
     * two-element JSON array. A JSONException is rethrown unchecked, so it aborts insertLog before
     * anything is written.
     */
    private String toClassSectionJson(ArrayList<Specification> specificationList) {
        JSONArray array = new JSONArray();
        JSONObject serialized=null;
        try {
            for (Specification s : specificationList) {
                serialized = new JSONObject();
                serialized.put("id",s.getClass_section_id());
                serialized.put("name",s.getClass_name());
                array.put(serialized);
            }
        }  catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return array.toString();
    }

    /**
     * New media always start at status -1; updateMedia is the step that moves them to 0.
     */
    public long insertMedia(long id, LogMedia m) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        values.put("path", m.getPath());
        values.put("name", m.getName());
        values.put("extension", m.getExtension());
        values.put("thumb", m.getThumb());
        // Calls toString on the source type, so a null source type throws before any row is
        // written.
        values.put("sourceType", m.getSourceType().toString());
        values.put("mediaType", m.getMediaType());
        values.put("mimeType", m.mimeType);
        values.put("log_id", id);
        values.put("status", -1);
        long mediaId = db.insert("AlmanacMedia", null, values);
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
        return mediaId;
    }

    public void updateMedia(LogMedia media) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        values.put("s3_bucket_id", media.getS3_bucket_id());
        values.put("s3_bucket_url", media.getS3_bucket_url());
        // An empty or null thumbnail is stored as an empty string, never as NULL.
        values.put("thumb", TextUtils.isEmpty(media.getThumb())?"":media.getThumb());
        values.put("status", 0);
        // Moves only the row whose id matches media.id to status 0, together with its stored
        // upload bucket id and URL.
        db.update("AlmanacMedia", values, "id=" + media.id, null);
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void resetAlmanacMediaStatus() {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        values.put("status", "-1");
        db.update("AlmanacMedia", values, "status=0", null);
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void updateLogStatus(int id, int status) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        values.put("status", status);
        db.update("Almanac", values, "id=" + id, null);
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void updateMediaStatus(int id, int status) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = instance.getWritableDatabase();
        values.put("status", status);
        String selection = "id=" + id;
        // Serialises concurrent callers on the shared database object for the whole transaction.
        synchronized (db) {
            db.beginTransaction();
            db.update("AlmanacMedia", values, selection, null);
            values.clear();
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void deleteLog(int id) {
        // The log row and its media are removed in two separate transactions, log first.
        SQLiteDatabase db = instance.getReadableDatabase();
        db.beginTransaction();
        db.delete("Almanac", "id = ?", new String[]{String.valueOf(id)});
        db.setTransactionSuccessful();
        db.endTransaction();
        deleteMediaFor(id);

    }

    private void deleteMediaFor(int id) {
        SQLiteDatabase db = instance.getReadableDatabase();
        db.beginTransaction();
        // Removes every media row linked to the log, whatever its status.
        db.delete("AlmanacMedia", "log_id = ?", new String[]{String.valueOf(id)});
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void saveUser(UserInfo data) {
        try {
            // Runs first and closes the database; getWritableDatabase below opens it again, so
            // after the save exactly one row (the one written here) has status 1.
            resetUserStatus();
            ContentValues values = new ContentValues();
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();

            String loginUsername = data.getUsername();

            values.put("user_id", data.getUserId());
            values.put("loginCode", data.getSchoolCode());
            values.put("roleId", data.getRoleId());
            values.put("name", data.getName());
            // Kept encrypted with the user's key, as UserInfo keeps it.
            values.put("password", EncryptDecryptUtils.encryptForUser(data.getPassword()));
            values.put("loginUsername", loginUsername);
            values.put("status", 1);
            values.put("avatar", data.getAvatar());
            values.put("designation", data.getDesignation());

            // Update the stored account if present, otherwise insert it
            int id = db.update("Users", values, "loginUsername = ? and loginCode = ?", new String[]{String.valueOf(loginUsername), String.valueOf(data.getSchoolCode())});
            if (id < 1) {
                db.insert("Users", null, values);
            }
            values.clear();
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks every currently active account inactive, so a following save leaves at most the one
     * row it writes active.
     */
    private void resetUserStatus() {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        values.put("status", 0);
        db.update("Users", values, "status=1", null);
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    public void clearUserCredentials() {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        values.put("user_id", 0);
        values.put("password", "");
        values.put("status", 0);

        // With no where clause this blanks the password, zeroes user_id and clears status on every
        // stored account, not just the active one.
        db.update("Users", values, null, null);
        values.clear();
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }


    /**
     * Returns a raw list of UserAccount objects with the password as stored, in encrypted form; an
     * empty table gives an empty list because the getCount check stops the loop.
     */
    public ArrayList getAllUsers() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList users = new ArrayList();
        Cursor cursor = db.rawQuery("select * from Users", null);
        while (cursor.getCount() > 0 && cursor.moveToNext()) {
            UserAccount user = new UserAccount();
            user.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
            user.setRoleId(cursor.getInt(cursor.getColumnIndexOrThrow("roleId")));
            user.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
            user.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            user.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
            user.setLoginCredential(cursor.getString(cursor.getColumnIndexOrThrow("loginUsername")));
            user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("avatar")));
            user.setDesignation(cursor.getString(cursor.getColumnIndexOrThrow("designation")));
            user.setLoginCode(cursor.getString(cursor.getColumnIndexOrThrow("loginCode")));
            users.add(user);
        }
        cursor.close();
        return users;
    }

    public void deleteUserAsync(UserAccount user) {
        // Runs the delete on the application's shared executor, so the call returns before the row
        // is gone.
        EduApplication.getExecutor().execute(() -> deleteUser(user));
    }

    private static void deleteUser(UserAccount user) {
        SQLiteDatabase db = instance.getReadableDatabase();
        db.beginTransaction();
        // String.valueOf turns a null username or code into the text "null", which then has to
        // match literally.
        db.delete("Users", "loginUsername = ? AND loginCode = ?", new String[]{String.valueOf(user.getLoginCredential()), String.valueOf(user.getLoginCode())});
        db.setTransactionSuccessful();
        db.endTransaction();

    }
}
