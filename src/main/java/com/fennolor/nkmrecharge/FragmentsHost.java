/*
 * Reads the fragment class names and tab labels from the launching intent. It builds a pager
 * adapter that creates each fragment by class name when its page is first needed, then ties the
 * pager to the tab strip. The two arrays are read by the same index, so titles must be at least as
 * long as fragments; the page count comes from fragments alone.
 */
package com.fennolor.nkmrecharge;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.fennolor.nkmrecharge.mdl.TypefaceUtil;

/**
 * Hosts the fragments that no screen of their own holds, as tabs in RechargeMain's manner. The
 * extras: "title", "fragments" (the fragments' class names) and "titles" (the tabs' labels).
 */
public class FragmentsHost extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_host);
        setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back1);

        // Both extras must be present. getCount and getItem read these arrays with no null check.
        final String[] fragments = getIntent().getStringArrayExtra("fragments");
        final String[] titles = getIntent().getStringArrayExtra("titles");
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Fragment.instantiate creates the class by reflection through its public
                // no-argument constructor, so every listed class needs one.
                return Fragment.instantiate(FragmentsHost.this, fragments[position]);
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // The tabs take their labels from getPageTitle and follow the pager's swipes.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
