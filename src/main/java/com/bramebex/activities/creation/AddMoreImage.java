/*
 * Shows a list of media items as swipeable pages, where the user can add items by camera, gallery
 * or file attachment, delete the current page from the menu, and edit a description. The single
 * list mediaItems is read by the pager adapter, the toolbar title and every outgoing intent, so
 * each change to it is followed by notifyDataSetChanged. On send, a launch that carries a "log_id"
 * extra builds an ActivityLog and starts EditDiaryService, then follows its progress through a
 * receiver registered for the same action string. Any other launch returns the images and
 * description to the caller through setResult. The list and description are saved in the instance
 * state, so they survive recreation.
 */
package com.bramebex.activities.creation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.constants.SourceType;
import com.bramebex.customViews.EduEditText;
import com.bramebex.customViews.EduTextView;
import com.bramebex.models.ActivityLog;
import com.bramebex.models.LogMedia;
import com.bramebex.models.Specification;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.networkOperations.EditDiaryService;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppLog;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.PageChangeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AddMoreImage extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private CustomPagerAdapter pagerAdapter;
    private EduEditText descriptionEdit;
    private LinearLayout savingLayout;
    private EduTextView savingText;
    /**
     * Raw list of LogMedia, taken from the "images" extra or from saved state; it must be non-null
     * before setupToolbar and setAdapter run.
     */
    private ArrayList mediaItems;
    /**
     * Null until sendDiaryEdit registers it, which is why onDestroy unregisters only when it is
     * set.
     */
    private UploadingResultReceiver uploadReceiver;
    private Toolbar toolbar;
    // True while the pick in progress is a file attachment: its result is added to the list
    // instead of replacing it.
    private boolean isAttachment = false;

    /**
     * Three outcomes: a "percentage" extra updates the overlay (40 gives "Saving.....40%"); result
     * 1 closes the screen with RESULT_OK; anything else hides the overlay, re-enables input and
     * replaces the list with the "images" list sent back by the service.
     */
    private void handleUploadResult(Intent intent) {
        if (intent != null && intent.getAction().equals("com.bramebex.activities.creation")) {
            if (intent.hasExtra("percentage")) {
                savingText.setText("Saving....." + intent.getIntExtra("percentage", 0) + "%");
            } else if (intent.getExtras().getInt("result") == 1) {
                setResult(RESULT_OK);
                onBackPressed();
            } else {
                savingLayout.setVisibility(View.GONE);
                enableEvents();
                mediaItems.clear();
                mediaItems.addAll((ArrayList) intent.getSerializableExtra("images"));
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void sendDiaryEdit() {
        // The receiver is registered before the service starts so that no progress broadcast is
        // missed; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        uploadReceiver = new UploadingResultReceiver(this::handleUploadResult);
        this.registerReceiver(uploadReceiver, new IntentFilter("com.bramebex.activities.creation"), Context.RECEIVER_NOT_EXPORTED);
        disableEvents();
        savingLayout.setVisibility(View.VISIBLE);
        ActivityLog almanac = new ActivityLog();
        almanac.setStatus(-1);
        // Falls back to 0 if the extra is absent, although the send path calls this method only
        // when "log_id" is present.
        almanac.id = getIntent().getIntExtra("log_id", 0);
        // An empty field is sent as a single space, and typed text is trimmed.
        almanac.setDescription((descriptionEdit.length() > 0) ? descriptionEdit.getText().toString().trim() : " ");
        almanac.getLogMedias().addAll(mediaItems);
        // Local device time, formatted with an English locale so the digits stay ASCII whatever
        // the user's locale.
        almanac.setLocal_created(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis()));
        almanac.setActivity_type(9);
        almanac.setClass_section_id(new Specification().getClass_section_id());
        Bundle bundle = new Bundle();
        bundle.putSerializable("almanac", almanac);
        Intent almanicService = new Intent(mContext, EditDiaryService.class);
        almanicService.putExtras(bundle);
        startService(almanicService);
    }

    private void setDescription(String content) {
        descriptionEdit.setText(content);
        // Places the cursor after the restored text so typing continues at the end.
        if (descriptionEdit.length() > 0)
            descriptionEdit.setSelection(descriptionEdit.length());
    }

    private void setAdapter() {
        pagerAdapter = new CustomPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps the "n of N" title in step when the user swipes.
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageTitle(position);
            }
        });
    }

    private void setGUI() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(sizes.scaleWidth(20));
        descriptionEdit = findViewById(R.id.msg);
        viewPager = findViewById(R.id.viewpager);
        savingLayout = findViewById(R.id.llSaving);
        savingText = findViewById(R.id.tvSaving);
        ImageView sendButton = findViewById(R.id.send);
        ImageView ivCamera = findViewById(R.id.camera);
        ImageView ivGallery = findViewById(R.id.gallery);
        ImageView ivAttach = findViewById(R.id.ivAttach);

        // All four buttons share onClick, which tells them apart by view id.
        sendButton.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        ivGallery.setOnClickListener(this);
        ivAttach.setOnClickListener(this);

        ivAttach.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.ic_attach, R.color.orange));
        sendButton.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.ic_menu_send, android.R.color.white));
        ivCamera.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.ic_menu_camera, R.color.orange));
        ivGallery.setImageDrawable(AppCompactUtils.getTintedDrawable(mContext, R.drawable.ic_menu_gallery, R.color.orange));
        AppCompactUtils.setViewBackground(sendButton, AppCompactUtils.getTintedDrawable(mContext, R.drawable.circle, R.color.orange));
    }

    /**
     * When editing an existing log, the last remaining item cannot be removed, and a toast is
     * shown instead. Otherwise the item is dropped and the pager moves back one page; for example,
     * removing position 2 of 3 leaves 2 items and shows page 1, titled "2 of 2".
     */
    void removeImageAt(int position) {
        if (getIntent().hasExtra("log_id") && mediaItems.size() == 1) {
            AppToast.showToastStringResOnUiThread(mContext, R.string.atleast_one_attachment_required);
        } else if (mediaItems.size() > 0) {
            mediaItems.remove(position);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(position - 1, true);
            updatePageTitle(position - 1);
        }
    }

    public void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Assumes the pager opens on the first page; mediaItems must already be set here.
        toolbar.setTitle("1 of " + mediaItems.size());
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    void updatePageTitle(int position) {
        // Turns the zero-based position into a one-based title: position 1 with 3 items gives "2
        // of 3".
        toolbar.setTitle(position + 1 + " of " + mediaItems.size());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera:
                // Set before each pick so that onSelectedMedia knows whether to append to the list
                // or replace it.
                isAttachment = false;
                // The button is disabled for 200 ms to absorb double taps; the pick starts at once
                // when the permission check returns true, or later from the listener once
                // permission is granted.
                view.setClickable(false);
                if (checkCameraPermissions(granted -> { if (granted) takePictureIntent(false, false); }))
                    takePictureIntent(false, false);
                view.postDelayed(() -> view.setClickable(true), 200);
                break;
            case R.id.gallery:
                isAttachment = false;
                view.setClickable(false);
                if (checkReadWritePermissions(new PermissionListener() {
                    @Override
                    public void onPermissionResult(boolean granted) {
                        if (granted) requestGallery(mediaItems);
                    }
                }))
                    requestGallery(mediaItems);
                view.postDelayed(() -> view.setClickable(true), 200);
                break;
            case R.id.ivAttach:
                isAttachment = true;
                view.setClickable(false);
                if (checkReadWritePermissions(granted -> { if (granted) requestFileAttach(mediaItems); }))
                    requestFileAttach(mediaItems);
                view.postDelayed(() -> view.setClickable(true), 200);
                break;
            case R.id.send:
                // Sending needs a connection and at least one item; a launch with "log_id" uploads
                // through the service, and any other launch hands the data back to the caller.
                if (Connectivity.isConnected(mContext)) {
                    if (mediaItems.size() > 0) {
                        if (getIntent().hasExtra("log_id")) {
                            sendDiaryEdit();
                        } else {
                            // Blocks a second tap while the result is being returned and the
                            // screen closes.
                            view.setClickable(false);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("images", mediaItems);
                            Intent intent = new Intent();
                            intent.putExtra("description", (descriptionEdit.length() == 0) ? " " : descriptionEdit.getText().toString().trim());
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            onBackPressed();
                        }
                    } else
                        AppToast.showToastStringResOnUiThread(mContext, R.string.please_select_atleast_one_image);
                } else
                    AppToast.showToastStringResOnUiThread(mContext, R.string.internet);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more_page);
        AppLog.log("AddMoreImage");
        setGUI();
        // Saved state takes priority over the launch extras, so edits made on this screen survive
        // recreation.
        if (savedInstanceState != null) {
            mediaItems = (ArrayList) savedInstanceState.getSerializable("images");
            setDescription(savedInstanceState.getString("description"));
        } else {
            mediaItems = (ArrayList) getIntent().getSerializableExtra("images");
            setDescription(getIntent().getStringExtra("description"));
        }
        // Both calls read mediaItems.size(), so they run only after the list has been assigned.
        setupToolbar();
        setAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_more_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        if (uploadReceiver != null)
            unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete) {
            removeImageAt(viewPager.getCurrentItem());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("images", mediaItems);
        // The untrimmed text is saved; trimming happens only when sending.
        outState.putString("description", descriptionEdit.getText().toString());
    }

    /**
     * A single new item is appended, and the pager jumps to it as the last page.
     */
    @Override
    public void onSelectedImageResult(LogMedia item) {
        mediaItems.add(item);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(mediaItems.size() - 1, true);
    }

    @Override
    public void onSelectedMedia(ArrayList items) {

        // In edit mode, locally added items are discarded and server items are kept before the new
        // picks are added. Outside edit mode, a gallery or camera pick replaces the list and an
        // attachment appends to it. Example: 2 server items plus 1 local item, followed by 2
        // picks, gives 4 items with page index 3 shown.
        if (getIntent().hasExtra("log_id")) {
            // When editing an existing log, keep only media already stored on the server
            ArrayList serverImage = new ArrayList();
            for (LogMedia image : (ArrayList<LogMedia>) mediaItems) {
                if (image.sourceType == SourceType.SERVER)
                    serverImage.add(image);
            }
            mediaItems.clear();
            mediaItems.addAll(serverImage);
        } else if (!isAttachment)
            mediaItems.clear();
        mediaItems.addAll(items);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(mediaItems.size() - 1, true);
    }

    /**
     * Builds each page on demand from the current contents of mediaItems.
     */
    private class CustomPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mediaItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so removed
            // or replaced items leave no stale pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.mdisplay_image_pager_row, container, false);
            ImageView preview = view.findViewById(R.id.preview);
            ImageView ivPlay = view.findViewById(R.id.ivPlay);
            EduTextView tvFileName = view.findViewById(R.id.tvFileName);
            LogMedia media = (LogMedia) mediaItems.get(position);
            // Types 4 and 2 show their name and a fixed icon (the file icon for 4, the audio icon
            // otherwise) inset by margins. Other types load their path as a bitmap capped at
            // 768x1024, and type 3 also shows a play overlay.
            if (media.getMediaType() == 4 || media.getMediaType() == 2) {
                tvFileName.setText(media.getName());
                tvFileName.setVisibility(View.VISIBLE);
                FrameLayout.MarginLayoutParams layoutParams = ((FrameLayout.LayoutParams) preview.getLayoutParams());
                int margin = getResources().getDimensionPixelSize(R.dimen.size_50);
                layoutParams.setMargins(margin, margin, margin, margin);
                Glide.with(mContext.getApplicationContext()).load((media.getMediaType() == 4) ? R.drawable.ic_file : R.drawable.ic_audio).apply(new RequestOptions().fitCenter().dontAnimate()).into(preview);
            } else {
                Glide.with(mContext.getApplicationContext()).asBitmap().load(media.getPath()).apply(new RequestOptions().fitCenter().dontAnimate().override(768, 1024).placeholder(R.drawable.image_placeholder)).into(preview);
                if (media.mediaType == 3)
                    ivPlay.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on type 1 do nothing. An "https:" path opens as a URL, passing whether
                    // is_download equals 1; a local path opens as a file if it exists, and
                    // viewFile is used otherwise.
                    if (media.getMediaType() != 1) {
                        if (media.getPath().startsWith("https:"))
                            FileUtils.openUrl(mContext, media.getPath(), media.getMimeType(), media.mediaType, media.is_download == 1);
                        else {
                            if (new File(media.getPath()).exists()) {
                                FileUtils.openFile(mContext, new File(media.getPath()), media.getMimeType(), media.mediaType, false);
                            } else {
                                FileUtils.viewFile(mContext, media.path, media.mimeType);
                            }
                        }
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == object;
        }
    }
}
