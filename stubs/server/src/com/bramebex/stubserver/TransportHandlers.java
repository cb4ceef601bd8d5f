// Stand-in for the school's web service: route attendance, vehicle tracks and their pushes, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Transports/getRoutes, getUsersByRoute and markAttendance (TransportAttendancePresenter);
 * Locations/saveLocationV2 and Notifications/sendTopicNotification (LocationService, on the
 * vehicle's device); Locations/getLastLocation/{vehicle_id}, the vehicle URL that
 * Transports/getRouteDetailsV2 hands out (VehiclePresenter of ActivityVehicleTracking).
 */
public final class TransportHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("Transports/getRoutes", TransportHandlers::getRoutes);
        routes.put("Transports/getUsersByRoute", TransportHandlers::getUsersByRoute);
        routes.put("Transports/markAttendance", TransportHandlers::markAttendance);
        routes.put("Locations/saveLocationV2", TransportHandlers::saveLocation);
        routes.put("Locations/getLastLocation", TransportHandlers::lastLocation);
        routes.put("Notifications/sendTopicNotification", TransportHandlers::sendTopicNotification);
    }

    /** The vehicle URL of a route that isn't tracked by a web page. */
    static String vehicleUrl(Request r, Store.Route route) {
        return route.is_webview == 1 ? route.url : r.baseUrl + "Locations/getLastLocation/" + route.vehicle_id;
    }

    /**
     * Query user_id, role_id. The vehicle's device (role 12) gets the routes it drives, staff
     * roles every route, others none; an empty list is still code 200.
     */
    static JsonObject getRoutes(Request r) {
        Store.User user = r.user();
        if (user == null) {
            return coded(404, "Invalid user.");
        }
        JsonArray result = new JsonArray();
        for (Store.Route route : r.school.routes) {
            if (Store.Roles.isStaff(user.role_id) || route.driver_user_id == user.user_id) {
                JsonObject o = new JsonObject();
                o.addProperty("route_id", route.route_id);
                o.addProperty("route_code", route.route_code);
                o.addProperty("vechicle_id", route.vehicle_id);
                result.add(o);
            }
        }
        JsonObject answer = coded(200, "");
        answer.add("result", result);
        return answer;
    }

    /**
     * Fields route_id, pickup_drop_status (1 pickup, 2 drop), session_id. The route's staff and
     * its students enrolled in the session, each with today's status for that direction: the
     * route mark, else L (HL for a half day) for an approved leave, else "".
     */
    static JsonObject getUsersByRoute(Request r) {
        Store.School school = r.school;
        Store.Route route = school.route(r.intParam("route_id", 0));
        if (route == null) {
            return coded(404, "Route not found.");
        }
        int direction = r.intParam("pickup_drop_status", 1);
        String today = LocalDate.now().toString();
        JsonArray staff = new JsonArray();
        for (int id : route.staff_ids) {
            Store.User u = school.user(id);
            if (u != null) {
                JsonObject o = transportUser(school, route, direction, today, u.user_id, u.role_id, u.name, u.mobile, "", u.avatar, u.designation);
                o.get("otherInfo").getAsJsonArray().add(info("Mobile", u.mobile));
                staff.add(o);
            }
        }
        JsonArray students = new JsonArray();
        int sessionId = r.intParam("session_id", school.current_session_id);
        for (Store.Student s : school.students) {
            Store.Enrolment e = s.enrolment(sessionId);
            if (s.route_id != route.route_id || e == null) {
                continue;
            }
            // the father's contact, else the parent account's
            Store.User parent = school.user(s.parent_id);
            String parentName = !s.father_name.isEmpty() || parent == null ? s.father_name : parent.name;
            String mobile = !s.father_mobile.isEmpty() || parent == null ? s.father_mobile : parent.mobile;
            JsonObject o = transportUser(school, route, direction, today, s.student_id, Store.Roles.STUDENT, s.name, mobile, s.admission_no, s.image, "Student");
            Store.ClassSection c = school.classSection(e.class_section_id);
            JsonArray otherInfo = o.get("otherInfo").getAsJsonArray();
            otherInfo.add(info("Class", c == null ? "" : c.name));
            otherInfo.add(info("Parent", parentName));
            otherInfo.add(info("Parent Mobile", mobile));
            students.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("Staff", staff);
        result.add("Student", students);
        JsonObject answer = coded(200, "");
        answer.addProperty("is_leave_mark", school.transport_leave_mark);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject transportUser(Store.School school, Store.Route route, int direction, String date, int userId, int roleId,
                                            String name, String mobile, String admissionNo, String image, String userRole) {
        int space = name.indexOf(' ');
        JsonObject o = new JsonObject();
        o.addProperty("user_id", userId);
        o.addProperty("role_id", roleId);
        o.addProperty("first_name", space < 0 ? name : name.substring(0, space));
        o.addProperty("last_name", space < 0 ? "" : name.substring(space + 1));
        o.addProperty("mobile_no", mobile);
        o.addProperty("admission_no", admissionNo);
        o.addProperty("image", image);
        o.addProperty("user_role", userRole);
        o.addProperty("attendance_status", status(school, route.route_id, direction, date, userId, roleId));
        o.add("otherInfo", new JsonArray());
        return o;
    }

    private static String status(Store.School school, int routeId, int direction, String date, int userId, int roleId) {
        Store.RouteAttendance mark = mark(school, routeId, direction, date, userId, roleId);
        if (mark != null) {
            return mark.status;
        }
        for (Store.Leave leave : school.leaves) {
            if (leave.status.equals("Approved") && leave.user_id == userId && leave.role_id == roleId
                    && leave.from_date.compareTo(date) <= 0 && leave.to_date.compareTo(date) >= 0) {
                return leave.half_day == 1 ? "HL" : "L";
            }
        }
        return "";
    }

    private static Store.RouteAttendance mark(Store.School school, int routeId, int direction, String date, int userId, int roleId) {
        for (Store.RouteAttendance a : school.route_attendance) {
            if (a.route_id == routeId && a.pickup_drop_status == direction && a.date.equals(date)
                    && a.user_id == userId && a.role_id == roleId) {
                return a;
            }
        }
        return null;
    }

    /**
     * Fields route_id, session_id, attendance_date, in_time, updated_by, pickup_drop_status and
     * userData[i][user_id|role_id|attendance_status] (P or A). A user marked again for the same
     * date and direction gets the new status.
     */
    static JsonObject markAttendance(Request r) {
        Store.School school = r.school;
        Store.Route route = school.route(r.intParam("route_id", 0));
        int direction = r.intParam("pickup_drop_status", 0);
        String date = r.str("attendance_date");
        if (route == null || (direction != 1 && direction != 2) || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return coded(400, "Select a route, pickup or drop, and a date.");
        }
        List<Store.RouteAttendance> marks = new ArrayList<>();
        for (int i = 0; r.params.containsKey("userData[" + i + "][user_id]"); i++) {
            String prefix = "userData[" + i + "]";
            int userId = r.intParam(prefix + "[user_id]", 0);
            int roleId = r.intParam(prefix + "[role_id]", 0);
            String status = r.str(prefix + "[attendance_status]");
            boolean onRoute = roleId == Store.Roles.STUDENT
                    ? school.student(userId) != null && school.student(userId).route_id == route.route_id
                    : route.staff_ids.contains(userId);
            if (!onRoute || !(status.equals("P") || status.equals("A"))) {
                return coded(400, "Invalid attendance for this route.");
            }
            Store.RouteAttendance a = mark(school, route.route_id, direction, date, userId, roleId);
            if (a == null) {
                a = new Store.RouteAttendance();
                a.route_id = route.route_id;
                a.pickup_drop_status = direction;
                a.date = date;
                a.user_id = userId;
                a.role_id = roleId;
            }
            a.session_id = r.intParam("session_id", school.current_session_id);
            a.status = status;
            a.in_time = r.str("in_time");
            a.updated_by = r.intParam("updated_by", 0);
            marks.add(a);
        }
        if (marks.isEmpty()) {
            return coded(400, "No user to mark.");
        }
        for (Store.RouteAttendance a : marks) {
            if (!school.route_attendance.contains(a)) {
                school.route_attendance.add(a);
            }
        }
        return coded(200, "Attendance marked successfully.");
    }

    /**
     * Fields vechicle_id, route_id, is_start (1 a ride begins, 2 it ends) and
     * track[i][latitude|logitude|speed|created|gps_bearing]. The fixes go to the vehicle's ride.
     */
    static JsonObject saveLocation(Request r) {
        Store.School school = r.school;
        int vehicleId = r.intParam("vechicle_id", 0);
        Store.Track track = lastTrack(school, vehicleId);
        int isStart = r.intParam("is_start", 0);
        if (isStart == 1 || track == null) {
            track = new Store.Track();
            track.vehicle_id = vehicleId;
            track.route_id = r.intParam("route_id", 0);
            track.running = true;
            school.tracks.add(track);
        }
        for (int i = 0; r.params.containsKey("track[" + i + "][latitude]"); i++) {
            String prefix = "track[" + i + "]";
            Store.TrackPoint p = new Store.TrackPoint();
            try {
                p.latitude = Double.parseDouble(r.str(prefix + "[latitude]"));
                p.logitude = Double.parseDouble(r.str(prefix + "[logitude]"));
            } catch (NumberFormatException e) {
                return Reply.fail("Invalid position.");
            }
            p.speed = r.str(prefix + "[speed]");
            p.created = r.str(prefix + "[created]");
            p.gps_bearing = r.str(prefix + "[gps_bearing]");
            track.points.add(p);
        }
        if (isStart == 2) {
            track.running = false;
        }
        return Reply.ok("Location saved.", null);
    }

    private static Store.Track lastTrack(Store.School school, int vehicleId) {
        Store.Track last = null;
        for (Store.Track t : school.tracks) {
            if (t.vehicle_id == vehicleId) {
                last = t;
            }
        }
        return last;
    }

    /** Path argument vehicle_id: the last fix of the vehicle's last ride. */
    static JsonObject lastLocation(Request r) {
        Store.Track track = r.pathArgs.isEmpty() ? null : lastTrack(r.school, Integer.parseInt(r.pathArgs.get(0)));
        if (track == null || track.points.isEmpty()) {
            return Reply.fail("The vehicle's position is not known yet.");
        }
        Store.TrackPoint p = track.points.get(track.points.size() - 1);
        JsonObject result = new JsonObject();
        result.addProperty("latitude", p.latitude);
        result.addProperty("logitude", p.logitude);
        result.addProperty("gps_bearing", p.gps_bearing);
        result.addProperty("createdDate", p.created);
        return Reply.ok("", result);
    }

    /**
     * Fields topic and data (a JSON object). A push with the data as strings is recorded for each
     * subscriber of the topic: for {SCHOOL}_TRANSPORT_{vehicle_id}, the parents whose children
     * ride a route of that vehicle, which the app subscribes to it.
     */
    static JsonObject sendTopicNotification(Request r) {
        Store.School school = r.school;
        String topic = r.str("topic");
        String prefix = (school.code + "_TRANSPORT_").toUpperCase();
        JsonObject data;
        try {
            data = JsonParser.parseString(r.str("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.fail("Invalid data.");
        }
        if (!topic.startsWith(prefix)) {
            return Reply.fail("Unknown topic.");
        }
        String vehicle = topic.substring(prefix.length());
        List<Integer> subscribers = new ArrayList<>();
        for (Store.Student s : school.students) {
            Store.Route route = school.route(s.route_id);
            if (route != null && String.valueOf(route.vehicle_id).equals(vehicle) && !subscribers.contains(s.parent_id)
                    && school.user(s.parent_id) != null) {
                subscribers.add(s.parent_id);
            }
        }
        for (int userId : subscribers) {
            Store.Push push = new Store.Push();
            push.user_id = userId;
            push.topic = topic;
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                push.data.put(e.getKey(), e.getValue().getAsString());
            }
            school.pushes.add(push);
        }
        return Reply.ok("Sent to " + subscribers.size() + " subscribers.", null);
    }

    private static JsonObject info(String label, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", value);
        return o;
    }

    /** The {code, success, message} answers the transport screens read. */
    private static JsonObject coded(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("success", code == 200);
        o.addProperty("message", message);
        return o;
    }

    private TransportHandlers() {
    }
}
