/*
 * Shared base for the app's fragments: helpers that forward toolbar title, analytics screen hits
 * and events to the host activity or to OstApplication. Subclasses override the no-op
 * mainScreenDefaultSet hook.
 */
package co.fendavio.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import co.fendavio.app.OstApplication;
import co.fendavio.ui.activity.BaseActivity;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns null when the host is not an ActionBarActivity, so callers must null-check the
     * result.
     */
    protected ActionBar getSupportActionBar(){
        if(getActivity() instanceof ActionBarActivity){
            return ((ActionBarActivity)getActivity()).getSupportActionBar();
        }else{
            return null;
        }
    }

    /**
     * The title is silently dropped when the host activity is not a BaseActivity.
     */
    public void setToolbarTitle(final CharSequence title){
        if(getActivity() instanceof BaseActivity){
            ((BaseActivity)getActivity()).setToolbarTitle(title);
        }
    }

    protected void screenHit(int resId){
        ((BaseActivity)getActivity()).screenHit(resId);
    }

    /**
     * category and action are string resource ids resolved to text here; label and value are
     * forwarded unchanged.
     */
    public void sendEvent(int category, int action, String label, long value){
        OstApplication.sendEvent(getString(category), getString(action), label, value);
    }

    public void mainScreenDefaultSet(){}
}
