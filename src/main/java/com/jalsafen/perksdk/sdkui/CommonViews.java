package com.jalsafen.perksdk.sdkui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.jalsafen.perksdk.PerkManager;
import com.jalsafen.perksdk.sdkevents.TrackEvent;
import com.jalsafen.perksdk.utils.Utils;

/**
 * @defgroup sdkui SDK UI
 * This group provides the dialogs the SDK shows to the user.
 *
 */
/**
 * @ingroup sdkui
 * Dialogs for earned points and for failures, built in code.
 * Every dialog needs an Activity context.
 *
 */
public class CommonViews {

    /** The context the next earning and return dialogs are shown on. */
    private static Context notificationContext;

    /**
     * Stores the context the next views are shown on.
     *
     * @param context the host Activity
     */
    public static void setNotificationContext(Context context) {
        // Only the last stored context is kept. The dialogs below read it when they are shown, not
        // when it was stored.
        notificationContext = context;
    }

    /**
     * Shows what the tracked event earned, with "Claim", which claims the event, and "Later",
     * which only dismisses. Does nothing if no context was stored.
     */
    public static void showEarningMsg() {
        // Copied into a final local so that Claim uses the same context the dialog was built on,
        // even if another context is stored meanwhile.
        final Context context = notificationContext;
        if (context == null) {
            return;
        }
        String text = PerkManager.getAchievementNotiticationText();
        String points = "You earned " + PerkManager.getAchievementPoints() + " points";
        // Example: text "Well done" and 5 points give "Well done", a blank line, then "You earned
        // 5 points". Null or empty text shows only the points line.
        String message = (text != null && text.length() > 0) ? text + "\n\n" + points : points;

        buildMessageDialog(context, message)
                .setPositiveButton("Claim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed before the claim starts.
                        dialog.dismiss();
                        PerkManager.claimEvent(context);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Shows the points earned by the ad just watched. Dismissing it sends the claim-close
     * notification. Does nothing if no context was stored.
     */
    public static void showReturnNotification() {
        Context context = notificationContext;
        if (context == null) {
            return;
        }
        AlertDialog dialog = buildMessageDialog(context,
                "You earned " + PerkManager.getCurrentAdPoints() + " points")
                .setPositiveButton("OK", null)
                .create();
        // The listener is set on the built dialog, so it fires however the dialog closes: OK, back
        // key or outside tap.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                PerkManager.sendNotification(PerkManager.PERK_MANAGER_SDK_CLIAM_CLOSE_BANNER);
            }
        });
        dialog.show();
    }

    /**
     * Tells the user that no ads are available.
     *
     * @param context the host Activity
     */
    public static void showAlertFail(Context context) {
        showMessage(context, "No ads are available right now. Please try again later.");
    }

    /**
     * Tells the user that no surveys are available.
     *
     * @param context the host Activity
     * @param event the event the survey was requested for
     */
    public static void showSurveyFail(Context context, TrackEvent event) {
        // The event argument is not read here.
        showMessage(context, "No surveys are available right now.");
    }

    /**
     * Tells the user that rewards are unavailable.
     *
     * @param context the host Activity
     */
    public static void showPerkUnavailableMessage(Context context) {
        showMessage(context, "Rewards are unavailable right now.");
    }

    private static void showMessage(Context context, String message) {
        buildMessageDialog(context, message).setPositiveButton("OK", null).create().show();
    }

    /**
     * Builds a dialog whose view is a centred TextView holding the message.
     */
    private static AlertDialog.Builder buildMessageDialog(Context context, String message) {
        // The padding is in raw pixels, not scaled. setTextSize(float) takes sp, so the text size
        // follows the user's font scale.
        TextView msg = new TextView(context);
        msg.setText(message);
        msg.setPadding(10, 50, 10, 50);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(17);
        if (Utils.robotoBlack != null) {
            msg.setTypeface(Utils.robotoBlack);
        }
        // The builder is returned without buttons so each caller adds its own.
        return new AlertDialog.Builder(context).setView(msg);
    }
}
