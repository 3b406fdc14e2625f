/*
 * Keeps the main screen in step with the pager. Each newly selected page updates the stored index,
 * the toolbar title and the options menu, hides the soft keyboard, and calls the adapter's
 * filterIcon for that position.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;

import co.fendavio.ui.fragment.MainFragment;

public class MainPageChangeListener implements ViewPager.OnPageChangeListener
{
	final MainFragment fragment;
	
	public MainPageChangeListener(MainFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
	@Override
	public void onPageScrollStateChanged(int state) { }
	@Override
	public void onPageSelected(int position)
	{
		MainFragment.setPagerIndex(fragment, position);
		fragment.setToolbarTitle(MainFragment.getPagerAdapter(fragment).getPageTitle(position));
		MainFragment.invalidateMenu(fragment);
		if (fragment.getActivity() != null)
		{
			InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the pager's window token, so the keyboard closes whichever page's field had it
			// open.
			imm.hideSoftInputFromWindow(fragment.viewPager.getWindowToken(), 0);
		}
		MainFragment.getPagerAdapter(fragment).filterIcon(fragment.getActivity(), position);
	}
}
