/* Stand-in for the support library's PagerAdapter: the pages that a ViewPager shows. */
package android.support.v4.view;

import android.view.ViewGroup;

/**
 * The support class also requires isViewFromObject, and its instantiateItem returns a key.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    /** Puts the page at position into container, in place of the page shown before. */
    public abstract void instantiateItem(ViewGroup container, int position);
}
