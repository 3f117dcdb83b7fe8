package com.cyviren.travelbrochures.socialshare;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.common.base.Strings;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.analytics.ArticleEvents;
import com.cyviren.travelbrochures.model.ContentElement;
import com.cyviren.travelbrochures.model.joins.CollectionElement;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shares the element in focus (title and share URL) with other apps through the system chooser.
 * The app the user picks is broadcast back on "social.analytics.<receiverId>" (to this package
 * only), and the receiver reports it with {@link #sendAnalytics}.
 */
@Singleton
public class SocialShareService {
    @Inject ArticleEvents _articleEvents;

    @Inject
    public SocialShareService() {
    }

    public Intent getShareIntent(Context context, CollectionElement collectionElement, String receiverId) {
        ContentElement<?> content = collectionElement.getContentElement();
        String title = content == null ? "" : content.getTitle() != null ? content.getTitle() : content.getName();
        String url = content == null ? null : content.getSocialShareUrl();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, Strings.isNullOrEmpty(url) ? title : title + "\n" + url);

        String chooserTitle = context.getString(R.string.share_title);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            // No chooser callback before API 22, so the chosen app cannot be reported there.
            return Intent.createChooser(shareIntent, chooserTitle);
        }
        Intent chosenIntent = new Intent("social.analytics." + receiverId);
        chosenIntent.setPackage(context.getPackageName());
        PendingIntent chosenCallback = PendingIntent.getBroadcast(context, 0, chosenIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        return Intent.createChooser(shareIntent, chooserTitle, chosenCallback.getIntentSender());
    }

    /** Reports a share of the element to the app the user chose. */
    public void sendAnalytics(ComponentName chosenComponent, CollectionElement collectionElement) {
        String channel = chosenComponent == null ? null : chosenComponent.getPackageName();
        _articleEvents.trackSocialShare(collectionElement, channel);
    }
}
