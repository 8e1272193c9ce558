/*
 * Shows a swipeable full-screen gallery of local images whose paths and starting index arrive as
 * intent extras. onCreate inflates the layout and hands off to initDialogs, which reads the
 * extras, builds the inner pager adapter and jumps to the requested page. The adapter decodes each
 * page's bitmap when the pager asks for it, scaled to the screen size, and wraps it in a zoomable
 * PhotoView. Pages leaving the pager are removed from the container again.
 */
package com.dordavia.sling.ui;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordavia.sling.ui.utils.CustomViewPager;
import com.dordavia.sling.util.ImageUtil;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ScrImagePreview extends BaseActivity {

    private CustomViewPager viewPager;

    private ImagePagerAdapter imageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Start of bind views
        setContentView(R.layout.scr_image_preview);

        initDialogs();

    }

    private void initDialogs() {

        Bundle extras = this.getIntent().getExtras();

        // Defaults used when the intent carries no extras: the first page and a null list, which
        // the adapter counts as zero pages.
        int position = 0;
        ArrayList<String> imagePaths = null;

        if (extras != null) {
            position = extras.getInt("EXTRA_POSITION");
            imagePaths = extras.getStringArrayList("EXTRA_IMAGES_PATHS_LIST");
        }

        viewPager = (CustomViewPager) findViewById(R.id.vpImagePreview);
        imageAdapter = new ImagePagerAdapter(imagePaths);
        viewPager.setAdapter(imageAdapter);
        // Called only after setAdapter, because the pager needs the adapter to know how many pages
        // exist before it can move to one.
        viewPager.setCurrentItem(position);

    }

    private class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> imagePaths;

        public ImagePagerAdapter(ArrayList<String> imagePaths) {
            this.imagePaths = imagePaths;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager has no page to instantiate.
            return imagePaths == null ? 0 : imagePaths
                    .size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            PhotoView photoView = new PhotoView(container.getContext());

            if (imagePaths == null) {
                photoView = null;
            } else {
                String imagePath = imagePaths
                        .get(position);

                Point size = UiUtils
                        .getScreenSize();

                // Decoded again each time the pager instantiates this page, sampled to the screen
                // dimensions to limit memory. A null bitmap leads to the file-missing toast
                // instead of adding the view.
                Bitmap bitmap = ImageUtil.decodeSampledBitmap(imagePath, size.x, size.y);

                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                    container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                } else {
                    UiUtils.showToast(R.string.msg_file_does_not_exist, Toast.LENGTH_SHORT, Gravity.CENTER);
                }

            }

            return photoView;
        }
    }

}
