package com.selnoto.android.ui.photography;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelix.lib.view.PhotoDraweeView;
import com.prireno.R;
import com.selnoto.android.model.UploadImage;
import com.selnoto.android.ui.base.BaseActivity;

import java.util.ArrayList;

/**
 * 发表评价前预览已选的照片，可逐张删除；关闭时把删除的照片放在deletePhotoList里交回
 */
public class CommentPostPhotoActivity extends BaseActivity {
    private ArrayList<UploadImage> images;
    private ArrayList<UploadImage> deleteImages = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_post_photo);
        images = getIntent().getParcelableArrayListExtra("uploadImageList");
        viewPager = findView(R.id.vp_photos);
        viewPager.setAdapter(new PhotoAdapter());
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        findView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImages.add(images.remove(viewPager.getCurrentItem()));
                viewPager.getAdapter().notifyDataSetChanged();
                if (images.isEmpty()) {
                    finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("deletePhotoList", deleteImages));
        super.finish();
    }

    private class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoDraweeView photoView = new PhotoDraweeView(container.getContext());
            photoView.setImageUri(images.get(position).uri);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
