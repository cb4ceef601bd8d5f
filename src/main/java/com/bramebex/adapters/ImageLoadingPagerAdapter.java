/*
 * Pages through the image strings from SchoolInfoView.getImages(). Each page creates an ImageView
 * that fills the container and is filled centre-cropped by Glide, or left empty for an empty
 * string. The view is added to the container and returned as the page key, so isViewFromObject
 * compares identity and destroyItem removes that same view.
 */
package com.bramebex.adapters;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bramebex.fragments.schoolInfromation.impli.SchoolInfoView;

public class ImageLoadingPagerAdapter extends PagerAdapter {

    SchoolInfoView schoolInfoView;

    public ImageLoadingPagerAdapter(SchoolInfoView schoolInfoView) {
        this.schoolInfoView = schoolInfoView;
    }

    @Override
    public int getCount() {
        return schoolInfoView == null ? 0 : schoolInfoView.getImages().size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the home screen as context. Unlike getCount, there is no null check on
        // schoolInfoView here.
        ImageView imageView = new ImageView(schoolInfoView.getHomeScreen());
        imageView.setImageURI(Uri.parse((String) schoolInfoView.getImages().get(position)));
        if (!TextUtils.isEmpty((String) schoolInfoView.getImages().get(position))) {
            Glide.with(imageView.getContext().getApplicationContext()).load(schoolInfoView.getImages().get(position))
                    .apply(new RequestOptions().centerCrop()).
                    into(imageView);
        } else {
            // An empty entry shows no image on that page.
            imageView.setImageDrawable(null);
        }

        // -1 is MATCH_PARENT, so the page fills the pager in both directions.
        container.addView(imageView, new ViewGroup.LayoutParams(-1, -1));

        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, so removing it detaches that
        // page.
        container.removeView((ImageView) object);
    }

}
