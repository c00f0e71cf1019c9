package com.selnoto.android.ui.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片预览：左右翻看照片并勾选；确定时返回200，返回时以100带回勾选有变动的照片
 */
public class PickPhotoDetailActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {

    private static List<Uri> photos;
    private static ArrayList<Uri> selectedPhotos;

    private ArrayList<Uri> changedPhotos = new ArrayList<>();
    private int maxCount;
    private boolean limitCount;
    private ViewPager pager;
    private ImageView checkView;

    public static void start(Activity activity, List<Uri> photos, ArrayList<Uri> selectedPhotos, int index,
                             int maxCount, boolean limitCount, int requestCode) {
        PickPhotoDetailActivity.photos = photos;
        PickPhotoDetailActivity.selectedPhotos = selectedPhotos;
        Intent intent = new Intent(activity, PickPhotoDetailActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("maxCount", maxCount);
        intent.putExtra("limitCount", limitCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_photo_detail);
        maxCount = getIntent().getIntExtra("maxCount", 1);
        limitCount = getIntent().getBooleanExtra("limitCount", false);
        pager = findView(R.id.pick_photo_detail_pager);
        checkView = findView(R.id.pick_photo_detail_check);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(this);
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
        onPageSelected(pager.getCurrentItem());
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(photos.get(pager.getCurrentItem()));
            }
        });
    }

    private void toggle(Uri photo) {
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else if (selectedPhotos.size() < maxCount) {
            selectedPhotos.add(photo);
        } else {
            showToast(String.format("最多只能选择%d张图片", maxCount));
            return;
        }
        if (!changedPhotos.remove(photo)) {
            changedPhotos.add(photo);
        }
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ok) {
            if (limitCount && selectedPhotos.size() != maxCount) {
                showToast(String.format("请选满%d张照片", maxCount));
            } else {
                setResult(200);
                finish();
            }
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        setResult(100, new Intent().putParcelableArrayListExtra("change", changedPhotos));
        finish();
    }

    @Override
    public void onPageSelected(int position) {
        setTitle(String.format("%d/%d", position + 1, photos.size()));
        checkView.setImageResource(selectedPhotos.contains(photos.get(position)) ? R.drawable.check_yes_pink : R.drawable.check_no);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setImageURI(photos.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
