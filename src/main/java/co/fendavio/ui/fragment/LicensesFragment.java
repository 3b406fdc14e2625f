/*
 * Shows the licenses text from a string resource, parsed as HTML with links made clickable, inside
 * a padded ScrollView built in code. getIntent builds the Intent that opens FragmentHostActivity
 * with this screen's title and class name as extras, and onResume reports a screen hit each time
 * the fragment resumes.
 */
package co.fendavio.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.ui.activity.FragmentHostActivity;

public class LicensesFragment extends BaseFragment
{
    public static Intent getIntent(Context context)
    {
        Intent intent = new Intent(context, FragmentHostActivity.class);
        intent.putExtra("FragmentHostActivity:ActionBarTitleKey", context.getString(R.string.licenses));
        // The class name is stored as a string extra so the host activity gets a name to create
        // the fragment from, under this exact key.
        intent.putExtra("FragmentHostActivity:FragmentClassNameKey", LicensesFragment.class.getName());
        return intent;
    }

    /**
     * A public no-argument constructor is needed for the framework to recreate the fragment.
     */
    public LicensesFragment ()
    {
    }


    @Override
    public void onResume()
    {
        super.onResume();

        screenHit(R.string.ga_licenses_screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        ScrollView scroll = new ScrollView(getActivity());
        scroll.setPadding(
                (int)getResources().getDimension(R.dimen.container_spacing),
                (int)getResources().getDimension(R.dimen.container_spacing),
                (int)getResources().getDimension(R.dimen.container_spacing),
                (int)getResources().getDimension(R.dimen.container_spacing));
        TextView text = new TextView(getActivity());
        text.setText(Html.fromHtml(getString(R.string.licenses_info_text)));
        // Linkify runs after the HTML is parsed, so plain-text URLs, emails and phone numbers in
        // the text also become links.
        Linkify.addLinks(text, Linkify.ALL);
        scroll.addView(text);
        return scroll;
    }
}
