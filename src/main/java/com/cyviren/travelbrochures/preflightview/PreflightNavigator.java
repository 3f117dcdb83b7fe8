/*
 * Moves between the preflight screens by starting activities with a chosen set of intent flags.
 * Each goTo method picks the target and a list of NavigationDetails. launchActivity turns those
 * details into flags, starts the activity and then finishes the current one when asked.
 * goToCollectionActivity builds its own intent so it can carry publication and orientation extras.
 */
package com.cyviren.travelbrochures.preflightview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cyviren.travelbrochures.collectionview.CollectionActivity;

import java.util.Arrays;
import java.util.List;

public class PreflightNavigator {

    private static void launchActivity(Activity currentActivity, Class<?> activityClass, NavigationDetails... details) {
        // The intent is created with the application context but started from the current
        // activity. NO_ANIMATION is added to every launch.
        Context context = currentActivity.getApplicationContext();
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        List<NavigationDetails> detailsList = Arrays.asList(details);
        if (detailsList.contains(NavigationDetails.CLEAR_TOP)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (detailsList.contains(NavigationDetails.NEW_TASK)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Launch-adjacent exists only from API 24 and finishAndRemoveTask only from API 21. On
        // older versions ADJACENT is skipped and FINISH_AND_REMOVE_TASK falls back to finish.
        if (detailsList.contains(NavigationDetails.ADJACENT) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        }
        currentActivity.startActivity(intent);

        // Finishing happens after startActivity, so the new screen is already requested when the
        // current one closes. With neither finish detail, the current activity stays on the stack.
        if (detailsList.contains(NavigationDetails.FINISH) || detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK)) {
            if (detailsList.contains(NavigationDetails.FINISH_AND_REMOVE_TASK) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                currentActivity.finishAndRemoveTask();
            } else {
                currentActivity.finish();
            }
        }
    }

    public static void goToLoginActivity(Activity activity) {
        // CLEAR_TOP removes any screens above an existing login activity, and FINISH closes the
        // caller.
        launchActivity(activity, PreflightLoginActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
    }

    public static void goToDrawerActivity(Activity activity) {
        if (activity instanceof CollectionActivity) {
            // Leaving the collection activity finishes its task as well
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
                // In split screen the drawer opens in the adjacent window while the collection
                // task is removed.
                launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH_AND_REMOVE_TASK, NavigationDetails.ADJACENT);
            } else {
                launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH_AND_REMOVE_TASK);
            }
        } else {
            launchActivity(activity, PreflightDrawerActivity.class, NavigationDetails.CLEAR_TOP, NavigationDetails.FINISH);
        }
    }

    public static void goToProfileActivity(Activity activity) {
        // With no details, the profile screen opens on top and the caller stays open.
        launchActivity(activity, PreflightProfileActivity.class);
    }

    public static void goToCollectionActivity(Activity activity, String projectId, String orientation) {
        Intent intent = new Intent(activity,
                                   CollectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The collection screen gets its own task and, from API 24, opens beside the current
        // window in multi-window mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        intent.putExtra("PreflightPublication", projectId);
        intent.putExtra("PreflightOrientation", orientation);
        activity.startActivity(intent);
    }

    public enum NavigationDetails {
        FINISH,
        FINISH_AND_REMOVE_TASK,
        CLEAR_TOP,
        NEW_TASK,
        ADJACENT,
    }

}
