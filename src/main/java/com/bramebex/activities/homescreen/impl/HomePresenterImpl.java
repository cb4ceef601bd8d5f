/*
 * Builds the home screen's navigation menu and reacts to its choices. The constructor fills the
 * view's two lists: fixed entries go into getMenuItems and server-provided entries from the stored
 * menus JSON go into getDrawerItems. getFragment maps a menu id, and sometimes the user's role id,
 * to the fragment to show. changeSession and logout send API requests, and their callbacks update
 * the stored UserInfo or tell the view what happened. onDestroy clears the view reference, and the
 * callbacks for those requests check it before touching the screen; the other public methods
 * expect a live view.
 */
package com.bramebex.activities.homescreen.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bramebex.R;
import com.bramebex.activities.feedback.ChatUsersList;
import com.bramebex.activities.feedback.FragEduChat;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.ceologin.approvals.FragmentApprovals;
import com.bramebex.ceologin.approvals.StudentLeavesForApprovals;
import com.bramebex.ceologin.expense.FragmentExpense;
import com.bramebex.ceologin.fee.FragmentSchoolFee;
import com.bramebex.ceologin.income.SchoolIncomeFragment;
import com.bramebex.common.EduApplication;
import com.bramebex.common.MultiSchoolInfo;
import com.bramebex.common.SpecificationInfo;
import com.bramebex.common.StudentInfo;
import com.bramebex.common.TimeSlots;
import com.bramebex.fragments.attendance.FragmentAttendance;
import com.bramebex.fragments.bday.StudentsBirthdayFragment;
import com.bramebex.fragments.contentview.FragmentWebView;
import com.bramebex.fragments.diary.FragmentDiary;
import com.bramebex.fragments.event.FragmentEvents;
import com.bramebex.fragments.examination.AdminExamQuestionList;
import com.bramebex.fragments.examination.FragmentExamination;
import com.bramebex.fragments.examination.OnlineExamQuestionList;
import com.bramebex.fragments.fee.FragmentFee;
import com.bramebex.fragments.fee.TeacherFeeFragment;
import com.bramebex.fragments.gallery.FragmentGallery;
import com.bramebex.fragments.home.FragmentHome;
import com.bramebex.fragments.homework.FragmentHomework;
import com.bramebex.fragments.latestUpdates.FragmentUpdates;
import com.bramebex.fragments.leave.FragmentLeave;
import com.bramebex.fragments.listening.FragOtherUpdates;
import com.bramebex.fragments.locate.FragmentVehicleDetails;
import com.bramebex.fragments.message.FragmentMessageList;
import com.bramebex.fragments.notice.FragmentNotice;
import com.bramebex.fragments.ptm.FragmentPTM;
import com.bramebex.fragments.receptionist.FragmentReception;
import com.bramebex.fragments.result.FragmentResult;
import com.bramebex.fragments.result.FragmentSelectClass;
import com.bramebex.fragments.schoolInfromation.FragmentSchoolInformation;
import com.bramebex.fragments.students.FragmentClassMates;
import com.bramebex.fragments.students.FragmentStudents;
import com.bramebex.fragments.syllabus.FragmentSyllabusList;
import com.bramebex.fragments.timetable.FragmentTimeTable;
import com.bramebex.fragments.transport.FragmentTransport;
import com.bramebex.fragments.virtualclass.FragmentVirtualClass;
import com.bramebex.fragments.visitor.FragmentVisitorList;
import com.bramebex.models.EduMenuItem;
import com.bramebex.models.Session;
import com.bramebex.models.VehicleResult;
import com.bramebex.networkOperations.ApiRequest;
import com.bramebex.notification.FCMUtils;
import com.bramebex.preferences.UserInfo;
import com.bramebex.principal.attendance.BaseAttendance;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePresenterImpl implements HomePresenter {

    /**
     * Set to null by onDestroy, so code that runs after an asynchronous reply must check it before
     * use.
     */
    private HomeView view;

    public HomePresenterImpl(HomeView view) {
        this.view = view;

        // The Home entry uses id 1, the same id getFragment maps to FragmentUpdates, so selecting
        // it through getFragment opens that fragment.
        EduMenuItem home = createMenuItem("Home", 1, R.drawable.ic_home);
        view.getMenuItems().add(home);

        // Runs inside the constructor, so the view must already return an activity whose userInfo
        // holds the menus JSON; server menus go into the drawer list, not the menu list.
        loadMenus();

        // Ids 1002 to 1006 have no case in getFragment; if passed there they fall to the default
        // branch and get a FragmentWebView with that menu_id.
        view.getMenuItems().add(createMenuItem("Add/Switch Account", 1004, R.drawable.ic_user_switch));
        view.getMenuItems().add(createMenuItem("Change Password", 1003, R.drawable.change_password_icon));
        view.getMenuItems().add(createMenuItem("Logout", 1002, R.drawable.log_out_icon));
        view.getMenuItems().add(createMenuItem("Rate Us", 1006, R.drawable.ic_rating));
    }

    /**
     * Builds a menu entry from a display name, a numeric id that later selects behaviour, and a
     * drawable resource id.
     */
    private EduMenuItem createMenuItem(String name, int id, int icon) {
        EduMenuItem eduMenuItem = new EduMenuItem();
        eduMenuItem.setName(name);
        eduMenuItem.id = id;
        eduMenuItem.setIcon(icon);
        return eduMenuItem;
    }

    @Override
    public void onDestroy() {
        // Later callbacks and init see null and return early instead of touching a destroyed
        // screen.
        view = null;
    }

    @Override
    public void init() {
        // Refreshes the menu, then the user details, then notifies that the lists changed.
        if (view != null) {
            view.refreshMenu();
            view.updateUserInfo();
            view.notifyDataChanged();
        }
    }

    @Override
    public void changeSession(final Session item, final View v) {
        // The passed view stays visible while the request runs; every failure path hides it again,
        // while on success it stays shown until the home screen restarts.
        v.setVisibility(View.VISIBLE);
        // Events stay disabled until handleChangeSession reaches its last line, which re-enables
        // them whenever the view is still attached.
        view.getActivity().disableEvents();
        ApiRequest.changeSession(view.getActivity(),
                view.getActivity().userInfo, item.id, (status, result) -> handleChangeSession(item, v, status, result));
    }

    private void handleChangeSession(Session item, View v, boolean status, Object result) {
        // The presenter may have been destroyed while the request was in flight; returning here
        // also skips enableEvents.
        if (view == null) {
            return;
        }
        if (status) {
            try {
                // The reply body is expected as a JSON string with a boolean success flag and, on
                // success, a result object.
                JSONObject object = new JSONObject((String) result);
                if (object.getBoolean("success")) {
                    JSONObject res = object.getJSONObject("result");
                    UserInfo userInfo = view.getActivity().userInfo;
                    // The new session id is stored before the role-specific fields, so everything
                    // written below belongs to the new session.
                    userInfo.setSessionId(item.id);

                    // Missing designation becomes an empty string rather than an error.
                    userInfo.setDesignation(res.optString("designation", ""));
                    // Cached student and specification data belong to the old session, so they are
                    // dropped and rebuilt from the new values.
                    StudentInfo.clearInstance();
                    SpecificationInfo.clearInstance();
                    int roleId = userInfo.getRoleId();
                    // Role 100 gets a school list instead of a single school's name, location and
                    // attendance type.
                    if (roleId == 100) {
                        MultiSchoolInfo.clearInstance();
                        JSONArray schools = res.getJSONArray("schools");
                        userInfo.setSchoolList(schools.toString());
                        // Keeps the stored selection inside the new list; with a selected index of
                        // 3 and 2 schools, the index becomes 0.
                        if (userInfo.getSelectedIndex() >= schools.length())
                            userInfo.setSelectedIndex(0);
                    } else {
                        // getInt and getString throw JSONException when the key is missing, which
                        // hides the indicator and shows the internet error toast.
                        userInfo.setAttendanceType(res.getInt("attendance_type"));
                        userInfo.setSchoolName(res.getString("school_name"));
                        // The same role ids pick BaseAttendance and FragmentSchoolFee in
                        // getFragment; for them lat, lng and class_lists are required, not
                        // optional.
                        if (roleId == 8 || roleId == 39 || roleId == 1 || roleId == 2 || roleId == 9 || roleId == 22 || roleId == 3 || roleId == 20 || roleId == 25 || roleId == 26) {
                            userInfo.setSchoolLocation(res.getString("lat") + "," + res.getString("lng"));
                            JSONArray class_lists = res.getJSONArray("class_lists");
                            userInfo.setSpecification(class_lists.toString());
                        } else {
                            // For the remaining roles, location and student list are optional and
                            // are only stored when the keys are present.
                            if (res.has("lat"))
                                userInfo.setSchoolLocation(res.getString("lat") + "," + res.getString("lng"));
                            if (res.has("student_lists")) {
                                JSONArray student_lists = res.getJSONArray("student_lists");
                                userInfo.setStudentList(student_lists.toString());
                                // Same bounds rule as for schools: an index at or past the new
                                // list's length resets to 0.
                                if (userInfo.getSelectedIndex() >= student_lists.length())
                                    userInfo.setSelectedIndex(0);
                            }

                            // Time-slot and session caches are cleared before new slot data is
                            // written, so nothing keeps the previous session's slots.
                            TimeSlots.clearInstance();
                            SessionUtils.clearInstance();
                            SpecificationInfo.clearInstance();
                            StudentInfo.clearInstance();
                            // A missing time_slots array is stored as an empty string.
                            userInfo.setTimeSlots(res.optJSONArray("time_slots") != null ? res.optJSONArray("time_slots").toString() : "");

                            // The stored specification is only replaced when the key exists; if
                            // present but not an array it becomes an empty string.
                            if (res.has("specification"))
                                userInfo.setSpecification(res.optJSONArray("specification") != null ? res.optJSONArray("specification").toString() : "");

                        }
                    }

                    // The restart runs on the main thread after 1000 ms; meanwhile events are
                    // re-enabled below and the indicator stays visible.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> restartHomeScreen(), 1000);
                } else {
                    // A success flag of false expects a messages object whose message text is
                    // shown; if that is missing, the JSONException path takes over.
                    v.setVisibility(View.GONE);
                    JSONObject messages = object.getJSONObject("messages");
                    AppToast.showToastTextOnUiThread(view.getActivity(),
                            messages.getString("message"));
                }
            } catch (JSONException e) {
                // Parse failures of any key above end here, after any UserInfo fields already
                // written before the failing key.
                v.setVisibility(View.GONE);
                e.printStackTrace();
                AppToast.showToastTextOnUiThread(view.getActivity(), view.getActivity().getString(R.string.internet_error));
            }
        } else {
            // A false status means the request itself failed, so the generic internet error string
            // is shown.
            v.setVisibility(View.GONE);
            AppToast.showToastTextOnUiThread(view.getActivity(), view.getActivity().getString(R.string.internet_error));
        }
        // Reached on every path while the view is attached, including success, undoing
        // disableEvents from changeSession.
        view.getActivity().enableEvents();
    }

    private void restartHomeScreen() {
        if (view == null) {
            return;
        }
        // CLEAR_TASK with NEW_TASK starts a fresh HomeScreen as the only activity of its task, so
        // it rebuilds from the new session's stored data.
        view.getActivity().startActivity(new Intent(view.getActivity(), HomeScreen.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        view.getActivity().finish();
    }

    @Override
    public boolean hasMenuId(int id) {
        // Only the drawer list, filled from server menus, is searched; the fixed entries such as
        // 1002 live in the menu list and are not found here.
        ArrayList<EduMenuItem> drawerItems = view.getDrawerItems();
        for (EduMenuItem item : drawerItems) {
            if (item.id == id)
                return true;
        }
        return false;
    }

    @Override
    public void loadVehicleDetails() {
        // The request is only sent when no vehicle topic is stored yet, so a stored topic prevents
        // resubscribing on later calls.
        if (TextUtils.isEmpty(view.getActivity().userInfo.getVehicleTopic())) {
            ApiRequest.getVehicleDetails(view.getActivity(), HomePresenterImpl::handleVehicleDetails);
        }
    }

    /**
     * Static and independent of the view: it reads UserInfo through the application context, so it
     * still works after onDestroy.
     */
    private static void handleVehicleDetails(boolean status, Object result) {
        if (status) {
            List<VehicleResult> vehicleResults = (List<VehicleResult>) result;
            // Only the first vehicle is used, and only when its id is positive.
            if (vehicleResults.size() > 0 && vehicleResults.get(0).vehicle_id > 0) {
                UserInfo userInfo = UserInfo.getInstance(EduApplication.getContext());
                // With school code ABC and vehicle id 12 the topic becomes ABC_TRANSPORT_12; it is
                // subscribed to and then stored, which stops later requests.
                String topic = userInfo.getSchoolCode() + "_TRANSPORT_" + vehicleResults.get(0).vehicle_id;
                FCMUtils.subscribeToTopic(topic);
                userInfo.setVehicleTopic(topic);
            }
        }
    }

    @Override
    public Fragment getFragment(EduMenuItem item) {
        // Always returns a new fragment; unknown ids never yield null because the default branch
        // builds a web view.
        UserInfo userInfo = view.getActivity().userInfo;
        Fragment fragment;
        switch (item.id) {
            case 1001:
                fragment = new FragmentHome();
                break;
            case 1:
                fragment = new FragmentUpdates();
                break;
            case 2:
                // This role list matches the one in handleChangeSession; those roles get
                // BaseAttendance, every other role gets FragmentAttendance.
                int roleId = userInfo.getRoleId();
                if (roleId == 8 || roleId == 39 || roleId == 2 || roleId == 1 || roleId == 9 || roleId == 22 || roleId == 3 || roleId == 20 || roleId == 25 || roleId == 26) {
                    fragment = new BaseAttendance();
                } else {
                    fragment = new FragmentAttendance();
                }
                break;
            case 3:
                // Role 4 sees student leaves to approve; all other roles get the general approvals
                // screen.
                if (userInfo.getRoleId() == 4) {
                    fragment = new StudentLeavesForApprovals();
                } else {
                    fragment = new FragmentApprovals();
                }
                break;
            case 4:
                fragment = new FragmentHomework();
                break;
            case 5:
                fragment = new SchoolIncomeFragment();
                break;
            case 6:
                fragment = new FragmentExpense();
                break;
            case 7:
                int feeRole = userInfo.getRoleId();
                // The principal roles of case 2 get the school's collections (ceologin), as they get
                // BaseAttendance there.
                if (feeRole == 5) {
                    fragment = new FragmentFee();
                } else if (feeRole == 8 || feeRole == 39 || feeRole == 2 || feeRole == 1 || feeRole == 9 || feeRole == 22 || feeRole == 3 || feeRole == 20 || feeRole == 25 || feeRole == 26) {
                    fragment = new FragmentSchoolFee();
                } else {
                    fragment = new TeacherFeeFragment();
                }
                break;
            case 8:
                fragment = new FragmentEvents();
                break;
            case 9:
                fragment = new FragmentGallery();
                break;
            case 10:
                fragment = new FragmentSchoolInformation();
                break;
            case 11:
                fragment = new FragmentTransport();
                break;
            case 12:
                fragment = new FragmentClassMates();
                break;
            case 14:
                fragment = new FragmentVehicleDetails();
                break;
            case 15:
                fragment = new FragmentExamination();
                break;
            case 16:
                if (userInfo.getRoleId() == 5) {
                    fragment = new FragmentResult();
                } else {
                    fragment = new FragmentSelectClass();
                }
                break;
            case 17:
                fragment = new FragmentTimeTable();
                break;
            case 18:
                fragment = new FragmentLeave();
                break;
            case 19:
                fragment = new FragmentMessageList();
                break;
            case 20:
                fragment = new FragmentSyllabusList();
                break;
            case 21:
                fragment = new FragmentPTM();
                break;
            case 22:
                if (userInfo.getRoleId() == 5) {
                    fragment = new FragEduChat();
                } else {
                    Bundle bundle = new Bundle();
                    // Role 5 opens its own chat screen directly; other roles get a user list with
                    // type 5 in its arguments.
                    bundle.putInt("type", 5);
                    fragment = new ChatUsersList();
                    fragment.setArguments(bundle);
                }
                break;
            case 23:
                fragment = new FragmentNotice();
                Bundle bundle1 = new Bundle();
                // Ids 23 and 28 share FragmentNotice and differ only by the type argument, 23 here
                // and 1 for id 28.
                bundle1.putInt("type", 23);
                fragment.setArguments(bundle1);
                break;
            case 24:
                fragment = new FragmentDiary();
                break;
            case 25:
                fragment = new FragmentVisitorList();
                break;
            case 26:
                fragment = new StudentsBirthdayFragment();
                break;
            case 27:
                fragment = new FragmentStudents();
                break;
            case 28:
                fragment = new FragmentNotice();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                fragment.setArguments(bundle);
                break;
            case 29:
                fragment = new FragmentReception();
                break;
            // These four ids share one fragment, which receives the menu id as type and the
            // entry's name for its content.
            case 30:
            case 31:
            case 32:
            case 33:
                Bundle b = new Bundle();
                b.putInt("type", item.id);
                b.putString("name", item.getName());
                fragment = new FragOtherUpdates();
                fragment.setArguments(b);
                break;
            case 34:
                fragment = new FragmentVirtualClass();
                break;
            case 35:
                // Role 5 gets the online exam questions; other roles get the admin question list.
                if (userInfo.getRoleId() == 5) {
                    fragment = new OnlineExamQuestionList();
                } else {
                    fragment = new AdminExamQuestionList();
                }
                break;
            // Any id without a case, such as 13, 36, 38 or 39, opens FragmentWebView with the id
            // passed as menu_id.
            default:
                Bundle data = new Bundle();
                data.putInt("menu_id", item.id);
                fragment = new FragmentWebView();
                fragment.setArguments(data);
                break;
        }
        return fragment;
    }

    public void loadMenus() {
        try {
            // The stored menus string must be a JSON array of objects each holding name and id;
            // any parse error jumps to the catch block.
            JSONArray menus = new JSONArray(view.getActivity().userInfo.getMenus());
            for (int i = 0; i < menus.length(); i++) {
                JSONObject menuObj = menus.getJSONObject(i);
                EduMenuItem menuItem = new EduMenuItem();
                menuItem.setName(menuObj.getString("name"));
                int id = menuObj.getInt("id");
                menuItem.id = id;
                // Only the icon depends on the id here; what each id opens is decided in
                // getFragment.
                switch (id) {
                    case 1:
                        menuItem.setIcon(R.drawable.icn_update);
                        break;
                    case 2:
                        menuItem.setIcon(R.drawable.icn_attendance);
                        break;
                    case 3:
                        menuItem.setIcon(R.drawable.icn_approval);
                        break;
                    case 4:
                    case 30:
                        menuItem.setIcon(R.drawable.icn_homework);
                        break;
                    case 5:
                        menuItem.setIcon(R.drawable.icn_income);
                        break;
                    case 6:
                        menuItem.setIcon(R.drawable.icn_expense);
                        break;
                    case 7:
                        menuItem.setIcon(R.drawable.icn_fee);
                        break;
                    case 8:
                        menuItem.setIcon(R.drawable.icn_event);
                        break;
                    case 9:
                        menuItem.setIcon(R.drawable.icn_gallery);
                        break;
                    case 10:
                        menuItem.setIcon(R.drawable.icn_schl_info);
                        // School information is not added to the drawer
                        continue;
                    case 11:
                        menuItem.setIcon(R.drawable.icn_locate);
                        break;
                    case 12:
                        menuItem.setIcon(R.drawable.icn_eclass);
                        break;
                    case 13:
                        menuItem.setIcon(R.drawable.icn_document);
                        break;
                    case 14:
                        menuItem.setIcon(R.drawable.icn_locate);
                        break;
                    case 15:
                        menuItem.setIcon(R.drawable.icn_exam);
                        break;
                    case 16:
                        menuItem.setIcon(R.drawable.icn_result);
                        break;
                    case 17:
                        menuItem.setIcon(R.drawable.icn_timetable);
                        break;
                    case 18:
                        menuItem.setIcon(R.drawable.icn_leave);
                        break;
                    case 19:
                        menuItem.setIcon(R.drawable.icn_message);
                        break;
                    case 20:
                        menuItem.setIcon(R.drawable.icn_syllabus);
                        break;
                    case 21:
                        menuItem.setIcon(R.drawable.icn_ptm);
                        break;
                    case 22:
                        menuItem.setIcon(R.drawable.icn_feedback);
                        break;
                    case 23:
                        menuItem.setIcon(R.drawable.icn_news_letter);
                        break;
                    case 24:
                        menuItem.setIcon(R.drawable.icn_diary);
                        break;
                    case 25:
                        menuItem.setIcon(R.drawable.icn_student_detail);
                        break;
                    case 26:
                        menuItem.setIcon(R.drawable.icn_birthday);
                        break;
                    case 27:
                        menuItem.setIcon(R.drawable.icn_student_detail);
                        break;
                    case 28:
                        menuItem.setIcon(R.drawable.icn_notice);
                        break;
                    case 29:
                        menuItem.setIcon(R.drawable.icn_enquiry);
                        break;
                    case 31:
                        menuItem.setIcon(R.drawable.icn_listening);
                        break;
                    case 32:
                        menuItem.setIcon(R.drawable.icn_rhymes);
                        break;
                    case 33:
                        menuItem.setIcon(R.drawable.icn_imp_info);
                        break;
                    case 34:
                        menuItem.setIcon(R.drawable.icn_virtual);
                        break;
                    case 35:
                        menuItem.setIcon(R.drawable.icn_exam);
                        break;
                    case 36:
                        menuItem.setIcon(R.drawable.ic_grievance);
                        break;
                    case 38:
                        menuItem.setIcon(R.drawable.icn_fee);
                        break;
                    case 39:
                        menuItem.setIcon(R.drawable.ic_gatepass);
                        break;
                    // Ids without a known icon get the generic web view icon, matching the web
                    // view getFragment opens for unknown ids.
                    default:
                        menuItem.setIcon(R.drawable.icn_webview);

                }
                view.getDrawerItems().add(menuItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Items parsed before the error stay in the drawer list; the user is then logged out
            // through the view.
            AppToast.showToastTextOnUiThread(view.getActivity(), "App menus are missing.");
            view.onLogoutSuccess();
        }
    }

    @Override
    public void logout(View v) {
        if (view == null) {
            return;
        }
        // Blocks repeated taps while the logout request is in flight; handleLogout restores it.
        v.setClickable(false);
        ApiRequest.logout(view.getActivity(), view.getActivity().userInfo,
                (status, result) -> handleLogout(v, status, result));
    }

    private void handleLogout(View v, boolean status, Object result) {
        if (view == null) {
            return;
        }
        // Clickability returns before the reply is checked, so a failed or refused logout leaves
        // the control usable again.
        v.setClickable(true);
        if (status) {
            try {
                JSONObject object = new JSONObject((String) result);
                // Only an explicit success logs the user out; a false status or false success flag
                // leaves the screen as is with no message.
                if (object.getBoolean("success")) {
                    view.onLogoutSuccess();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppToast.showToastStringResOnUiThread(view.getActivity(), R.string.an_internal_server_issue_found);
            }
        }
    }

}
