/*
 * Moves the highlight among the activity's dot indicators to the selected page and records that
 * page as the current one.
 */
package com.elrelin.divar;

import android.support.v4.view.ViewPager;

final class AdverPageChangeListener extends ViewPager.SimpleOnPageChangeListener
{
	final ViewAdverActivity activity;
	
	AdverPageChangeListener(ViewAdverActivity setActivity)
	{
		activity= setActivity;
	}
	@Override				public final void onPageSelected(int p)
							{
								// With no images there are no dots to update, so the current page
								// is left unchanged.
								if(activity.adver.imageIndexes.length!= 0)
								{
									activity.dotImages[activity.currentPage].setImageResource(R.drawable.circle_arrow);
									activity.dotImages[p].setImageResource(R.drawable.circle_arrow_light);
									activity.currentPage= p;
								}
							}
}
