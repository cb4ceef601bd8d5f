/*
 * Robolectric tests that drive the app's media and page screens end to end against the local test
 * server and its seeded school. Each test edits the stored school data first, then signs in, opens
 * a menu or post, taps through, and follows the activity or dialog that was started. The private
 * helpers do the taps and then idle the main looper, so that posted work and started activities
 * are recorded before anything is asserted. The tests share one store: data changed before sign-in
 * is what the server returns on every later request in the same test.
 */
package com.bramebex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.content.ClipData;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramebex.activities.SplashScreen;
import com.bramebex.activities.activity_details.ActivityDetailsScreen;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.activities.show_images.ShowAttachments;
import com.bramebex.activities.show_images.ShowImages;
import com.bramebex.activities.updation.UpdateActivity;
import com.bramebex.activities.webview.EduInnoWebviewActivity;
import com.bramebex.fragments.contentview.FragmentWebView;
import com.bramebex.fragments.event.FragmentEvents;
import com.bramebex.fragments.fee.FragmentFee;
import com.bramebex.fragments.latestUpdates.FragmentUpdates;
import com.bramebex.fragments.latestUpdates.impli.UpdateView;
import com.bramebex.fragments.virtualclass.FragmentVirtualClass;
import com.bramebex.pdf.PDFViewer;
import com.bramebex.player.AudioPlayer;
import com.bramebex.player.PlayerActivity;
import com.bramebex.stubserver.Store;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Viewing media and pages: images and attachments, the PDF viewer, the audio and video players,
 * YouTube links, the virtual class (menu 34), a menu's web page, in-app pages and the update
 * screen, against the server's replacement and its seeded posts.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTestBase {

    /**
     * Every test reads and edits the same "demo" school through this, so changes to its posts or
     * app settings take effect on the server's next response.
     */
    private Store.School school() {
        return server.store().school("demo");
    }

    /** The address the server serves a stored file at. */
    private String served(String path) {
        // Builds the loopback address at the server's current port with the path after a slash, so
        // "media/rhyme.mp3" becomes the address the app receives for that file.
        return "http://127.0.0.1:" + server.port() + "/" + path;
    }

    /**
     * Builds a media row with the display name taken after the first slash: "media/sports-day.jpg"
     * gives "sports-day.jpg". With no slash, indexOf returns -1, so the whole name is kept. type
     * goes to m_type, mime to media_type, and isDownload to is_download.
     */
    private static Store.Media media(int id, String file, int type, String mime, int isDownload) {
        Store.Media m = new Store.Media();
        m.id = id;
        m.file_name = file;
        m.media_name = file.substring(file.indexOf('/') + 1);
        m.media_type = mime;
        m.m_type = type;
        m.is_download = isDownload;
        return m;
    }

    /**
     * String.valueOf turns a null toolbar title into the text "null" instead of throwing, so a
     * missing title shows up as a failed equality check.
     */
    private static String title(Activity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /** Taps the details screen's media tile at the position. */
    private static void tapMedia(ActivityDetailsScreen details, int position) {
        // The list is scrolled first because RecyclerView binds holders only for laid-out
        // positions, and findViewHolderForAdapterPosition returns null for an unbound one. The
        // idle after scrolling lets that layout run before the holder is looked up.
        RecyclerView media = details.findViewById(R.id.mRecyclerView);
        media.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        media.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The idle after the click lets the started activity or the shown dialog be recorded
        // before the caller looks for it.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the link with the address in the text: the text's link movement method dispatches it. */
    private static void tapLink(TextView text, String url) throws Exception {
        // The URL must match the span's text exactly. The tap goes through the TextView's own
        // movement method, so the app's registered link handler decides what the link opens,
        // rather than URLSpan's default view intent.
        Spanned spanned = (Spanned) text.getText();
        for (URLSpan span : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
            if (span.getURL().equals(url)) {
                // dispatchUrlClick is private in BetterLinkMovementMethod, so reflection is used.
                // If the TextView has any other movement method, invoke throws.
                Method dispatch = BetterLinkMovementMethod.class.getDeclaredMethod("dispatchUrlClick", TextView.class, ClickableSpan.class);
                dispatch.setAccessible(true);
                dispatch.invoke(text.getMovementMethod(), text, span);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no URLSpan in the text carries the address.
        throw new AssertionError("no link " + url);
    }

    /** The first view of the type under the root. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself is checked first, then each child subtree in
        // order. null means no match anywhere below.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The page of a ShowImages pager, tapped. */
    private static void tapPage(ShowImages images, int position) {
        // The pager is moved to the page and idled so the adapter instantiates it. The page is
        // then found by its Integer tag equal to the position, which the adapter must set; a
        // missing tag makes performClick throw.
        ViewPager pager = images.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        shadowOf(getMainLooper()).idle();
        pager.findViewWithTag(position).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static DownloadManager.Request lastDownload(Context context) {
        // The shadow download manager keeps every enqueued request in order, so the last index is
        // the newest. With none enqueued, the index is -1 and the lookup fails.
        org.robolectric.shadows.ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    @Test
    public void aPostsImageOpensAtItsPlaceAmongTheImagesAndIsSharedWhereAllowed() throws Exception {
        // a document first: the tapped image's place among the images alone is what the pager shows
        Store.Post post = school().post(1001);
        // Post 1001 now has a document at index 0 and a non-downloadable image at the end. With
        // isDownload 0, sharing the appended image is refused.
        post.media.add(0, media(2101, "media/holiday-homework.pdf", 4, "application/pdf", 1));
        post.media.add(media(2102, "media/sports-day.jpg", 1, "image/jpeg", 0));
        HomeScreen home = signIn("principal", "principal123");
        FragmentUpdates updates = FeedsTest.openMenu(home, 1);
        ActivityDetailsScreen details = FeedsTest.openPost(home, updates, 1001);
        // Adapter position 2 is the appended image. The pager counts images only, so it reads "2
        // of 2", not "3 of 3".
        tapMedia(details, 2);

        ShowImages images = follow(details, ShowImages.class);
        shadowOf(getMainLooper()).idle();
        assertEquals("2 of 2", title(images));
        // taps within two seconds of opening are not taken
        Thread.sleep(2100);
        // The current page is sports-day.jpg, whose is_download is 0, so sharing it gives the
        // refusal toast instead of fetching the file.
        shadowOf(images).clickMenuItem(R.id.share);
        assertEquals("Download/Share is not allowed for this.", ShadowToast.getTextOfLatestToast());

        // the worksheet is fetched into the app's files and handed to a sharing app
        ((ViewPager) images.findViewById(R.id.viewpager)).setCurrentItem(0);
        shadowOf(getMainLooper()).idle();
        assertEquals("1 of 2", title(images));
        // Without an app that takes image sends, there would be no share target to start.
        installApp(images, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        shadowOf(images).clickMenuItem(R.id.share);
        // The file is fetched before the share starts, so the started activity only shows up after
        // that work finishes.
        waitFor(() -> shadowOf(images).peekNextStartedActivity() != null);
        // The started activity is a chooser, which carries the real send intent in EXTRA_INTENT.
        // Its stream points at the fetched copy, named after the stored image.
        Intent share = shadowOf(images).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).getPath().endsWith("worksheet.png"));
    }

    @Test
    public void aPdfOpensFromItsAddressAndFromTheFileAnAttachmentFetched() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        // a homework's view-only sheet streams from the server into the viewer
        UpdateView homework = FeedsTest.openMenu(home, 4);
        // Post 1003 in menu 4 has the view-only plant-cell sheet as its first media tile.
        ActivityDetailsScreen details = FeedsTest.openPost(home, homework, 1003);
        tapMedia(details, 0);
        PDFViewer fromUrl = follow(details, PDFViewer.class);
        // The viewer gets the served address itself in the "url" extra, not a local copy.
        assertEquals(served("media/plant-cell.pdf"), fromUrl.getIntent().getStringExtra("url"));
        // The title changes to the page count only after the streamed document renders. "1 of 2"
        // means it has two pages.
        waitFor(() -> title(fromUrl).equals("1 of 2"));

        // an event's view-only attachment is fetched into the app's files and opened from there
        details.finish();
        FragmentEvents events = FeedsTest.openMenu(home, 8);
        FeedsTest.row(events, 1006).itemView.findViewById(R.id.ivThumb).performClick();
        ShowAttachments attachments = follow(home, ShowAttachments.class);
        assertEquals("1 of 1", title(attachments));
        tapPage(attachments, 0);
        waitFor(() -> shadowOf(attachments).peekNextStartedActivity() != null);
        PDFViewer fromFile = follow(attachments, PDFViewer.class);
        // A path starting with "/" shows the viewer was given the fetched local file, not the
        // server address as before.
        assertTrue(fromFile.getIntent().getStringExtra("url").startsWith("/"));
        waitFor(() -> title(fromFile).equals("1 of 1"));
        // A TextView somewhere under pdfView shows the viewer has built its content from the local
        // file.
        assertNotNull(find(fromFile.findViewById(R.id.pdfView), TextView.class));
    }

    @Test
    public void aPostsAudioPlaysInThePlayerAndStopsWhenClosed() throws Exception {
        String url = served("media/rhyme.mp3");
        // Robolectric's shadow media player needs info registered for a data source before it can
        // be prepared: here a 5000 ms duration and 0 ms preparation delay for the served MP3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        HomeScreen home = signIn("principal", "principal123");
        FragmentUpdates updates = FeedsTest.openMenu(home, 1);
        ActivityDetailsScreen details = FeedsTest.openPost(home, updates, 1002);
        tapMedia(details, 0);

        // The audio opens as a dialog on the details screen, not as a new activity, so it is read
        // from the shadow's latest dialog.
        AudioPlayer player = (AudioPlayer) ShadowDialog.getLatestDialog();
        assertTrue(player.isShowing());
        // 1600 ms of playback: the timer shows whole seconds, 1600 ms reads 00:01 and the 5000 ms
        // length reads 00:05.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        TextView time = player.findViewById(R.id.tvTime);
        assertEquals("00:01 / 00:05", time.getText().toString());
        // The seek bar's range is the duration in milliseconds, so its max equals the registered
        // 5000.
        assertEquals(5000, ((SeekBar) player.findViewById(R.id.sbProgress)).getMax());
        ImageView play = player.findViewById(R.id.ivPlay);
        // While playing, the toggle shows the pause icon.
        assertEquals(R.drawable.ic_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // paused, the time stands still
        play.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("00:01 / 00:05", time.getText().toString());
        player.dismiss();
        shadowOf(getMainLooper()).idle();
        assertFalse(player.isShowing());
    }

    @Test
    public void anEventsVideoPlaysFromItsAttachments() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentEvents events = FeedsTest.openMenu(home, 8);
        // Event 1005 has two attachments. Its thumbnail opens them from the home screen, starting
        // at the first.
        FeedsTest.row(events, 1005).itemView.findViewById(R.id.ivThumb).performClick();
        ShowAttachments attachments = follow(home, ShowAttachments.class);
        assertEquals("1 of 2", title(attachments));

        // The second page is the video. Tapping it starts the player activity with its address.
        tapPage(attachments, 1);
        PlayerActivity player = follow(attachments, PlayerActivity.class);
        VideoView video = find(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(served("media/assembly.mp4"), shadowOf(video).getVideoURIString());
        // START shows the player called start() on the VideoView, not just set its URI.
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void aYoutubeLinkOpensThePlayerWithItsVideo() throws Exception {
        HomeScreen home = signIn("principal", "principal123");
        FragmentUpdates updates = FeedsTest.openMenu(home, 1);
        ActivityDetailsScreen details = FeedsTest.openPost(home, updates, 1002);
        tapLink(details.findViewById(R.id.description), "https://www.youtube.com/watch?v=ZyXwVuTsRqP");
        // the player waits for the platform to report the network
        details.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();

        // The player is a dialog fragment added under the "YoutubePlayer" tag, and its dialog must
        // be showing.
        DialogFragment sheet = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("YoutubePlayer");
        assertTrue(sheet.getDialog().isShowing());
        WebView web = find(sheet.requireView(), WebView.class);
        // The page inside the WebView talks to the app through the "YouTubePlayerBridge"
        // JavaScript interface, so calling it directly stands in for the page's script.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        // the player's page reports itself ready, as it does once loaded
        bridge.sendYouTubeIFrameAPIReady();
        // The API-ready call comes first, then player-ready. Only after both does the player load
        // the video.
        bridge.sendReady();
        shadowOf(getMainLooper()).idle();
        String call = shadowOf(web).getLastLoadedUrl();
        // The video id is the link's v parameter, passed as the first argument of loadVideo.
        assertTrue(call, call.startsWith("javascript:loadVideo('ZyXwVuTsRqP'"));
    }

    @Test
    public void aParentWatchesTheChildsVirtualClassOfASubjectAndIsMarkedPresent() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentVirtualClass classes = FeedsTest.openMenu(home, 34);
        // The parent sees classes 1031 and 1032 from menu 34.
        assertEquals(Arrays.asList(1031, 1032), FeedsTest.ids(classes));

        View subject = classes.requireView().findViewById(R.id.ivSubject);
        // The subject icon appears only after the list has loaded, so the test waits for it before
        // tapping.
        waitFor(() -> subject.getVisibility() == View.VISIBLE);
        subject.performClick();
        ListView subjects = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // The bottom sheet lists three entries, with Mathematics at position 1. Picking it reloads
        // the list with only 1031.
        assertEquals(3, subjects.getCount());
        assertEquals("Mathematics", subjects.getItemAtPosition(1).toString());
        // The clicked view is passed as null; the item listener works from the position and id,
        // both 1.
        subjects.performItemClick(null, 1, 1);
        FeedsTest.waitLoaded(classes);
        assertEquals(Arrays.asList(1031), FeedsTest.ids(classes));

        ActivityDetailsScreen details = FeedsTest.openPost(home, classes, 1031);
        details.findViewById(R.id.tvWatchClass).performClick();
        // Watching opens the class's video link through a plain view intent, not an in-app player.
        Intent watch = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        assertEquals("https://www.youtube.com/watch?v=FrAcTi0nS01", watch.getDataString());
        // Joining is also posted to the server, which records it on the stored post in the
        // background, so the test waits for the one join.
        waitFor(() -> school().post(1031).joined.size() == 1);
        Store.VcJoin join = school().post(1031).joined.get(0);
        assertEquals(103, join.user_id);
        // The recorded join carries the user id and the student session id the server links to the
        // signed-in parent.
        assertEquals(9002, join.student_session_id);
    }

    @Test
    public void virtualClassesAreListedByTheChosenClassSubjectAndDate() throws Exception {
        // Today is formatted in the default time zone in the same yyyy-MM-dd form the filter text
        // later shows. Post 1033 is set to that day at 09:00.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        school().post(1033).created_date = today + " 09:00:00";
        HomeScreen home = signIn("principal", "principal123");
        FragmentVirtualClass classes = FeedsTest.openMenu(home, 34);
        // The principal sees all three classes, with 1033, dated today, listed first.
        assertEquals(Arrays.asList(1033, 1031, 1032), FeedsTest.ids(classes));

        View filter = classes.requireView().findViewById(R.id.ivFilter);
        waitFor(() -> filter.getVisibility() == View.VISIBLE);
        filter.performClick();
        ListView sections = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // The filter sheet offers sections. Position 1, "Class 2 - A", narrows the list to 1031
        // and 1032.
        assertEquals("Class 2 - A", sections.getItemAtPosition(1).toString());
        sections.performItemClick(null, 1, 1);
        FeedsTest.waitLoaded(classes);
        assertEquals(Arrays.asList(1031, 1032), FeedsTest.ids(classes));

        classes.requireView().findViewById(R.id.ivSubject).performClick();
        ListView subjects = ShadowDialog.getLatestDialog().findViewById(R.id.mBottomList);
        // For that section the subject sheet has four entries. Position 0, English, leaves only
        // 1032.
        assertEquals(4, subjects.getCount());
        subjects.performItemClick(null, 0, 0);
        FeedsTest.waitLoaded(classes);
        TextView filterText = classes.requireView().findViewById(R.id.tvFilter);
        // The filter label joins section and subject with a newline.
        assertEquals("Class 2 - A\nEnglish", filterText.getText().toString());
        assertEquals(Arrays.asList(1032), FeedsTest.ids(classes));

        // The close icon clears both filters, and all three classes come back.
        classes.requireView().findViewById(R.id.ivClose).performClick();
        FeedsTest.waitLoaded(classes);
        assertEquals(3, FeedsTest.ids(classes).size());
        classes.requireView().findViewById(R.id.ivDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        // Setting the picker to today and confirming makes the filter label show the date, and
        // only 1033, created today, stays.
        picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeedsTest.waitLoaded(classes);
        assertEquals(today, filterText.getText().toString());
        assertEquals(Arrays.asList(1033), FeedsTest.ids(classes));
    }

    @Test
    public void aMenusWebPageLoadsWithTheAppsBridgeFileChooserAndUpiHandOff() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentWebView page = tapMenu(home, 40);
        WebView web = page.getWebView();
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page is loaded from the server's web page service with the menu id as a query
        // parameter, and may carry more parameters after it.
        assertTrue(url, url.startsWith(served("demo/webservices/WebView/page?menu_id=40")));
        // The page is fetched again from the same address, to check that it shows the shop, the
        // child's class line and a file input.
        String html = FeeTest.page(url);
        assertTrue(html, html.contains("Uniform Shop") && html.contains("Aarav Kumar, Class 2 - A") && html.contains("type=\"file\""));
        // The page's JavaScript talks to the app through an "AppConnection" object, which is the
        // home screen's content view interface.
        assertTrue(shadowOf(web).getJavascriptInterface("AppConnection") instanceof HomeScreen.ContentViewJsInterface);

        // the page's file input: the picked files reach the page through the home screen (code 10)
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // Multiple mode is what leads the app to ask for several files; the other values are the
        // minimum the platform interface needs.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN_MULTIPLE; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, params);
        // The app first shows a list of options. Option 1 leads to the picker started for a result
        // from the home screen.
        chooseOption(1);
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // Multiple mode turns into EXTRA_ALLOW_MULTIPLE on the picker intent.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri front = Uri.parse("content://media/external/images/media/7");
        Uri back = Uri.parse("content://media/external/images/media/8");
        ClipData photos = ClipData.newRawUri("photos", front);
        photos.addItem(new ClipData.Item(back));
        Intent picked = new Intent();
        picked.setClipData(photos);
        // Two picked images arrive as ClipData items, not as the intent's data. Both reach the
        // page's callback, in the order picked.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(front, back), Arrays.asList(chosen[0]));

        String upi = "upi://pay?pa=demo@upi&pn=Demo";
        // With activity checks on, starting an intent nothing resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(home.getApplication()).checkActivities(true);
        // The client claims the UPI URL in both cases. With no app able to take it, a toast is
        // shown instead of a crash.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, upi));
        assertEquals(home.getString(R.string.upi_supported_apps_are_not_found), ShadowToast.getTextOfLatestToast());
        installUpiApp(home);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, upi));
        // Once an app takes upi: views, the same URL is started as a view intent with the URL as
        // data.
        assertEquals(upi, shadowOf(home).getNextStartedActivity().getDataString());
    }

    private static void chooseOption(int position) {
        // Takes the first ListView in the latest dialog's window and clicks the item there, then
        // idles so the chosen action starts.
        Dialog options = ShadowDialog.getLatestDialog();
        shadowOf(find(options.getWindow().getDecorView(), ListView.class)).performItemClick(position);
        shadowOf(getMainLooper()).idle();
    }

    /** An app on the device that takes the intents of the filter. */
    private static void installApp(Context context, IntentFilter filter) throws Exception {
        // The package is made from the hash of the filter's first action, so filters with
        // different actions get different package names.
        ComponentName app = new ComponentName("in.example." + filter.getAction(0).hashCode(), "in.example.App");
        // Implicit activity starts resolve only to filters with the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered before its filter, so the filter has an activity to attach
        // to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void installUpiApp(Context context) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // A view filter for the upi scheme, which the pages' UPI links resolve against.
        filter.addDataScheme("upi");
        installApp(context, filter);
    }

    @Test
    public void aReceiptOpensInTheAppsPageWithDownloadsAndUpiHandOff() throws Exception {
        HomeScreen home = signIn("parent", "parent123");
        FragmentFee fee = FeeTest.openParentFee(home);
        // The first receipt row in the parent's payment list.
        View receipt = ((ViewGroup) fee.requireView().findViewById(R.id.myPaymentContainer)).getChildAt(0);
        // no app takes the receipt's link
        shadowOf(home.getApplication()).checkActivities(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        receipt.findViewById(R.id.receiptDate).performClick();
        EduInnoWebviewActivity page = follow(home, EduInnoWebviewActivity.class);
        assertEquals(home.getString(R.string.receipt), title(page));
        WebView web = page.findViewById(R.id.paymentWebView);
        String url = page.getIntent().getStringExtra("service_url");
        // The page loads exactly the address it was given in "service_url".
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(FeeTest.page(url).contains("Paid: Rs 1500"));

        // The download listener is called with an empty user agent and content disposition, a PDF
        // MIME type and a length of 591. The page answers by enqueueing a platform download for
        // that address.
        shadowOf(web).getDownloadListener().onDownloadStart(served("media/holiday-homework.pdf"), "", "", "application/pdf", 591);
        DownloadManager.Request download = lastDownload(page);
        assertEquals(Uri.parse(served("media/holiday-homework.pdf")), shadowOf(download).getUri());

        installUpiApp(page);
        String upi = "upi://pay?pa=demo@upi&pn=Demo";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, upi));
        assertEquals(upi, shadowOf(page).getNextStartedActivity().getDataString());
    }

    /** The app started again on the stored session: the update screen the home screen opens. */
    private static UpdateActivity restartToUpdateScreen() throws InterruptedException {
        // A fresh splash screen on the session stored by an earlier sign-in, so callers must sign
        // in first. The 1500 ms idle lets the splash's delayed step run before waiting for it to
        // finish.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(splash::isFinishing);
        HomeScreen home = follow(splash, HomeScreen.class);
        // The home screen then checks the app's status and starts the update screen, so the test
        // waits for that start before following it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return follow(home, UpdateActivity.class);
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both give false. An id missing from the layout
        // throws instead.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void anOptionalUpdateOffersCancelAndTheStoresPage() throws Exception {
        // Raising only the latest version code makes the update optional, which the update screen
        // receives as code 111.
        school().app.latest_version_code = 63;
        HomeScreen home = signIn("teacher", "teacher123");
        UpdateActivity update = follow(home, UpdateActivity.class);
        assertEquals(111, update.getIntent().getIntExtra("error_code", 0));
        // The screen shows the school app's title from the store.
        assertEquals(school().app.title, ((TextView) update.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(shown(update, R.id.tvCancel) && shown(update, R.id.tvDone));

        update.findViewById(R.id.tvDone).performClick();
        // The update button opens the store listing for the app's package.
        assertEquals("market://details?id=com.bramebex", shadowOf(update).getNextStartedActivity().getDataString());
        // Back does not close this screen; only Cancel does.
        update.onBackPressed();
        assertFalse(update.isFinishing());
        update.findViewById(R.id.tvCancel).performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void eachUpdateStateShowsItsButtons() throws Exception {
        signIn("teacher", "teacher123");
        // a required update: Update alone
        school().app.min_version_code = 63;
        UpdateActivity required = restartToUpdateScreen();
        assertEquals(112, required.getIntent().getIntExtra("error_code", 0));
        assertTrue(shown(required, R.id.tvDone) && !shown(required, R.id.tvCancel));

        // the school's notice: no button, or Cancel where it may be closed
        school().app.min_version_code = 50;
        school().app.notice = new Store.Notice();
        school().app.notice.message = "School reopens on 2 June.";
        UpdateActivity notice = restartToUpdateScreen();
        assertEquals(113, notice.getIntent().getIntExtra("error_code", 0));
        assertEquals("School reopens on 2 June.", ((TextView) notice.findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(!shown(notice, R.id.tvDone) && !shown(notice, R.id.tvCancel));

        // The same notice marked closable arrives as 114 and offers Cancel alone.
        school().app.notice.closable = true;
        UpdateActivity message = restartToUpdateScreen();
        assertEquals(114, message.getIntent().getIntExtra("error_code", 0));
        assertTrue(!shown(message, R.id.tvDone) && shown(message, R.id.tvCancel));
    }

    @Test
    public void aPopupClosesOnlyWhenTheSchoolLetsIt() throws Exception {
        // A closable popup is set before sign-in, so the first home screen opens the update screen
        // with it (code 115), showing the popup card and its close icon but not the update card.
        school().app.popup = new Store.Notice();
        school().app.popup.title = "Annual day";
        school().app.popup.closable = true;
        HomeScreen home = signIn("teacher", "teacher123");
        UpdateActivity closable = follow(home, UpdateActivity.class);
        assertEquals(115, closable.getIntent().getIntExtra("error_code", 0));
        assertTrue(shown(closable, R.id.cvFlashPopup) && shown(closable, R.id.ivCloseAlert) && !shown(closable, R.id.cvUpdate));
        WebView web = closable.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The popup's served page calls closePopup on the "EduMobileApp" interface, which is the
        // update screen itself. Calling it finishes the screen.
        assertTrue(FeeTest.page(url).contains("EduMobileApp.closePopup()"));
        ((UpdateActivity) shadowOf(web).getJavascriptInterface("EduMobileApp")).closePopup();
        assertTrue(closable.isFinishing());

        // The same popup, now not closable (code 116), has no close icon.
        school().app.popup.closable = false;
        UpdateActivity fixed = restartToUpdateScreen();
        assertEquals(116, fixed.getIntent().getIntExtra("error_code", 0));
        assertFalse(shown(fixed, R.id.ivCloseAlert));
        // The same page address, fetched again, no longer calls closePopup, since the server
        // builds it from the current store.
        assertFalse(FeeTest.page(url).contains("closePopup"));
        fixed.closePopup();
        // Neither a direct closePopup call nor back closes a popup that cannot be closed.
        fixed.onBackPressed();
        assertFalse(fixed.isFinishing());
    }

    @Test
    public void eachMediaKindOfALinkOpensItsScreen() throws Exception {
        Store.Post post = school().post(1002);
        // Four detected links in one description, one for each kind the app tells apart.
        post.description = "Song: " + served("media/rhyme.mp3") + " Film: " + served("media/assembly.mp4")
                + " Sheet: " + served("media/plant-cell.pdf") + " Site: https://school.example.com/about.html";
        // The audio link opens the same shadow player as before, so its data source needs the same
        // registered info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(served("media/rhyme.mp3")), new ShadowMediaPlayer.MediaInfo(5000, 0));
        HomeScreen home = signIn("principal", "principal123");
        FragmentUpdates updates = FeedsTest.openMenu(home, 1);
        ActivityDetailsScreen details = FeedsTest.openPost(home, updates, 1002);
        TextView text = details.findViewById(R.id.description);

        tapLink(text, served("media/rhyme.mp3"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioPlayer);
        // The audio dialog is dismissed before the next link is tapped.
        ShadowDialog.getLatestDialog().dismiss();
        tapLink(text, served("media/assembly.mp4"));
        // The video and PDF links start the app's own screens by explicit component.
        assertEquals(PlayerActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        tapLink(text, served("media/plant-cell.pdf"));
        assertEquals(PDFViewer.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // any other link is the platform's to open
        tapLink(text, "https://school.example.com/about.html");
        Intent other = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        // No component on the intent means the platform picks the app that opens the link.
        assertNull(other.getComponent());
    }
}
