/*
 * Shows three intro pages in a ViewPager built from views inflated up front. The button on the
 * third page opens MainPageActivity with fragment 1 and closes the guide.
 */
package com.velvozo.oto.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.daldevel.R;

/**
 * 首次启动的引导页：三页，最后一页的按钮进入主页面。
 */
public class GuideActivity extends Activity {

    /**
     * The pages are inflated once and reused; the adapter adds and removes these same view objects
     * as the pager needs them.
     */
    private final View[] mPages = new View[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        super.onCreate(savedInstanceState);
        mPages[0] = View.inflate(this, R.layout.activity_guide_one, null);
        mPages[1] = View.inflate(this, R.layout.activity_guide_two, null);
        mPages[2] = View.inflate(this, R.layout.activity_guide_three, null);
        mPages[2].findViewById(R.id.btn_gotoMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, MainPageActivity.class);
                // Tells MainPageActivity which fragment to open; the guide always passes 1.
                intent.putExtra("fragment", 1);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so pressing back on the main
                // page does not return here.
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity check is
                // enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mPages[position]);
                return mPages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
