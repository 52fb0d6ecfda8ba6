package fr.callelio.cartreize.activity;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.PageIndicator;

import fr.callelio.cartreize.myadapter.TestFragmentAdapter;

/**
 * The pager, its adapter and its indicator, which the intro screens set.
 */
public abstract class BaseSampleActivity extends FragmentActivity
{
	/**
	 * Nothing here assigns these three; they stay null until a subclass sets them.
	 */
	protected TestFragmentAdapter mAdapter;
	protected ViewPager mPager;
	protected PageIndicator mIndicator;
}
