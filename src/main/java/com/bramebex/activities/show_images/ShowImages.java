/*
 * Full-screen pager that shows a list of attachment maps, one page each, with optional download
 * and share actions. onCreate takes the list from saved state or the launching intent, and setGUI
 * builds the toolbar and pager at the requested start position. The adapter reads the shared list
 * to pick remote or local loading per entry. The menu, the page listener and saveOrShare all gate
 * actions on the entry's "is_download" flag, which defaults to "1" when absent.
 */
package com.bramebex.activities.show_images;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bramebex.R;
import com.bramebex.activities.BaseActivity;
import com.bramebex.customViews.EduTextView;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;
import com.bramebex.utils.FileUtils;
import com.bramebex.utils.PageChangeListener;
import com.bramebex.utils.ScopedStorageUtilsKt;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowImages extends BaseActivity {
	
	private ViewPager viewPager;
	private MenuItem downloadItem, shareItem;
	/**
	 * List of HashMap entries keyed by strings such as "image_name", "media_type", "mime_type" and
	 * "is_download". It is shared by the adapter, the menu and the page listener. It must be
	 * non-null before setGUI runs.
	 */
	ArrayList gallery;
	/**
	 * Menu actions run only when more than 2000 ms have passed since this time. Because it starts
	 * at creation, taps in the first two seconds fall through to super.
	 */
	long lastClickTime = System.currentTimeMillis();
	
	/**
	 * A missing "is_download" counts as "1", and "0" stops with a toast. When
	 * checkReadWritePermissions returns true the media call runs at once; otherwise the listener
	 * runs it only if told the permission was granted.
	 */
	private void saveOrShare(final HashMap item, final int mediaType, final boolean share) {
		
		String isDownload;
		if (item.containsKey("is_download")) {
			isDownload = (String) item.get("is_download");
		} else {
			isDownload = "1";
		}
		
		if (isDownload.equals("0")) {
			AppToast.showToastMessageOnUiThread(mContext, "Download/Share is not allowed for this.");
			return;
		}
		
		if (checkReadWritePermissions(new PermissionListener() {
			@Override
			public void onPermissionResult(boolean granted) {
				if (granted) {
					FileUtils.openOrDownloadMedia(mContext, (String) item.get("image_name"), (String) item.get("mime_type"), mediaType, share, isDownload.equals("1"));
				}
			}
		})) {
			FileUtils.openOrDownloadMedia(this, (String) item.get("image_name"), (String) item.get("mime_type"), mediaType, share, isDownload.equals("1"));
		}
	}
	
	/**
	 * Saved state is read first so a recreated screen keeps the list it had. Any exception here,
	 * such as an intent with no extras, is swallowed and leaves the screen without a pager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_show_images);
			if (savedInstanceState != null) {
				gallery = (ArrayList) savedInstanceState.getSerializable("gallery");
			} else {
				gallery = (ArrayList) getIntent().getExtras().getSerializable("gallery");
				
			}
			// A null list only shows a toast; setGUI then throws on gallery.size(), and the catch
			// below absorbs it.
			if (gallery == null) {
				AppToast.showToastTextOnUiThread(mContext, "Attachment is invalid");
			}
			setGUI();
		} catch (Exception ignored) {
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the list so onCreate can restore it after recreation.
		outState.putSerializable("gallery", gallery);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu appears whenever the "allow_sharing" extra is present, whatever its value.
		// Items 0 and 1 are taken as download and share.
		if (getIntent().hasExtra("allow_sharing")) {
			getMenuInflater().inflate(R.menu.image_menu, menu);
			downloadItem = menu.getItem(0).setIcon(AppCompactUtils.getTintedDrawable(this, R.drawable.download_icon, android.R.color.white));
			shareItem = menu.getItem(1).setIcon(AppCompactUtils.getTintedDrawable(this, android.R.drawable.ic_menu_share, android.R.color.white));
			try {
				// Initial visibility follows the first entry; onPageSelected changes it as pages
				// change.
				HashMap attachmentItem = (HashMap) gallery.get(0);
				
				final String isDownload;
				if (attachmentItem.containsKey("is_download")) {
					isDownload = (String) attachmentItem.get("is_download");
				} else {
					isDownload = "1";
				}
				
				if (isDownload.equals("0")) {
					downloadItem.setVisible(false);
					shareItem.setVisible(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ((System.currentTimeMillis() - lastClickTime) > 2000) {
			try {
				// The pager's current index selects the entry. A missing or non-numeric
				// "media_type" throws, is swallowed and falls through to super.
				HashMap currentItem = (HashMap) gallery.get(viewPager.getCurrentItem());
				int mediaType = Integer.parseInt((String) currentItem.get("media_type"));
				if (item.getItemId() == R.id.download) {
					saveOrShare(currentItem, mediaType, false);
					return true;
				} else if (item.getItemId() == R.id.share) {
					saveOrShare(currentItem, mediaType, true);
					return true;
				}
			} catch (Exception ignored) {
			}
		}
		// Handled download or share taps return earlier, so they skip this update.
		lastClickTime = System.currentTimeMillis();
		return super.onOptionsItemSelected(item);
	}
	
	private void setGUI() {
		final Toolbar toolbar = findViewById(R.id.toolbar);
		// The download and share menu sits on this toolbar.
		setSupportActionBar(toolbar);
		int position = getIntent().getIntExtra("position", 0);
		// Titles are 1-based: position 2 in a 10-item gallery shows "3 of 10". Set as the screen's
		// title, which the action bar puts on the toolbar once the screen is created.
		setTitle((position + 1) + " of " + gallery.size());
		toolbar.setBackgroundColor(Color.parseColor("#39000000"));//make it semi transparent
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));
		if (getIntent().getBooleanExtra("is_signature", false)) {//viewing the signature
			toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
			toolbar.setBackgroundColor(Color.WHITE);
			toolbar.setPopupTheme(R.style.AppTheme_PopupOverlay);
			findViewById(R.id.rootView).setBackgroundColor(Color.WHITE);
			
		}
		viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(new CustomPagerAdapter());
		// Set after the adapter so the index is within its count. The listener is added
		// afterwards, so this jump does not fire onPageSelected, which is why the title was set
		// above.
		viewPager.setCurrentItem(position);
		viewPager.addOnPageChangeListener(new PageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				toolbar.setTitle((position + 1) + " of " + gallery.size());
				
				HashMap attachmentItem = (HashMap) gallery.get(position);
				
				final String isDownload;
				if (attachmentItem.containsKey("is_download")) {
					isDownload = (String) attachmentItem.get("is_download");
				} else {
					isDownload = "1";
				}
				
				// The items stay null until the menu is inflated, and they never get set without
				// "allow_sharing".
				if (shareItem != null && downloadItem != null) {
					boolean allowSharing = isDownload.equals("1");
					if (allowSharing) {
						shareItem.setVisible(true);
						downloadItem.setVisible(true);
					} else {
						shareItem.setVisible(false);
						downloadItem.setVisible(false);
					}
				}
			}
		});
	}
	
	/**
	 * Makes one page per list entry. instantiateItem adds the inflated view and returns it as the
	 * page key, isViewFromObject matches on that view, and destroyItem removes it.
	 */
	private class CustomPagerAdapter extends PagerAdapter {
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View rowView = LayoutInflater.from(mContext).inflate(R.layout.mdisplay_image_pager_row, container, false);
			ImageView preview = rowView.findViewById(R.id.preview);
			final ProgressBar progressBar = rowView.findViewById(R.id.progressBar1);
			EduTextView tvNotFound = rowView.findViewById(R.id.tvNotFound);
			ImageView ivPlay = rowView.findViewById(R.id.ivPlay);
			final HashMap item = (HashMap) gallery.get(position);
			
			// An empty or missing "media_type" is treated as 4, which later gets the generic file
			// icon and the download-and-open tap.
			int mediaType;
			if (TextUtils.isEmpty((CharSequence) item.get("media_type"))) {
				mediaType = 4;
			} else {
				mediaType = Integer.parseInt((String) item.get("media_type"));
			}
			
			if (!TextUtils.isEmpty((CharSequence) item.get("image_name"))) {
				// An entry is remote only with no "source_type" key and an "http" prefix, which
				// also covers "https". Everything else is checked as local storage through
				// ScopedStorageUtilsKt.fileExists.
				if (!item.containsKey("source_type") && ((String) item.get("image_name")).startsWith("http")) {//remote asset
					// Every type other than 1 and 3 lands here. Type 4 gets ic_file and any other
					// gets ic_audio; the play overlay shows only for 2.
					if (mediaType != 1 && mediaType != 3) {//not image or video. show thumbnail
						// The padding shrinks the icon inside the preview.
						int padding = (int) getResources().getDimensionPixelSize(R.dimen.size_50);
						preview.setPadding(padding, padding, padding, padding);
						// Glide is bound to the application context, so the request follows the
						// app lifecycle rather than this screen's.
						Glide.with(mContext.getApplicationContext())
								.load((mediaType == 4 ? R.drawable.ic_file : R.drawable.ic_audio)).apply(new RequestOptions().fitCenter().dontAnimate())
								.into(preview);
						if (mediaType == 2) {
							ivPlay.setVisibility(View.VISIBLE);
						}
					} else {
						progressBar.setVisibility(View.VISIBLE);
						String imageUrl;
						// A video with an empty "thumb_name" falls back to loading "image_name"
						// itself.
						if (mediaType == 3) {//video, prefer its thumbnail
							ivPlay.setVisibility(View.VISIBLE);
							imageUrl = (String) item.get("thumb_name");
							if (TextUtils.isEmpty(imageUrl)) {
								imageUrl = (String) item.get("image_name");
							}
						} else {
							imageUrl = (String) item.get("image_name");
						}
						// override caps the decoded size at 768x1024. Both listener callbacks hide
						// the spinner and return false, so Glide still sets the result or error on
						// the view itself.
						Glide.with(mContext.getApplicationContext())
								.load(imageUrl).apply(new RequestOptions().fitCenter()
								.dontAnimate().override(768, 1024).placeholder(R.drawable.image_placeholder))
								.listener(new RequestListener<Drawable>() {
									@Override
									public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
										progressBar.setVisibility(View.GONE);
										return false;
									}
									
									@Override
									public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
										progressBar.setVisibility(View.GONE);
										return false;
									}
								}).into(preview);
					}
					final int finalMediaType = mediaType;
					// On tap, type 4 downloads and opens once permission allows, other types
					// except 1 open the URL, and type 1 does nothing.
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The flag is read at tap time and passed on as a boolean, true only
							// for "1".
							final String isDownload;
							if (item.containsKey("is_download")) {
								isDownload = (String) item.get("is_download");
							} else {
								isDownload = "1";
							}
							
							if (finalMediaType == 4) {
								if (checkReadWritePermissions(new PermissionListener() {
									@Override
									public void onPermissionResult(boolean granted) {
										if (granted) {
											FileUtils.downloadAndOpen(v.getContext(), v, (String) item.get("image_name"), (String) item.get("mime_type"), finalMediaType, isDownload.equals("1"));
										}
									}
								})) {
									FileUtils.downloadAndOpen(v.getContext(), v, (String) item.get("image_name"), (String) item.get("mime_type"), finalMediaType, isDownload.equals("1"));
								}
							} else if (finalMediaType != 1) {
								FileUtils.openUrl(mContext, (String) item.get("image_name"), (String) item.get("mime_type"), finalMediaType, isDownload.equals("1"));
							}
							
						}
					});
				} else {
					// A missing local file shows the not-found text with an empty preview. The tap
					// listener is still attached and checks again.
					if (!ScopedStorageUtilsKt.fileExists((String) item.get("image_name"), getContentResolver())) {
						tvNotFound.setVisibility(View.VISIBLE);
					} else {
						// Only types 4 and 2 get icons here; every other code, including 1 and 3,
						// loads the file itself.
						if (mediaType == 4 || mediaType == 2) {//not image or video. show thumbnail
							int padding = (int) getResources().getDimensionPixelSize(R.dimen.size_50);
							preview.setPadding(padding, padding, padding, padding);
							Glide.with(mContext.getApplicationContext())
									.load((mediaType == 4 ? R.drawable.ic_file : R.drawable.ic_audio)).apply(new RequestOptions().fitCenter().dontAnimate())
									.into(preview);
						} else {
							// DiskCacheStrategy.NONE keeps local files out of Glide's disk cache,
							// so each load reads the current file.
							Glide.with(mContext.getApplicationContext())
									.load((String) item.get("image_name")).apply(new RequestOptions().fitCenter()
									.dontAnimate().override(768, 1024).placeholder(R.drawable.image_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE)).into(preview);
							if (mediaType == 3) {//video
								ivPlay.setVisibility(View.VISIBLE);
							}
							
						}
					}
					final int finalMediaType = mediaType;
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Existence is checked again at tap time; images stay on the pager and
							// other files go to the viewer.
							if (ScopedStorageUtilsKt.fileExists((String) item.get("image_name"), getContentResolver())) {
								if (finalMediaType == 1) return;
								FileUtils.viewFile(mContext, (String) item.get("image_name"), (String) item.get("mime_type"));
							}
						}
					});
				}
			}
			// Tags the page with its index so the view can be matched to its entry.
			rowView.setTag(position);
			container.addView(rowView);
			
			return rowView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
			return gallery.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}
	
	/**
	 * The toolbar's navigation icon behaves like the back button.
	 */
	private void onNavigationClicked(View view) {
		onBackPressed();
	}
}
