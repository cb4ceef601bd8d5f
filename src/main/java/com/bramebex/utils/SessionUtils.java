/*
 * Parses a JSON array of sessions into a process-wide singleton and looks them up by id. The first
 * getInstance call fixes the data; later calls ignore their argument until clearInstance drops the
 * instance.
 */
package com.bramebex.utils;

import com.bramebex.models.Session;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionUtils {
    private static SessionUtils instance;
    private ArrayList<Session> sessions = new ArrayList<>();

    public static void clearInstance(){
        instance = null;
    }

    public static SessionUtils getInstance(String sessionJson){
        if(instance == null){
            instance = new SessionUtils(sessionJson);
        }
        return instance;
    }

    private SessionUtils(String sessionJson) {
        parseSessions(sessionJson);
    }

    /**
     * Expects a non-null array of objects with integer id and string name. An empty string yields
     * no sessions, and a malformed element ends parsing while keeping the sessions added before
     * it.
     */
    private void parseSessions(String sessionJson) {
        try {
            AppLog.log(sessionJson);
            if(sessionJson.length() < 1)return;
            JSONArray sessionsJsonArray = new JSONArray(sessionJson);
            for (int i = 0; i < sessionsJsonArray.length(); i++) {
                JSONObject jsonObject = sessionsJsonArray.getJSONObject(i);
                Session session = new Session();
                session.id = jsonObject.getInt("id");
                session.name = jsonObject.getString("name");
                sessions.add(session);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new empty Session rather than null when no id matches.
     */
    public Session getSession(int sessionId) {
        for(Session session: sessions) {
            if(sessionId == session.id)
                return session;
        }
        return new Session();
    }

    /**
     * Hands out the live list itself, so changes by callers alter the singleton's data.
     */
    public ArrayList getSessions() {
        return sessions;
    }
}
