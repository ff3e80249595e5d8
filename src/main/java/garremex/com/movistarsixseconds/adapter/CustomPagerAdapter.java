/*
 * Serves three identical pages to a ViewPager, each inflated from fragment_instructions and added
 * straight to the container, with the page view itself used as the page key.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import garremex.com.movistarsixseconds.R;

public class CustomPagerAdapter extends PagerAdapter {

    private Context mContext;

    public CustomPagerAdapter(Context context) {
        mContext = context;
        Log.i("OS_TEST", "CUSTOMPAGEADAPTER");
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        Log.i("OS_TEST", "instantiateItem");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_instructions, collection, false);
        // Inflated with attachToRoot false to get the container's layout params, then added by
        // hand because a PagerAdapter must place each page itself.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Page";
    }

}
