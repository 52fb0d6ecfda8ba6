/*
 * Supplies the intro pager with one fragment per intro image. The page order and the page count
 * both come from the IMAGES array. Each fragment gets its image id through its arguments.
 */
package fr.callelio.cartreize.myadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.callelio.cartreize.R;

/**
 * The intro pages: one fragment a page, each showing one intro image.
 */
public class TestFragmentAdapter extends FragmentPagerAdapter{

	/**
	 * The order here is the swipe order, and the length is the page count that getCount reports.
	 */
	private static final int[] IMAGES = { R.drawable.intro1, R.drawable.intro2, R.drawable.intro3 };

	public TestFragmentAdapter(FragmentManager fm){
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		PageFragment page = new PageFragment();
		Bundle args = new Bundle();
		// Passed through the arguments bundle rather than a field, because fragment arguments are
		// kept when the system recreates the fragment.
		args.putInt("image", IMAGES[position]);
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	public static class PageFragment extends Fragment{

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView image = new ImageView(getActivity());
			// FIT_XY stretches the image to fill the page without keeping its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(getArguments().getInt("image"));
			return image;
		}
	}
}
