/*
 * Shows the side drawer's owner header and its menu rows. onCreateView binds the views, and
 * onViewCreated gives the edit button and each of the three menu rows its own click listener.
 * Every onResume rebuilds the header through updateOwnerInfo, so owner details changed elsewhere
 * appear when the drawer comes back. updateOwnerInfo refreshes OwnerManager, formats the stored
 * phone number, joins it with the name into the header text, and shows the avatar only when an
 * image load is reported.
 */
package co.fendavio.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.fendavio.R;
import co.fendavio.api.OwnerManager;
import co.fendavio.util.TelephonyUtils;

import unnamed.OwnerEditClickListener;
import unnamed.SettingsClickListener;
import unnamed.WebViewClickListener;
import unnamed.ShareContentClickListener;

public class NavigationDrawerFragment extends BaseFragment {

    TextView ownerInfoText;
    ImageView editButton, avatarImage;

    View homeItem, supportItem, feedbackItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = getActivity().getLayoutInflater().inflate(R.layout.fragment_navigation_drawer, container, false);

        avatarImage = (ImageView) result.findViewById(R.id.owner_image);
        ownerInfoText = (TextView) result.findViewById(R.id.owner_text);
        editButton = (ImageView) result.findViewById(R.id.edit_button);

        homeItem = result.findViewById(R.id.home_item);
        supportItem = result.findViewById(R.id.support_item);
        feedbackItem = result.findViewById(R.id.feedback_item);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editButton.setOnClickListener(new OwnerEditClickListener(this));
        homeItem.setOnClickListener(new SettingsClickListener(this));
        supportItem.setOnClickListener(new WebViewClickListener(this));
        feedbackItem.setOnClickListener(new ShareContentClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() returns null while the fragment is detached, and updateOwnerInfo needs a
        // Context.
        if (getActivity() != null) {
            updateOwnerInfo(getActivity());
        }
    }

    private void updateOwnerInfo(Context context) {
        // The refresh runs before the getters so that they read current owner data.
        OwnerManager.refresh(context);
        String name = OwnerManager.getName(context);
        String number = OwnerManager.getNumber(context);
        // Formatting depends on the stripped length. 7 gives 555-1234 from 5551234. 10 gives
        // 1-(212) 555-1234 from 2125551234, with a 1 added in front. 11 keeps its own first digit,
        // so 12125551234 becomes 1-(212) 555-1234. Lengths of 8, 9 or more than 11 leave the raw
        // number unchanged, and fewer than 7 show only the stripped form.
        if (!TextUtils.isEmpty(number)) {
            String stripped = TelephonyUtils.stripAllButNumbers(number);
            if (stripped.length() >= 7) {
                if (stripped.length() == 7) {
                    number = stripped.substring(0, 3) + "-" + stripped.substring(3);
                } else if (stripped.length() == 10) {
                    number = "1-(" + stripped.substring(0, 3) + ") " + stripped.substring(3, 6) + "-" + stripped.substring(6);
                } else if (stripped.length() == 11) {
                    number = stripped.substring(0, 1) + "-(" + stripped.substring(1, 4) + ") " + stripped.substring(4, 7) + "-" + stripped.substring(7);
                }
            } else {
                number = stripped;
            }
        }

        String info;

        // With both values the header shows the name over the number. With only one, that value is
        // followed by the no_owner text on the next line. With neither, only the no_owner text is
        // shown.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
            info = name + "\n" + number;
        } else {
            if (!TextUtils.isEmpty(name)) {
                info = name + "\n";
            } else if (!TextUtils.isEmpty(number)) {
                info = number + "\n";
            } else {
                info = "";
            }

            info += context.getString(R.string.no_owner);
        }

        ownerInfoText.setText(info);
        // The avatar is visible only when loadWithIon returns true. Otherwise GONE removes its
        // space from the header.
        if (OwnerManager.loadWithIon(context, avatarImage)) {
            avatarImage.setVisibility(View.VISIBLE);
        } else {
            avatarImage.setVisibility(View.GONE);
        }
    }
}
