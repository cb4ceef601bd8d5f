/*
 * Shows a school's description and a paged slideshow of its images with dot indicators, acting as
 * the view side of a presenter pair. onViewAdded looks up the widgets and creates the presenter.
 * It then either restores the images and text from the saved bundle or, when a connection exists,
 * asks the presenter to fetch them. The presenter fills the shared images list and calls
 * setAdapter, which installs the pager adapter, builds one bullet per image and keeps the
 * highlighted bullet in step with the selected page. When the view is destroyed, the presenter is
 * told to drop its reference.
 */
package com.bramebex.fragments.schoolInfromation;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bramebex.R;
import com.bramebex.activities.homescreen.HomeScreen;
import com.bramebex.adapters.ImageLoadingPagerAdapter;
import com.bramebex.customViews.EduTextView;
import com.bramebex.customViews.PagerFadingTransform;
import com.bramebex.fragments.BaseHomeFragment;
import com.bramebex.fragments.schoolInfromation.impli.SchoolInfoPresenter;
import com.bramebex.fragments.schoolInfromation.impli.SchoolInfoPresenterImpl;
import com.bramebex.fragments.schoolInfromation.impli.SchoolInfoView;
import com.bramebex.networkOperations.Connectivity;
import com.bramebex.preferences.UserInfo;
import com.bramebex.utils.AppCompactUtils;
import com.bramebex.utils.AppToast;

import java.util.ArrayList;

public class FragmentSchoolInformation extends BaseHomeFragment implements SchoolInfoView {

    private View rootView;
    private ViewPager viewPager;
    private EduTextView description;
    private LinearLayout bulletsLayout;
    /**
     * Image entries shared with the presenter and the pager adapter. The presenter clears and
     * refills this same list, and it is saved to and restored from the instance state as a string
     * list.
     */
    private ArrayList images = new ArrayList();
    private SchoolInfoPresenter presenter;

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList getImages() {
        // Returns the live list, not a copy, so callers that add or clear entries change what the
        // pager and bullets show.
        return images;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void setDescription(String desc) {
        description.setText(desc);
    }

    @Override
    public HomeScreen getHomeScreen() {
        // Casts the host activity, so the fragment must be attached to a HomeScreen; getActivity
        // returns null while the fragment is detached.
        return ((HomeScreen) getActivity());
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Rebuilds the dot indicators from scratch, one ImageView per image, so calling it again after
     * the list changes leaves no stale dots. With zero or one image the row is hidden (INVISIBLE
     * keeps its space) and no dots are made. Otherwise each dot is size_10 square with a size_8
     * gap before every dot but the first: three images give three dots and two gaps, and the first
     * dot starts highlighted.
     */
    public void createBullets() {
        bulletsLayout.removeAllViews();
        if (images.size() < 2) {
            bulletsLayout.setVisibility(View.INVISIBLE);
            return;
        }
        int size = getResources().getDimensionPixelSize(R.dimen.size_10);
        int margin = getResources().getDimensionPixelSize(R.dimen.size_8);
        for (int i = 0; i < images.size(); i++) {
            ImageView v = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            if (i != 0)
                params.leftMargin = margin;
            bulletsLayout.addView(v, params);
        }
        highlightBullet(0);
    }

    /**
     * Tints the circle drawable orange for the dot at pos and in the inactive colour for the rest.
     * It expects one child per image, as laid out by createBullets.
     */
    public void highlightBullet(int pos) {
        Drawable inactive = AppCompactUtils.getTintedDrawable(mContext, R.drawable.circle, R.color.indicate_bullet_inactive_clr);
        Drawable active = AppCompactUtils.getTintedDrawable(mContext, R.drawable.circle, R.color.orange);
        for (int i = 0; i < images.size(); i++) {
            ImageView v = (ImageView) bulletsLayout.getChildAt(i);
            if (i == pos)
                v.setImageDrawable(active);
            else
                v.setImageDrawable(inactive);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The school layout is inflated only while the stored user state reports the app as
        // active; otherwise a separate empty layout is used.
        int layoutID = (UserInfo.getInstance(mContext).isAppActive()) ? R.layout.fragment_school_information : R.layout.empty_layout;
        return inflater.inflate(layoutID, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is created only in onViewAdded, hence the null check. Clearing its view
        // reference makes the pending network callback and the slide timer stop touching this
        // fragment.
        if (presenter != null)
            presenter.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment can rebuild the pager without another request. The
        // description falls back to an empty string when the text view was not found.
        outState.putSerializable("images", images);
        outState.putString("description", description == null ? "" : description.getText().toString());
    }

    @Override
    public void onViewAdded(View containerView, Bundle savedInstanceState) {

        rootView = containerView;
        // A new presenter is made on every view creation, after rootView is set, so its snackbars
        // have a view to attach to.
        presenter = new SchoolInfoPresenterImpl(this);

        setGUI(containerView);

        if (savedInstanceState != null) {
            // Restore path: reuses the saved images and text instead of calling the server, and
            // auto-scrolls only when there is more than one page.
            images = savedInstanceState.getStringArrayList("images");
            description.setText(savedInstanceState.getString("description"));
            setAdapter();
            if (images.size() > 1)
                presenter.startAutoScroll();
        } else {
            // Fresh start: without a connection, only a snackbar is shown and the pager stays
            // empty.
            if (Connectivity.isConnected(mContext)) {
                presenter.loadSchoolInfo();
            } else
                AppToast.showSnackbarResId(rootView, R.string.internet);
        }
    }

    @Override
    public void setAdapter() {
        // An empty list hides the pager entirely and skips the bullets and the page listener.
        if (this.getImages().size() == 0) {
            this.viewPager.setVisibility(View.GONE);
            return;
        }
        this.viewPager.setCurrentItem(0);
        this.viewPager.setAdapter(new ImageLoadingPagerAdapter(this));
        createBullets();
        viewPager.setPageTransformer(true, new PagerFadingTransform());
        // Moves the highlighted dot to each newly selected page, whether the page changed by a
        // swipe or by the presenter's auto-scroll.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                highlightBullet(position);
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float arg1, int arg2) {
            }
        });
    }

    /**
     * Must run before the setters or setAdapter, since they all read these fields.
     */
    public void setGUI(View view) {
        this.viewPager = view.findViewById(R.id.viewpager);
        this.description = view.findViewById(R.id.description);
        this.bulletsLayout = view.findViewById(R.id.bulletsLay);
    }
}
