// Stand-in for the school's web service: home screen dashboard, app update check and vehicle details, written for this project.
package com.bramebex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * UserDashboard/userDetails.json (ApiRequest.getDashboardData, parsed by HomePagePresenter$1),
 * Versions/checkAppUpdates (ApiRequest.checkUpdate, for UpdateActivity) with its popup page, and
 * Transports/getRouteDetailsV2 (ApiRequest.getVehicleDetails).
 */
public final class HomeHandlers {

    public static void register(Map<String, Handler> routes) {
        routes.put("UserDashboard/userDetails", HomeHandlers::dashboard);
        routes.put("Versions/checkAppUpdates", HomeHandlers::checkAppUpdates);
        routes.put("Versions/popup", HomeHandlers::popup);
        routes.put("Transports/getRouteDetailsV2", HomeHandlers::routeDetails);
    }

    /**
     * Query session_id, user_id, role_id; role 5 adds class_section_id, student_id,
     * student_session_id. Answers one play card computed for the role, the role's menus as
     * trending links, and the school's web view URL.
     */
    static JsonObject dashboard(Request r) {
        Store.School school = r.school;
        Store.User user = r.user();
        if (user == null) {
            return Reply.fail("Invalid user.");
        }
        int sessionId = r.intParam("session_id", user.sessionId);
        Store.Session session = school.session(sessionId);
        String sessionName = session == null ? "" : session.name;
        Store.Dashboard look = school.dashboard;

        JsonObject card = new JsonObject();
        JsonArray data = new JsonArray();
        if (user.role_id == Store.Roles.PARENT) {
            Store.Student student = school.student(r.intParam("student_id", 0));
            if (student == null || student.parent_id != user.user_id) {
                List<Store.Student> children = school.children(user.user_id);
                student = children.isEmpty() ? null : children.get(0);
            }
            if (student == null) {
                return Reply.fail("No student is linked with this account.");
            }
            Store.Enrolment enrolment = student.enrolment(sessionId);
            Store.ClassSection classSection = enrolment == null ? null : school.classSection(enrolment.class_section_id);
            Store.Route route = school.route(student.route_id);
            card.addProperty("title", student.name);
            card.addProperty("sub_title", classSection == null ? "" : classSection.name);
            card.addProperty("img_path", student.image);
            addData(data, look, "Class", classSection == null ? "-" : classSection.name);
            addData(data, look, "Roll No", student.roll_no);
            addData(data, look, "Admission No", student.admission_no);
            addData(data, look, "Date of Birth", student.dob);
            addData(data, look, "Session", sessionName);
            addData(data, look, "Route", route == null ? "Not assigned" : route.route_code + " " + route.name);
        } else if (Store.Roles.isStaff(user.role_id)) {
            int enrolled = 0;
            for (Store.ClassSection c : school.classes) {
                enrolled += school.studentsIn(c.id, sessionId).size();
            }
            int staff = 0;
            int parents = 0;
            for (Store.User u : school.users) {
                if (u.role_id == Store.Roles.PARENT) {
                    parents++;
                } else {
                    staff++;
                }
            }
            card.addProperty("title", school.name);
            card.addProperty("sub_title", sessionName);
            card.addProperty("img_path", user.avatar);
            addData(data, look, "Students", String.valueOf(enrolled));
            addData(data, look, "Classes", String.valueOf(school.classes.size()));
            addData(data, look, "Staff", String.valueOf(staff));
            addData(data, look, "Parents", String.valueOf(parents));
        } else {
            List<Store.ClassSection> classes = school.classesOf(user);
            int students = 0;
            StringBuilder names = new StringBuilder();
            for (Store.ClassSection c : classes) {
                students += school.studentsIn(c.id, sessionId).size();
                names.append(names.length() > 0 ? ", " : "").append(c.name);
            }
            card.addProperty("title", user.name);
            card.addProperty("sub_title", user.designation);
            card.addProperty("img_path", user.avatar);
            addData(data, look, "Classes", names.length() > 0 ? names.toString() : "-");
            addData(data, look, "Students", String.valueOf(students));
            addData(data, look, "Session", sessionName);
        }
        card.addProperty("card_color", look.card_color);
        card.addProperty("title_color", look.title_color);
        card.addProperty("sub_title_color", look.sub_title_color);
        card.addProperty("menu_id", 0);
        card.add("Data", data);
        JsonArray playCardData = new JsonArray();
        playCardData.add(card);

        JsonArray links = new JsonArray();
        for (Store.Menu menu : school.menus(user.role_id)) {
            JsonObject link = new JsonObject();
            link.addProperty("menu_name", menu.name);
            link.addProperty("menu_id", menu.id);
            link.addProperty("icon_url", "");
            links.add(link);
        }
        JsonObject trending = new JsonObject();
        trending.addProperty("title", look.trending_title);
        trending.add("Data", links);
        JsonArray trendingData = new JsonArray();
        trendingData.add(trending);

        JsonObject result = new JsonObject();
        result.add("playCardData", playCardData);
        result.add("trendingData", trendingData);
        result.addProperty("webViewUrl", look.web_view_url);
        return Reply.ok("", result);
    }

    private static void addData(JsonArray data, Store.Dashboard look, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        o.addProperty("name_color", look.name_color);
        o.addProperty("value_color", look.value_color);
        data.add(o);
    }

    /**
     * Fields user_id, role_id, version_code (+ role 5 student fields). result.error_code is what
     * UpdateActivity shows for the state: 0 nothing to do, 101 sign out (the user is marked for
     * forced logout), 112 the Update button alone (below the school's min_version_code), 116 or
     * 115 the school's popup that can't or can be closed, 113 or 114 its notice with no button or
     * with Cancel, 111 Cancel and Update (below latest_version_code); with title, message,
     * IMAGE_PATH and url (the popup's page).
     */
    static JsonObject checkAppUpdates(Request r) {
        Store.AppVersion app = r.school.app;
        Store.User user = r.user();
        int versionCode = r.intParam("version_code", 0);
        int errorCode = 0;
        String title = "";
        String message = "No update available.";
        String url = "";
        if (user != null && user.force_logout) {
            errorCode = 101;
            title = "Logged out";
            message = "Your account has been signed out. Please sign in again.";
        } else if (versionCode < app.min_version_code) {
            errorCode = 112;
        } else if (app.popup != null) {
            errorCode = app.popup.closable ? 115 : 116;
            url = r.baseUrl + "Versions/popup";
        } else if (app.notice != null) {
            errorCode = app.notice.closable ? 114 : 113;
            title = app.notice.title;
            message = app.notice.message;
        } else if (versionCode < app.latest_version_code) {
            errorCode = 111;
        }
        if (errorCode == 111 || errorCode == 112) {
            title = app.title;
            message = app.message;
            url = app.url;
        }
        JsonObject result = new JsonObject();
        result.addProperty("error_code", errorCode);
        result.addProperty("title", title);
        result.addProperty("message", message);
        result.addProperty("IMAGE_PATH", errorCode == 111 || errorCode == 112 ? app.image_path : "");
        result.addProperty("url", url);
        return Reply.ok(message, result);
    }

    /** The school's popup as a page; its close button calls the app's EduMobileApp.closePopup(). */
    static JsonObject popup(Request r) {
        Store.Notice popup = r.school.app.popup;
        if (popup == null) {
            return Reply.page(FeeHandlers.page("", ""));
        }
        return Reply.page(FeeHandlers.page(popup.title, "<p>" + FeeHandlers.esc(popup.message) + "</p>"
                + (popup.closable ? "<button onclick=\"EduMobileApp.closePopup()\">Close</button>" : "")));
    }

    /**
     * Query ssid (role 5: the student-session id, else the user id), student_id, session_id,
     * role_id, user_id. A parent gets the selected child's route, staff roles every route, others
     * none. Answers code 200 with result[] of VehicleResult, or code 404 with a message. The url is
     * the route's web page (is_webview 1) or the vehicle's last position on this server.
     */
    static JsonObject routeDetails(Request r) {
        Store.School school = r.school;
        Store.User user = r.user();
        int roleId = user == null ? r.intParam("role_id", 0) : user.role_id;
        JsonArray result = new JsonArray();
        if (roleId == Store.Roles.PARENT) {
            Store.Student student = school.studentByEnrolment(r.intParam("ssid", 0));
            if (student == null) {
                student = school.student(r.intParam("student_id", 0));
            }
            Store.Route route = student == null ? null : school.route(student.route_id);
            if (route != null) {
                result.add(vehicle(r, route));
            }
        } else if (Store.Roles.isStaff(roleId)) {
            for (Store.Route route : school.routes) {
                result.add(vehicle(r, route));
            }
        }
        JsonObject answer = new JsonObject();
        if (result.size() == 0) {
            answer.addProperty("code", 404);
            answer.addProperty("success", false);
            answer.addProperty("message", "No vehicle is assigned.");
            return answer;
        }
        answer.addProperty("code", 200);
        answer.addProperty("success", true);
        answer.addProperty("message", "");
        answer.add("result", result);
        return answer;
    }

    private static JsonObject vehicle(Request r, Store.Route route) {
        JsonArray info = new JsonArray();
        addInfo(info, "Route", route.route_code + " " + route.name);
        addInfo(info, "Vehicle No", route.vehicle_no);
        addInfo(info, "Driver", route.driver_name);
        addInfo(info, "Driver Mobile", route.driver_mobile);
        JsonObject o = new JsonObject();
        o.addProperty("vehicle_id", route.vehicle_id);
        o.addProperty("route_id", route.route_id);
        o.addProperty("url", TransportHandlers.vehicleUrl(r, route));
        o.addProperty("is_webview", route.is_webview);
        o.add("vehInfo", info);
        return o;
    }

    private static void addInfo(JsonArray info, String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("value", value);
        info.add(o);
    }

    private HomeHandlers() {
    }
}
