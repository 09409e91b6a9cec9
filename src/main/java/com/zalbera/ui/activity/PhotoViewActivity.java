/*
 * Pages through photos full screen, taking the URL list from ss_photos and the start page from
 * ss_position. One page view is inflated per URL up front; the adapter loads a photo into its page
 * with Glide when the page is instantiated and clears the load when the page is destroyed. Tapping
 * a photo toggles the close button, and closing returns the current page index as ss_position with
 * RESULT_OK.
 */
package com.zalbera.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bm.library.PhotoView;
import com.zalbera.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends Activity {

    List<String> photoUrls;
    int initialPosition;
    List<View> pageViews = new ArrayList<View>();

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.iv_close)
    ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_view);
        ButterKnife.bind(this);

        photoUrls = getIntent().getStringArrayListExtra("ss_photos");
        initialPosition = getIntent().getIntExtra("ss_position", 0);

        // Page views are created once per photo and indexed by position, so instantiateItem and
        // destroyItem both rely on pageViews being the same size and order as photoUrls.
        for(int i=0; i< photoUrls.size(); i++){
            View view = View.inflate(this, R.layout.item_photo_view, null);
            pageViews.add(view);
        }

        PhotoPagerAdapter adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // ViewPager clamps an out-of-range position into 0 to count minus 1, so a bad ss_position
        // opens the nearest end.
        viewPager.setCurrentItem(initialPosition);

    }

    @OnClick(R.id.iv_close)
    public void onClickClose() {

        Intent i = new Intent();
        i.putExtra("ss_position", viewPager.getCurrentItem());
        setResult(RESULT_OK, i);
        finish();
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoUrls != null ? photoUrls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough here.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached and its Glide load cleared so the bitmap can be released. The
            // same inflated view is reused and reloaded if its position is instantiated again.
            container.removeView(pageViews.get(position));
            container.clearDisappearingChildren();
            container.requestLayout();

            Glide.clear((PhotoView) pageViews.get(position).findViewById(R.id.iv_photo));
            System.gc();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);

            PhotoView photoView = (PhotoView)view.findViewById(R.id.iv_photo);
            photoView.enable();
            Glide.with(container.getContext())
                    .load(photoUrls.get(position))
                    .dontAnimate()
                    .into(photoView);

            photoView.setOnClickListener(v -> onPhotoClick(v));

            container.addView(view);
            return view;
        }

        private void onPhotoClick(View view) {
            toggleCloseButton();
        }
    }

    private void toggleCloseButton() {

        if(ivClose.getVisibility() == View.VISIBLE) {
            ivClose.setVisibility(View.GONE);
        } else {
            ivClose.setVisibility(View.VISIBLE);
        }
    }
}
