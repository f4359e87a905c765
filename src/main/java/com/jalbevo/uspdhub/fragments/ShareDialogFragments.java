/*
 * Turns the title, description and link from the arguments into plain share text, then builds one
 * intent for each share type and keeps the intents that some installed activity can handle. mItems
 * and mIntents grow together, so the position the user taps in the dialog list picks both the row
 * and its intent. Picking a row starts that intent, sends an analytics share event, and turns off
 * the home-screen sync flag. When nothing resolves, the dialog shows a message instead of a list.
 * The text fields must be filled before createShareIntent runs, because each intent copies them.
 */
package com.jalbevo.uspdhub.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;

import com.jalbevo.logictreeit.R;
import com.jalbevo.uspdhub.adapter.ShareItemAdapter;
import com.jalbevo.uspdhub.models.ShareItem;
import com.jalbevo.uspdhub.utils.Constants;
import com.jalbevo.uspdhub.utils.FlurryUtils;
import com.jalbevo.uspdhub.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the share targets of Constants (Facebook to Hangouts) that can be opened on this device
 * and sends the item's title, description and link to the one picked.
 */
public class ShareDialogFragments extends DialogFragment {

    /**
     * Indexed by the Constants share types FACEBOOK (0) to HANGOUTS (6). Email and SMS have no
     * package: any app handling mailto: / smsto: takes them.
     */
    private static final String[] TARGET_NAMES = {"Facebook", "Twitter", "Email", "SMS", "Gmail", "WhatsApp", "Hangouts"};
    /**
     * Same order as TARGET_NAMES, so one index gives both the label and the package.
     */
    private static final String[] TARGET_PACKAGES = {"com.facebook.katana", "com.twitter.android", null, null,
            "com.google.android.gm", "com.whatsapp", "com.google.android.talk"};

    /**
     * Filled in onCreateDialog from the arguments; createShareIntent copies mSubject and mText
     * into every intent.
     */
    private String mType, mSubject, mText;
    /**
     * Parallel lists: index i of mItems and index i of mIntents always describe the same target.
     */
    private final List<ShareItem> mItems = new ArrayList<>();
    private final List<Intent> mIntents = new ArrayList<>();

    /**
     * The type is not used for sharing; it is only passed to the analytics share event.
     */
    public static ShareDialogFragments newInstance(String title, String description, String shareLink, String type) {
        ShareDialogFragments fragment = new ShareDialogFragments();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("description", description);
        bundle.putString("shareLink", shareLink);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        mType = bundle.getString("type");
        // Title and description may hold HTML, which is stripped to plain text.
        mSubject = stripHtml(bundle.getString("title"));
        mText = stripHtml(bundle.getString("description"));
        String link = bundle.getString("shareLink");
        // The link goes on its own line after the description; with an empty description the text
        // is just the link.
        if (link != null && !link.equals("")) {
            mText = mText.equals("") ? link : mText + "\n" + link;
        }

        PackageManager pm = getActivity().getPackageManager();
        // Loops over share types 0 to 6 in order, so the list keeps the order of TARGET_NAMES
        // minus the targets that did not resolve.
        for (int shareType = Constants.FACEBOOK; shareType <= Constants.HANGOUTS; shareType++) {
            Intent intent = createShareIntent(shareType);
            // Returns null when no activity handles the intent; for package-bound intents, only
            // that app can match.
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null) {
                mItems.add(new ShareItem(TARGET_NAMES[shareType], info.loadIcon(pm), shareType));
                mIntents.add(intent);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_dialog_title);
        if (mItems.isEmpty()) {
            builder.setMessage(R.string.share_no_target);
        } else {
            // which is the position in mItems, and so also in mIntents.
            builder.setAdapter(new ShareItemAdapter(getActivity(), mItems), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    share(which);
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    private Intent createShareIntent(int shareType) {
        Intent intent;
        // No recipient is set; the mail app asks for one.
        if (shareType == Constants.EMAIL) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        } else if (shareType == Constants.SMS) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            // SMS apps read the message from sms_body, with the subject first when it is not
            // empty: "Title\nText".
            intent.putExtra("sms_body", mSubject.equals("") ? mText : mSubject + "\n" + mText);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Binding to the package means only that app can resolve the intent, so a missing app
            // drops the target.
            intent.setPackage(TARGET_PACKAGES[shareType]);
        }
        // Subject and text are added to every intent kind, including mailto and smsto.
        intent.putExtra(Intent.EXTRA_SUBJECT, mSubject);
        intent.putExtra(Intent.EXTRA_TEXT, mText);
        return intent;
    }

    private void share(int position) {
        // The position indexes both parallel lists.
        int shareType = mItems.get(position).getShareType();
        startActivity(mIntents.get(position));
        String eventName;
        if (shareType == Constants.FACEBOOK) {
            eventName = FlurryUtils.TAG_FACEBOOK;
        } else if (shareType == Constants.TWITTER) {
            eventName = FlurryUtils.TAG_TWITTER;
        } else {
            // Other targets log their upper-cased label, e.g. "WHATSAPP" or "EMAIL".
            eventName = TARGET_NAMES[shareType].toUpperCase();
        }
        FlurryUtils.createShareEvent(eventName, mType, mSubject);
        // Leaving for the share app must not start a home-screen sync on return.
        Utils.setHomeScreenSyn(false, getActivity());
    }

    /**
     * Null becomes "" so the equals("") checks never see null; tags are dropped, entities become
     * characters, and the result is trimmed.
     */
    private static String stripHtml(String html) {
        return html == null ? "" : Html.fromHtml(html).toString().trim();
    }
}
