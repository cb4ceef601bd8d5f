/*
 * Drives the app's post creation and editing screens end to end under Robolectric, then checks
 * what reached the server's store and the feeds. A test signs in, opens a feed menu and fills a
 * form. It picks files through DeviceMedia or takes a photo through the camera shadows, then
 * sends. The IntentService the screen started is run on a separate thread, and the test reads the
 * "demo" school's records through school(). Screens are chained with follow() and answer(), which
 * hand each finished activity's result back to its caller, so calls must follow the order the app
 * starts its screens in.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.bramebex.activities.feedback.FragEduChat;
import com.bramebex.image_editing.EditPhotoActivity;
import com.bramebex.activities.login.SignInActivity;
import com.bramebex.activities.creation.AddMoreImage;
import com.bramebex.networkOperations.EditDiaryService;
import android.text.Editable;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.edit.EditAlmanacScreen;
import org.robolectric.shadows.ShadowActivity;
import android.app.Dialog;
import com.bramebex.fragments.notice.FragmentNotice;
import com.bramebex.models.NewsLatter;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import org.robolectric.shadows.ShadowCamcorderProfile;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.size.Size;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Calendar;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertFalse;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bramebex.activities.creation.CreateActivity;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.camera.CameraActivity;
import com.bramebex.filepicker.FilePickerActivity;
import com.bramebex.fragments.latestUpdates.impli.UpdateView;
import com.bramebex.models.ActivityLog;
import com.bramebex.networkOperations.PostingService;
import com.bramebex.stubserver.Store;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Creating and editing posts with their files (CreateActivity, EditAlmanacScreen, AddMoreImage,
 * PostingService and EditDiaryService uploading to the S3 replacement), against the server's
 * replacement; what is posted shows in its feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PostingTest extends AppTestBase {

    /** The device's media store as the picker reads it: a few pictures and a document. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates and the test share one list. A
         * file's position i is served under content id i + 1, so with device()'s order board.jpg
         * is 1, garden.jpg is 2 and notes.pdf is 3.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Nothing to prepare: the files are put in place by device() before any query.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the id, display name and size columns are offered, the OpenableColumns a picker
            // reads for a name and a length.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_display_name", OpenableColumns.SIZE});
            String id = uri.getLastPathSegment();
            for (int i = 0; i < files.size(); i++) {
                boolean document = files.get(i).getName().endsWith(".pdf");
                // A numeric last segment asks for one item: only row i with id i + 1 matches. Any
                // other last segment lists a kind: PDFs when the path contains "/file", pictures
                // otherwise. For example, ".../file/3" returns only notes.pdf, and a non-numeric
                // images path returns both JPEGs.
                if (id.matches("\\d+") ? id.equals(String.valueOf(i + 1)) : document == uri.getPath().contains("/file")) {
                    // The id column is 1-based to agree with getType and openFile, which subtract
                    // 1 to index the list.
                    cursor.addRow(new Object[]{i + 1, files.get(i).getName(), files.get(i).length()});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Expects a numeric last segment as served in the id column; the type comes from the
            // file extension alone.
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1).getName().endsWith(".pdf") ? "application/pdf" : "image/jpeg";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Read-only is enough, since the app only copies the picked file out.
            return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Writes are never made by the picker, so insert, delete and update change nothing and
         * report nothing changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs before each test. The static list is cleared first, because entries left from an
     * earlier test would shift every content id.
     */
    @Before
    public void device() throws IOException {
        DeviceMedia.files.clear();
        // The app's cache directory under Robolectric, so the files need no storage permission.
        File folder = RuntimeEnvironment.getApplication().getCacheDir();
        for (String name : new String[]{"board.jpg", "garden.jpg"}) {
            File picture = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                // A real 64×48 JPEG at quality 90, so code that decodes the picked file or makes a
                // thumbnail gets a valid image.
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            DeviceMedia.files.add(picture);
        }
        File notes = new File(folder, "notes.pdf");
        // Only a PDF header line; enough for a file whose name ends in .pdf and whose length is
        // not zero.
        Files.write(notes.toPath(), "%PDF-1.4 notes".getBytes(StandardCharsets.US_ASCII));
        DeviceMedia.files.add(notes);
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        // Granted ahead so the camera screen opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the device's back camera, which CameraView opens through Robolectric's camera shadows
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Cleared before adding, so each test sees exactly one camera, id 0, facing back.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, back);
        // Registers a profile for camera 0 at both low and 720p quality: MPEG-4 with H.264 video
        // at 1280×720 and 30 fps, and AAC audio. A CamcorderProfile lookup for either quality then
        // finds one.
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_720P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(30, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 4000000, 30, 1280, 720,
                    MediaRecorder.AudioEncoder.AAC, 128000, 44100, 1));
        }
    }

    /**
     * Tests read and also change this object directly, for example the bucket id, so assertions
     * see what the services wrote.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /** The feed's row of the post, scrolled to. */
    private static View row(UpdateView feed, int postId) {
        // The post must be in the feed's list. With indexOf at -1 there is no holder to return.
        int position = ids(feed).indexOf(postId);
        feed.getRecyclerView().scrollToPosition(position);
        // Idling lets the scroll lay out and bind the row. findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        shadowOf(getMainLooper()).idle();
        return feed.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Integer> ids(UpdateView feed) {
        List<Integer> ids = new ArrayList<>();
        // The feed's items are in display order, so index 0 is the post shown first.
        for (Object log : feed.getAlmanacList()) ids.add(((ActivityLog) log).id);
        return ids;
    }

    /** Taps the class chip of the create screen named so. */
    private static void pickClass(CreateActivity create, String name) {
        // Matches a chip by its exact text and clicks only the first match. With no match it fails
        // with the class name.
        com.google.android.flexbox.FlexboxLayout chips = create.findViewById(R.id.classSectionLayout);
        for (int i = 0; i < chips.getFlexItemCount(); i++) {
            TextView chip = (TextView) chips.getFlexItemAt(i);
            if (chip.getText().toString().equals(name)) {
                chip.performClick();
                return;
            }
        }
        throw new AssertionError("no class " + name);
    }

    /** The create screen's camera tile: CameraActivity, whose gallery opens the app's picker. */
    private static CameraActivity openCamera(CreateActivity create) {
        RecyclerView tiles = create.findViewById(R.id.mAttachmentView);
        // Position 0 of the attachment list is the tile that opens the camera.
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb).performClick();
        return follow(create, CameraActivity.class);
    }

    /** Picks the device's files named so through the camera screen's gallery. */
    private static void pickThroughCamera(CreateActivity create, String... names) {
        CameraActivity camera = openCamera(create);
        camera.findViewById(R.id.ivGallery).performClick();
        // The picker's result goes to the camera screen first. Only then does the camera screen
        // finish and pass the files on to create.
        pick(camera, follow(camera, FilePickerActivity.class), names);
        // the camera screen hands the picked files on
        answer(create, camera);
    }

    /**
     * Takes a photo with CameraActivity. CameraView opens the device's camera through Robolectric's
     * camera shadows, but its preview (a GL surface) never gets a surface here, so the camera
     * takes no picture itself: the test stands in for the device and hands CameraView a JPEG as
     * its camera engine does after the shutter.
     */
    private static void takePhoto(Activity caller, CameraActivity camera) throws Exception {
        View capture = camera.findViewById(R.id.ivCapture);
        // Pressing before the capture button turns clickable would do nothing, so the test waits
        // for it.
        waitFor(capture::isClickable);
        capture.performClick();
        CameraView view = camera.findViewById(R.id.camera);
        // PictureResult.Stub is built through reflection, since newInstance reaches a constructor
        // that is not public.
        PictureResult.Stub picture = newInstance(PictureResult.Stub.class);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.data = jpeg.toByteArray();
        picture.size = new Size(64, 48);
        picture.format = PictureFormat.JPEG;
        picture.facing = Facing.BACK;
        // mCameraCallbacks is private in CameraView; calling dispatchOnPictureTaken on it delivers
        // the JPEG along the path the shutter's result takes.
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        ((CameraEngine.Callback) callbacks.get(view)).dispatchOnPictureTaken(picture);
        // The camera screen finishes on its own once it has handled the picture; answer() asserts
        // it is finishing.
        waitFor(camera::isFinishing);
        answer(caller, camera);
    }

    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        // Only a no-argument constructor is looked up; a type without one makes
        // getDeclaredConstructor throw.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** Picks the day the given number of days from today in the date field's picker. */
    private static void pickDate(Activity screen, int viewId, int days) {
        screen.findViewById(viewId).performClick();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so two days after the 30th of a 30-day
        // month lands on the 2nd of the next.
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is 0-based, as updateDate expects, so the month needs no adjustment.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date listener, so the field shows the picked date before the next step.
        shadowOf(getMainLooper()).idle();
    }

    /** Checks the picker's rows named so, taps Done, and hands its result back as the system does. */
    private static void pick(Activity caller, FilePickerActivity picker, String... names) {
        ListView list = picker.findViewById(android.R.id.list);
        for (String name : names) {
            int position = 0;
            while (!list.getItemAtPosition(position).toString().equals(name)) position++;
            // getChildAt counts visible children. It agrees with the adapter position only while
            // the list has not scrolled, which holds for the short lists here.
            list.performItemClick(list.getChildAt(position), position, position);
        }
        // Menu.FIRST is the id this helper uses for the picker's Done action.
        picker.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST));
        answer(caller, picker);
    }

    /** Hands the finished screen's result to the one that started it. */
    private static void answer(Activity caller, Activity finished) {
        // A screen that has not finished has no final result, so handing it on would test nothing.
        assertTrue(finished.isFinishing());
        // The finished screen's own intent is passed as the request, so the caller's shadow
        // matches it to the startActivityForResult call it recorded.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idling lets onActivityResult's posted work run before the next assertion.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the posting service the screen started, off the main thread as the host does. */
    private static void runService(Activity screen, Class<? extends android.app.IntentService> service) throws InterruptedException {
        Intent intent = shadowOf(screen).getNextStartedService();
        // The next started service must be exactly the expected class, so a screen that started
        // another service fails here.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // create() runs onCreate, but not the looper that would normally call onHandleIntent.
        android.app.IntentService running = Robolectric.buildIntentService(service, intent).create().get();
        Thread thread = new Thread(() -> {
            try {
                // onHandleIntent is protected, so reflection is used to call it directly with the
                // same intent.
                java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(running, intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // A separate thread keeps the main looper free. Work the service posts back to the main
        // thread can still run while waitFor polls.
        thread.start();
        waitFor(() -> !thread.isAlive());
    }

    /** Posts the form and runs the posting service; answers the posts stored, once published. */
    private List<Store.Post> send(CreateActivity create) throws InterruptedException {
        // The count before sending marks where the new posts start in the store's list.
        int before = school().posts.size();
        create.findViewById(R.id.tvDone).performClick();
        runService(create, PostingService.class);
        List<Store.Post> posts = school().posts;
        // Waits until a post has been appended and the last one has status 1. The screen's posts
        // are then complete, including the media the service uploads.
        waitFor(() -> posts.size() > before && posts.get(posts.size() - 1).status == 1);
        // A copy is returned, so later changes to the store do not alter what the test checks. For
        // example, with 5 posts before and a two-class event, the posts at indices 5 and 6 are
        // returned.
        return new ArrayList<>(posts.subList(before, posts.size()));
    }

    private void assertStored(String url) {
        // Store objects are keyed from the bucket id onward. The URL's scheme and host are cut
        // off, and the remaining key must have been stored.
        assertNotNull(url, server.store().objects.get(url.substring(url.indexOf(school().aws.bucket_id))));
    }

    @Test
    public void teacherPostsHomeworkWithAPickedPhotoAndTheFeedShowsIt() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        // Menu 4 is the homework feed. Its fragment is also the UpdateView checked at the end.
        Fragment homework = FeedsTest.openMenu(home, 4);
        homework.requireView().findViewById(R.id.ivCreate).performClick();
        CreateActivity create = follow(home, CreateActivity.class);
        settle();
        pickClass(create, "Class 1 - A");
        ((TextView) create.findViewById(R.id.edtDes)).setText("Draw the school garden.");
        pickThroughCamera(create, "garden.jpg");
        // Two tiles: the camera tile at position 0 and the one picked photo.
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.mAttachmentView)).getAdapter().getItemCount());

        Store.Post post = send(create).get(0);
        assertTrue(create.isFinishing());
        assertEquals(3, post.type);
        // 102 is the teacher's user id, the same id the other tests see on the teacher's records.
        assertEquals(102, post.sender_id);
        // The chip picked above is stored as class section 11.
        assertEquals(11, post.class_section_id);
        assertEquals("Draw the school garden.", post.description);
        assertEquals(1, post.media.size());
        assertEquals("image/jpeg", post.media.get(0).media_type);
        assertStored(post.media.get(0).file_name);
        // Both the photo and its thumbnail must have been uploaded to the store.
        assertStored(post.media.get(0).thumb_name);

        answer(home, create);
        UpdateView feed = (UpdateView) homework;
        pullToRefresh(homework.requireView().findViewById(R.id.swiperefersh));
        // The refreshed feed lists the newest post first, so the new post's id must lead it.
        waitFor(() -> !ids(feed).isEmpty() && ids(feed).get(0) == post.id);
    }

    @Test
    public void principalPostsAnEventWithACameraPhotoWhichItRequires() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        Fragment events = FeedsTest.openMenu(home, 8);
        events.requireView().findViewById(R.id.ivCreate).performClick();
        CreateActivity create = follow(events.requireActivity(), CreateActivity.class);
        settle();
        ((TextView) create.findViewById(R.id.edtTitle)).setText("Science fair");
        ((TextView) create.findViewById(R.id.edtDes)).setText("Projects in the main hall.");
        pickDate(create, R.id.tvStartDate, 1);
        pickDate(create, R.id.tvEndDate, 2);
        View post = create.findViewById(R.id.tvDone);
        // an event is posted with a photo or video only
        assertFalse(post.isClickable());
        takePhoto(create, openCamera(create));
        assertTrue(post.isClickable());

        Store.Post event = send(create).get(0);
        assertEquals(6, event.type);
        assertEquals("Science fair", event.title);
        // With no class picked, the principal's event is stored with section 0 and notice_for 1.
        assertEquals(0, event.class_section_id);
        assertEquals(1, event.notice_for);
        assertEquals(1, event.media.size());
        // The camera names its pictures with the IMG_ prefix.
        assertTrue(event.media.get(0).media_name.startsWith("IMG_"));
        assertStored(event.media.get(0).file_name);

        answer(home, create);
        UpdateView feed = (UpdateView) events;
        pullToRefresh(events.requireView().findViewById(R.id.swiperefersh));
        waitFor(() -> !ids(feed).isEmpty() && ids(feed).get(0) == event.id);
    }

    /** Taps the row of the open bottom sheet's list that starts so, then its OK when it has one. */
    private static void pickInSheet(String text, boolean ok) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = sheet.findViewById(R.id.mBottomList);
        int position = 0;
        while (!list.getItemAtPosition(position).toString().startsWith(text)) position++;
        list.performItemClick(list.getChildAt(position), position, position);
        // Multi-select sheets need OK to apply the choice; the template sheet applies on the tap
        // itself.
        if (ok) {
            sheet.findViewById(R.id.ok).performClick();
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void principalSendsANoticeToAPickedTeacherWhoIsNotified() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        // Menu 28 is the notice list. Its id is also the push type checked below.
        FragmentNotice notices = FeedsTest.openMenu(home, 28);
        notices.requireView().findViewById(R.id.ivCreate).performClick();
        CreateActivity create = follow(home, CreateActivity.class);
        settle();
        // Choosing staff, then single users, opens the sheet of people to send to.
        create.findViewById(R.id.tvStaff).performClick();
        create.findViewById(R.id.tvSelectUsers).performClick();
        settle();
        pickInSheet("Rahul Verma", true);
        ((TextView) create.findViewById(R.id.edtTitle)).setText("Holiday");
        create.findViewById(R.id.ivSmsTemplate).performClick();
        settle();
        pickInSheet("School stays closed", false);
        // Choosing a template fills the description with that template's full text, here the
        // school's first template.
        assertEquals(school().sms_templates.get(0), ((TextView) create.findViewById(R.id.edtDes)).getText().toString());

        Store.Post notice = send(create).get(0);
        assertEquals(1, notice.type);
        assertEquals(0, notice.class_section_id);
        // notice_for 4 goes with a notice sent to picked staff users.
        assertEquals(4, notice.notice_for);
        assertEquals(Arrays.asList(102), notice.send_to_user_ids);
        // the teacher it was sent to gets a push that opens it, the other staff none
        assertEquals(1, school().pushes.size());
        Store.Push push = school().pushes.get(0);
        assertEquals(102, push.user_id);
        assertEquals("28", push.data.get("type"));
        // The push carries the new notice's id, so tapping it can open that notice.
        assertEquals(String.valueOf(notice.id), push.data.get("activity_id"));

        // Reopening the menu fetches the list again, and the new notice comes first.
        FragmentNotice reopened = FeedsTest.openMenu(home, 28);
        assertEquals("Holiday", ((NewsLatter) reopened.getAlmanacList().get(0)).notice_subject);
    }

    /**
     * Kept by openEdit, so a test can hand the edit screen's result back to the details screen
     * that started it. It is overwritten on each call.
     */
    private ActivityDetailsScreen details;

    /** The homework feed's post, opened in its details screen. */
    private static ActivityDetailsScreen openDetails(HomeScreen home, int postId) throws InterruptedException {
        // Opens the homework menu anew each time, so the row comes from a fresh list.
        row((UpdateView) FeedsTest.openMenu(home, 4), postId).performClick();
        shadowOf(getMainLooper()).idle();
        ActivityDetailsScreen details = follow(home, ActivityDetailsScreen.class);
        settle();
        return details;
    }

    /** The homework feed's post, opened in its details screen and its edit screen. */
    private EditAlmanacScreen openEdit(HomeScreen home, int postId) throws InterruptedException {
        details = openDetails(home, postId);
        details.findViewById(R.id.tvEdit).performClick();
        return follow(details, EditAlmanacScreen.class);
    }

    /** Attaches the device's notes.pdf through the system's document picker. */
    private static void attachNotes(EditAlmanacScreen edit) {
        edit.findViewById(R.id.llDocument).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // ".../file/3" is DeviceMedia's id 3, notes.pdf, since device() adds it third.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/file/3")));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void principalEditsHomeworkAddingADocumentAndKeepsItsPhoto() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        // Post 1003 starts with one photo, media 2003.
        EditAlmanacScreen edit = openEdit(home, 1003);
        ((TextView) edit.findViewById(R.id.description)).setText("Science: draw a leaf and label it.");
        attachNotes(edit);
        RecyclerView files = edit.findViewById(R.id.mAttachmentView);
        // Two tiles: the post's existing photo and the newly attached document.
        assertEquals(2, files.getAdapter().getItemCount());

        TextView update = edit.findViewById(R.id.tvUpdate);
        List<String> shown = new ArrayList<>();
        // Records every text the update button shows while the service runs, so the check below
        // sees the progress texts as well as the last one.
        update.addTextChangedListener(new AppCompactUtils.TextChangeListener() {
            @Override
            public void afterTextChanged(Editable text) {
                shown.add(text.toString());
            }
        });
        update.performClick();
        runService(edit, PostingService.class);
        waitFor(edit::isFinishing);
        // each file's upload is told as progress, not as a failed save
        assertTrue(shown.toString(), shown.stream().allMatch(text -> text.startsWith("Saving")));
        Store.Post post = school().post(1003);
        assertEquals("Science: draw a leaf and label it.", post.description);
        assertEquals(2, post.media.size());
        // Existing media keep their ids and order; the new file is appended after them.
        assertEquals(2003, post.media.get(0).id);
        assertEquals("notes.pdf", post.media.get(1).media_name);
        // m_type 4 is how the document is stored, unlike the photo.
        assertEquals(4, post.media.get(1).m_type);
        assertStored(post.media.get(1).file_name);

        // the details screen closes on the edit, and the feed reloads
        answer(details, edit);
        answer(home, details);
        // The fragment in homeContainer is the homework feed openDetails opened last.
        UpdateView feed = (UpdateView) home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
        waitFor(() -> feed.getAlmanacList().stream().anyMatch(log -> ((ActivityLog) log).id == 1003
                && ((ActivityLog) log).description.equals(post.description)));
    }

    @Test
    public void aFailedUploadLeavesThePostAsItWasAndTheEditScreenSaysSo() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        EditAlmanacScreen edit = openEdit(home, 1003);
        ((TextView) edit.findViewById(R.id.description)).setText("Science: draw a leaf.");
        attachNotes(edit);
        // the school's bucket is gone: S3 refuses the upload
        school().aws.bucket_id = "closed";

        TextView update = edit.findViewById(R.id.tvUpdate);
        update.performClick();
        runService(edit, PostingService.class);
        // the screen takes touches again and its button is back to its colour, to try again
        waitFor(() -> (edit.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        assertEquals(ContextCompat.getColor(edit, R.color.orange), ((ColorDrawable) update.getBackground()).getColor());
        assertFalse(edit.isFinishing());
        Store.Post post = school().post(1003);
        // The post keeps its single photo and old description: nothing of the failed edit is
        // stored.
        assertEquals(1, post.media.size());
        assertFalse(post.description.contains("leaf"));
    }

    @Test
    public void teacherEditsADiaryPageAddingAPhoto() throws Exception {
        HomeScreen home = signIn("teacher", "teacher123");
        // Menu 24 is the diary feed. Its rows have an edit icon that opens AddMoreImage.
        UpdateView diary = (UpdateView) FeedsTest.openMenu(home, 24);
        row(diary, 1013).findViewById(R.id.ivEdit).performClick();
        AddMoreImage page = follow(home, AddMoreImage.class);
        page.findViewById(R.id.gallery).performClick();
        pick(page, follow(page, FilePickerActivity.class), "board.jpg");
        ((TextView) page.findViewById(R.id.msg)).setText("Class 1 - A planted beans today.");

        page.findViewById(R.id.send).performClick();
        // Diary pages are saved by EditDiaryService rather than PostingService.
        runService(page, EditDiaryService.class);
        waitFor(page::isFinishing);
        Store.Post post = school().post(1013);
        assertEquals("Class 1 - A planted beans today.", post.description);
        // The page keeps its class section 11.
        assertEquals(11, post.class_section_id);
        assertEquals(1, post.media.size());
        assertEquals("board.jpg", post.media.get(0).media_name);
        assertStored(post.media.get(0).file_name);
        assertStored(post.media.get(0).thumb_name);

        answer(home, page);
        waitFor(() -> diary.getAlmanacList().stream().anyMatch(log -> ((ActivityLog) log).id == 1013
                && ((ActivityLog) log).description.equals(post.description)));
    }

    /** The user's event for the students of every class they may pick; answers the posts made. */
    private List<Store.Post> eventForEveryClass(HomeScreen home) throws Exception {
        // Shared by both roles in the next test, so each run fills the same fields.
        Fragment events = FeedsTest.openMenu(home, 8);
        events.requireView().findViewById(R.id.ivCreate).performClick();
        CreateActivity create = follow(home, CreateActivity.class);
        settle();
        ((TextView) create.findViewById(R.id.edtTitle)).setText("Drawing contest");
        ((TextView) create.findViewById(R.id.edtDes)).setText("Crayons are given out.");
        pickDate(create, R.id.tvStartDate, 3);
        // Start and end are the same day, three days ahead.
        pickDate(create, R.id.tvEndDate, 3);
        create.findViewById(R.id.tvStudent).performClick();
        // Select-all covers every class the signed-in user may choose.
        create.findViewById(R.id.tvSelectAll).performClick();
        // An event needs a photo before it can be sent, as the earlier event test shows.
        takePhoto(create, openCamera(create));
        return send(create);
    }

    @Test
    public void anEventForEveryClassIsOneSchoolPostOnlyForTheSchoolWideRoles() throws Exception {
        // a teacher's event for all their classes is one post per class
        HomeScreen home = signIn("teacher", "teacher123");
        List<Store.Post> posts = eventForEveryClass(home);
        // Section 11 comes before 13, the order the two posts are stored in.
        assertEquals(Arrays.asList(11, 13), Arrays.asList(posts.get(0).class_section_id, posts.get(1).class_section_id));
        // notice_for 5 goes with an event for students, for both roles.
        assertEquals(5, posts.get(0).notice_for);

        // the principal's (role 2) is one post for the whole school
        home.appLogout();
        SignInActivity signIn = follow(home, SignInActivity.class);
        fillAndSignIn(signIn, "principal", "principal123");
        waitFor(signIn::isFinishing);
        home = follow(signIn, HomeScreen.class);
        settle();
        posts = eventForEveryClass(home);
        assertEquals(1, posts.size());
        // Section 0 with notice_for 5 marks the single post for the whole school's students.
        assertEquals(0, posts.get(0).class_section_id);
        assertEquals(5, posts.get(0).notice_for);
    }

    @Test
    public void principalEditsAnEventRemovingItsVideo() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        UpdateView events = (UpdateView) FeedsTest.openMenu(home, 8);
        // Event 1005's edit icon reopens CreateActivity filled with the stored event.
        row(events, 1005).findViewById(R.id.ivEdit).performClick();
        CreateActivity create = follow(home, CreateActivity.class);
        settle();
        // The stored start date is shown as is, and the same value is sent back unchanged.
        assertEquals("2025-03-20", ((TextView) create.findViewById(R.id.tvStartDate)).getText().toString());
        RecyclerView files = create.findViewById(R.id.mAttachmentView);
        // Three tiles: the camera tile and the event's two stored files.
        assertEquals(3, files.getAdapter().getItemCount());
        // Position 2 is the event's second file; deleting it leaves the camera tile and one file.
        files.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDelete).performClick();
        assertEquals(2, files.getAdapter().getItemCount());
        ((TextView) create.findViewById(R.id.edtTitle)).setText("Sports day and prize giving");

        create.findViewById(R.id.tvDone).performClick();
        runService(create, PostingService.class);
        waitFor(create::isFinishing);
        Store.Post event = school().post(1005);
        assertEquals("Sports day and prize giving", event.title);
        assertEquals("2025-03-20", event.start_date);
        assertEquals(1, event.media.size());
        // Only the kept file, media 2004, stays on the stored event.
        assertEquals(2004, event.media.get(0).id);

        answer(home, create);
        waitFor(() -> events.getAlmanacList().stream().anyMatch(log -> ((ActivityLog) log).id == 1005
                && ((ActivityLog) log).title.equals(event.title)));
    }

    @Test
    public void aParentCommentsWithACameraPhotoDrawnOnInTheEditor() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        ActivityDetailsScreen details = openDetails(home, 1003);
        // The comments are in the details screen's fragment tagged "FragEduChat".
        FragEduChat chat = (FragEduChat) details.getSupportFragmentManager().findFragmentByTag("FragEduChat");
        // Post 1003 has one comment to begin with, so the new one becomes the second.
        waitFor(() -> chat.getFeedbackList().size() == 1);
        chat.requireView().findViewById(R.id.ivAttach).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        CameraActivity camera = follow(details, CameraActivity.class);
        takePhoto(details, camera);
        // The name of the file the camera saved, kept to compare against the edited file's name.
        String taken = shadowOf(camera).getResultIntent().getData().getLastPathSegment();

        // the photo goes to the editor: a brush stroke, then the eraser over part of it
        EditPhotoActivity editor = follow(details, EditPhotoActivity.class);
        // The editor's content root: child 0 is the photo view, child 1 the row of buttons.
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        View photo = root.getChildAt(0);
        ViewGroup buttons = (ViewGroup) root.getChildAt(1);
        RecyclerView tools = (RecyclerView) buttons.getChildAt(0);
        // Tool 0 then tool 1, each followed by a stroke from (10 + tool × 5, 10) to (60, 40). The
        // second stroke starts at x = 15, over part of the first.
        for (int tool = 0; tool < 2; tool++) {
            tools.findViewHolderForAdapterPosition(tool).itemView.performClick();
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10 + tool * 5, 10, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
            photo.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        }
        // Child 2 of the button row saves the edited photo and finishes the editor.
        buttons.getChildAt(2).performClick();
        answer(details, editor);
        // Without the NO_EDIT extra, the result carries an edited photo.
        assertFalse(shadowOf(editor).getResultIntent().hasExtra("NO_EDIT"));
        String attached = ((TextView) chat.requireView().findViewById(R.id.tvFile)).getText().toString();
        // The edited photo is saved as a new IMG_ file, so its name differs from the camera's.
        assertTrue(attached, attached.startsWith("IMG_") && !attached.equals(taken));

        chat.requireView().findViewById(R.id.ivSend).performClick();
        // The comment is sent without a service, so the test waits for the store to hold two
        // comments.
        waitFor(() -> school().post(1003).comments.size() == 2);
        Store.Comment comment = school().post(1003).comments.get(1);
        assertEquals(attached, comment.media_name);
        // The comment's file path must point to an uploaded object.
        assertStored(comment.file_path);
    }
}
