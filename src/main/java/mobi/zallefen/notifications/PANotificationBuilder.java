/*
 * Turns a push payload, its campaign and the campaign's selected template into Android
 * notifications and posts them through NotificationManager. Each build method sets the bar fields,
 * sound and vibration defaults and a click PendingIntent, then attaches RemoteViews: a collapsed
 * view from getSmallContentView or getSmallContentViewForPoll and, where the device allows it, an
 * expanded view filled by a feature builder (content feed, PAOutbrainManager recommendations,
 * custom feed, action buttons or poll answers). Every click opens PAActivity with the
 * notification, campaign, click type and optional launch class as extras. The small-view builders
 * cache the main image in a field that the expanded view and the large icon reuse, so small views
 * are built first.
 */
package mobi.zallefen.notifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.PAActivity;
import mobi.zallefen.ZalleFen;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.exceptions.PANotificationMissingIdException;
import mobi.zallefen.external.PAOutbrainManager;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.models.PAPoll;
import mobi.zallefen.models.PAPollAnswer;
import mobi.zallefen.models.PATemplate;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.sync.PASyncManager;
import mobi.zallefen.utils.PAConfig;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PAImageUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds the inputs for one payload plus state written while building (the cached main
 * image and localArticles). These fields stay set after a build, so a second build call on the
 * same instance starts with the image and articles left by the first one.
 */
public class PANotificationBuilder {

    // Members
    private Context context;
    /**
     * Raw push payload extras. getIntentBundleForZalleFenActions copies them into almost every
     * click intent, and the two default builders also set them as the posted notification's own
     * extras through setExtras.
     */
    private Bundle bundle;
    /**
     * May be null. getIntentBundleForZalleFenActions then leaves out the "PACampaign" extra, and
     * buildNotification skips the received event, but the control-group check in buildNotification
     * reads it directly.
     */
    private PACampaign campaign;
    /**
     * Copied once from campaign.getSelectedTemplate() in the constructor and null when there is no
     * campaign. Its settings decide the share and drag images of the small view, the expanded
     * layout, the dark or light theme and which features fill the bottom area.
     */
    private PATemplate template;
    /**
     * The payload being shown. Its internal id is both the NotificationManager id and the suffix
     * of most intent actions, so two builds with the same internal id replace one notification
     * instead of showing two.
     */
    private PANotification notification;
    /**
     * Articles placed in the expanded view by the last feature builder that ran. buildNotification
     * hands them to reportPushFeaturesViewEvent, and only when an expanded view was attached.
     */
    private ArrayList<PAArticle> localArticles;
    /**
     * Read by every image branch: a builder downloads the main image only when this is false and
     * no image is cached yet; otherwise it takes mainNotificationImage as it is, which can be
     * null.
     */
    private boolean didTryDownloadingMainNotificationImage;
    /**
     * Main image shared between views. Only the two small-view builders store a successful
     * download here; the expanded-view code reuses it, and buildNotification sets it as the large
     * icon after the views are built.
     */
    private Bitmap mainNotificationImage;

    // Constants
    public static class PAClickType {
        /**
         * Click type names. Each becomes the first part of an intent action, joined with "_" to an
         * id, as in "Main_42" for internal id 42, and outside the poll intents also the
         * "PAClickType" extra that PAActivity receives.
         */
        public static final String PADefaultLayoutClick = "Default";
        public static final String PAMainLayoutClick = "Main";
        public static final String PAMainSmallViewClick = "SmallView";
        public static final String PAEnrichmentClick = "Enrichment";
        public static final String PASmallShareClick = "SmallShare";
        public static final String PABigShareClick = "BigShare";
        public static final String PAOutbrainLinkClick = "OutbrainLink";
        public static final String PAVideoClick = "Video";
        /**
         * The four poll values are used only through getPendingIntentForPoll, which puts them in
         * the action alone. PAPollAnswer is further suffixed with the answer index, so the second
         * answer gives "Poll_Answer_1".
         */
        public static final String PAPollDefaultView = "Poll_DefaultView";
        public static final String PAPollSmallView = "Poll_SmallView";
        public static final String PAPollQuestion = "Poll_Question";
        public static final String PAPollAnswer = "Poll_Answer";
    }

    /**
     * Leaves every field null. The build methods read context and notification, so building needs
     * the four-argument constructor.
     */
    public PANotificationBuilder() {
        super();
    }

    /**
     * The template is fixed here from the campaign's current selection. A null campaign leaves
     * template null, which getSmallContentView handles by hiding both its share and drag images.
     */
    public PANotificationBuilder(Context context, Bundle bundle, PACampaign campaign, PANotification notification) {
        this.context = context;
        this.bundle = bundle;
        this.campaign = campaign;
        if(this.campaign != null) {
            this.template = this.campaign.getSelectedTemplate();
        }
        this.notification = notification;
    }

    /**
     * buildNotification - Creates a new Notification (not just a builder)
     * @return The new Notification object
     */
    public Notification buildNotification() {
        // Any Exception or Error inside the block is logged and turns into a null return, so
        // callers must accept null. Nothing is posted here; posting is left to buildAndShow or the
        // caller.
        try {
            PALogger.log("Going to build the enriched notification");
            Notification.Builder mNotificationBuilder = new Notification.Builder(context);

            // Intent for main notification click
            PendingIntent mMainPendingIntent = getPendingIntentForAction(PAClickType.PADefaultLayoutClick, -1, getLaunchIntentClassName(notification), null);
            // No caller bundle is given here, unlike the default builders, but the payload bundle
            // still reaches the intent through getIntentBundleForZalleFenActions, which always
            // merges this.bundle.
            mNotificationBuilder.setContentIntent(mMainPendingIntent);

            // Define main parameters
            mNotificationBuilder.setSmallIcon(getNotificationSmallIcon(context));
            mNotificationBuilder.setTicker(notification.getTitle());
            mNotificationBuilder.setContentTitle(notification.getTitle());
            mNotificationBuilder.setContentText(notification.getText());
            mNotificationBuilder.setAutoCancel(true);
            mNotificationBuilder.setWhen(System.currentTimeMillis());

            // A stored colour of 0 counts as unset, so the accent colour is applied only when a
            // non-zero value was saved and the device capability flag allows setColor.
            int currentColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
            if (currentColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR)
                mNotificationBuilder.setColor(currentColor);

            // Set the priority
            PASyncConfigurationModel syncConfigurationModel = new PASyncConfigurationModel(context);
            // The priority comes from the synced configuration model built from the context, and
            // it is applied only when the capability flag says the platform supports priorities.
            if(PAConfig.PADeviceCapabilities.PA_NOTIFICATION_PRIORITY) {
                mNotificationBuilder.setPriority(syncConfigurationModel.getPriority());
            }

            // Enable extended big text style if supported
            if(PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_TEXT_STYLE) {
                Notification.BigTextStyle mBigStyle = new Notification.BigTextStyle();
                mBigStyle.bigText(notification.getText());
                mNotificationBuilder.setStyle(mBigStyle);
            }

            int defaults;
            // A payload sound makes hasSound false, so DEFAULT_SOUND stays out of the mask and the
            // system default does not override the sound set below. Example: sound "chime" with
            // both user settings on gives getDefaults(false) = DEFAULT_VIBRATE | DEFAULT_LIGHTS.
            if(notification.getSound() != null)
                defaults = getDefaults(false);
            else
                defaults = getDefaults(true);

            mNotificationBuilder.setDefaults(defaults);

            if(notification.getSound() != null) {
                // "silent" clears every default, which also drops vibration and lights. Any other
                // name is resolved through getNotificationSound, and only when the user has sound
                // enabled; otherwise only the mask above applies.
                if(notification.getSound().equals("silent"))
                    mNotificationBuilder.setDefaults(0);
                else {
                    if(ZalleFen.isSoundEnabled(context))
                        mNotificationBuilder.setSound(getNotificationSound(context, notification.getSound()));
                }
            }

            // The Notification is built before the custom views are made, and contentView and
            // bigContentView are then assigned on the built object rather than through the
            // builder.
            Notification mNotification = mNotificationBuilder.build();

            // Now add content views to this notification
            RemoteViews mRemoteSmallView = null, mRemoteBigView = null;

            // Control-group campaigns get the small view only, never an expanded view, even on
            // devices that support one, and the template settings are not read in this branch.
            if(campaign.isPartOfControlGroup()) {
                mRemoteSmallView = getSmallContentView();
                if (mRemoteSmallView != null)
                    mNotification.contentView = mRemoteSmallView;
            }
            else {
                // template is read without a null check in this branch, so reaching it requires a
                // campaign that had a selected template when the constructor ran.
                if(template.getSettings().isShowSmallView()) {
                    mRemoteSmallView = getSmallContentView();
                    if (mRemoteSmallView != null)
                        mNotification.contentView = mRemoteSmallView;
                }
                // When getBigContentView returns null (unknown layout, no image while the template
                // needs one, a failed feature, or any exception), a second small view becomes the
                // expanded view with the drag arrow hidden and up to 10 message lines.
                if(PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_CONTENT_VIEW) {
                    mRemoteBigView = getBigContentView();
                    if (mRemoteBigView != null)
                        mNotification.bigContentView = mRemoteBigView;
                    else {
                        // Set visibility to gone
                        if(template.getSettings().isShowDragToExpand() && mRemoteSmallView != null) {
                            // With no rich expanded view, the collapsed view's drag arrow is also
                            // hidden, but only when the template showed it and the collapsed view
                            // exists.
                            mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.GONE);
                        }
                        // A second call builds a separate RemoteViews object. When the small view
                        // was built above, its downloaded image is taken from
                        // mainNotificationImage instead of being downloaded again.
                        mRemoteBigView = getSmallContentView();
                        if(mRemoteBigView != null) {
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.GONE);
                            mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_message_text_view", "id", context), "setMaxLines", 10);
                            mNotification.bigContentView = mRemoteBigView;
                        }
                    }
                }
            }

            // The image is loaded by the view builders above, after build(), so it is set on the
            // built notification like the views.
            if(mainNotificationImage != null)
                mNotification.largeIcon = mainNotificationImage;

            // One timestamp is shared by both reported events.
            long time = System.currentTimeMillis();

            // Report the push notification received event
            if(campaign != null)
                PAEventManager.reportPushReceivedEvent(context, notification, campaign, time);

            // Report the rich push notification view
            if (mRemoteBigView != null)
                PAEventManager.reportPushFeaturesViewEvent(context, notification, campaign, localArticles, time);

            // Returned without posting; the fallback expanded view also counts as a rich view for
            // the features-view event reported above.
            return mNotification;
        } catch(Exception e) {
            // Errors are caught as well as exceptions, so a failure such as running out of memory
            // while decoding images also ends in a null result.
            PALogger.logError("Could not create enriched notification: " + e.getLocalizedMessage());
        } catch(Error e) {
            PALogger.logError("Could not create enriched notification: " + e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * buildAndShow - Calls buildNotification and then notifies it
     * @return valid result if succeeded
     */
    public boolean buildAndShow() {
        // buildNotification catches its own failures, so a failed build hands null to notify. Only
        // exceptions thrown from getSystemService or notify reach the catch below and make this
        // return false.
        try {
            // Build the notification
            Notification builtNotification = buildNotification();

            // And notify it!
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(this.notification.getInternalNotificationId(), builtNotification);

            return true;
        } catch(Exception e) {
            PALogger.log("Build and show failed: " + e.getLocalizedMessage());
            return false;
        }
    }

    // Builds default notification parameters according to settings
    private int getDefaults(boolean hasSound) {
        // Starts from DEFAULT_ALL, or from vibrate plus lights when hasSound is false, then the
        // user settings pick a row below. A case that matches no row keeps the starting value, for
        // example hasSound false with sound and vibration both on stays DEFAULT_VIBRATE |
        // DEFAULT_LIGHTS.
        int defaults = Notification.DEFAULT_ALL;
        if(!hasSound)
            defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        // Vibration needs the user setting, the VIBRATE permission and a vibrator service, all
        // three.
        boolean vibrationAllowed = ZalleFen.isVibrateEnabled(context) && checkIfVibrationExistsAndGranted(context);
        boolean soundAllowed = ZalleFen.isSoundEnabled(context);

        // Example: hasSound true, sound on, vibration off gives DEFAULT_SOUND | DEFAULT_LIGHTS.
        // With sound and vibration both off the result is DEFAULT_LIGHTS alone, whatever hasSound
        // is.
        if(soundAllowed && vibrationAllowed && hasSound)
            defaults = Notification.DEFAULT_ALL;
        else if(soundAllowed && !vibrationAllowed && hasSound)
            defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        else if(vibrationAllowed && !soundAllowed)
            defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        else if(!vibrationAllowed && !soundAllowed)
            defaults = Notification.DEFAULT_LIGHTS;

        return defaults;
    }

    /**
     * Called only from buildDefaultNotificationPreOS16, whose NotificationCompat builder takes the
     * same Notification.DEFAULT_* flag values.
     */
    @SuppressWarnings("deprecation")
    private int getDefaultsPreOS16(boolean hasSound) {
        // Same decision table as getDefaults. It is kept separate for the support-library path.
        int defaults = Notification.DEFAULT_ALL;
        if(!hasSound)
            defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

        boolean vibrationAllowed = ZalleFen.isVibrateEnabled(context) && checkIfVibrationExistsAndGranted(context);
        boolean soundAllowed = ZalleFen.isSoundEnabled(context);

        if(soundAllowed && vibrationAllowed && hasSound)
            defaults = Notification.DEFAULT_ALL;
        else if(soundAllowed && !vibrationAllowed && hasSound)
            defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        else if(vibrationAllowed && !soundAllowed)
            defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        else if(!vibrationAllowed && !soundAllowed)
            defaults = Notification.DEFAULT_LIGHTS;

        return defaults;
    }

    /**
     * A launch class set in the notification payload wins. Otherwise the manifest meta-data
     * "ZalleFen_DefaultLaunchIntentClass" is used. An empty string counts as missing in both
     * places, and null means no "PAIntent" extra will be attached.
     */
    private String getLaunchIntentClassName(PANotification notification) {
        String launchIntentClassName;

        if(notification.getLaunchIntentClassName() != null && notification.getLaunchIntentClassName().length() != 0)
            launchIntentClassName = notification.getLaunchIntentClassName();
        else {
                // The manifest meta-data is read on each call, and each PendingIntent built in
                // this class calls this method again.
                String defaultLaunchIntentActivity = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_DefaultLaunchIntentClass", context);
                if(defaultLaunchIntentActivity != null && defaultLaunchIntentActivity.length() != 0)
                    launchIntentClassName = defaultLaunchIntentActivity;
                else
                    launchIntentClassName = null;
        }

        return launchIntentClassName;
    }

    /**
     * Builds a default bar notification
     */
    public void buildDefaultNotification() {
        // Unlike buildNotification, this posts the notification itself and returns nothing;
        // failures are only logged. The payload bundle is passed as the caller bundle and also
        // arrives again through this.bundle inside the ZalleFen extras.
        try {
            Notification.Builder mNotificationBuilder = new Notification.Builder(context);

            // Validate the message exists
            if(PAStringUtils.isEmptyString(notification.getTitle())) {
                // The fallback title is written onto the shared PANotification, so the
                // "PANotification" JSON in the click intents carries the application name too.
                notification.setTitle(PAGeneralUtils.getApplicationName(context));
            }
            // Empty text stops the build before anything is posted.
            if(PAStringUtils.isEmptyString(notification.getText())) {
                PALogger.logError("No message found in notification payload");
                return;
            }

            // Define main parameters
            mNotificationBuilder.setContentTitle(notification.getTitle());
            mNotificationBuilder.setContentText(notification.getText());
            mNotificationBuilder.setSmallIcon(getNotificationSmallIcon(context));
            mNotificationBuilder.setAutoCancel(true);

            // Text style
            if(PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_TEXT_STYLE) {
                Notification.BigTextStyle mBigStyle = new Notification.BigTextStyle();
                mBigStyle.bigText(notification.getText());
                mNotificationBuilder.setStyle(mBigStyle);
            }

            int currentColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
            if (currentColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR)
                mNotificationBuilder.setColor(currentColor);

            // Intent for notification click
            PendingIntent mPendingIntent = getPendingIntentForAction(PAClickType.PADefaultLayoutClick,
                    -1,
                    getLaunchIntentClassName(notification),
                    bundle);
            mNotificationBuilder.setContentIntent(mPendingIntent);

            int defaults;
            if(notification.getSound() != null)
                defaults = getDefaults(false);
            else
                defaults = getDefaults(true);

            mNotificationBuilder.setDefaults(defaults);

            if(notification.getSound() != null) {
                if(notification.getSound().equals("silent"))
                    mNotificationBuilder.setDefaults(0);
                else {
                    if(ZalleFen.isSoundEnabled(context)) {
                        mNotificationBuilder.setSound(getNotificationSound(context, notification.getSound()));
                    }
                }
            }

            mNotificationBuilder.setWhen(System.currentTimeMillis());

            // Now add content views to this notification
            // Push the first content view
            RemoteViews mRemoteSmallView = getSmallContentView();
            // The rich small view is used even on this default path. If it fails and returns null,
            // the builder keeps the platform's standard title and text layout.
            if (mRemoteSmallView != null)
                mNotificationBuilder.setContent(mRemoteSmallView);

            // Let's add the push notification data to the notification bundle
            mNotificationBuilder.setExtras(bundle);

            // setExtras was called before build, so the payload extras travel with the posted
            // notification.
            Notification mNotification = mNotificationBuilder.build();

            // Prepare and push the second content view
            if(PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_CONTENT_VIEW) {
                // The expanded view is a second copy of the small view with the drag arrow hidden
                // and up to 10 message lines, assigned after build() as in buildNotification.
                RemoteViews mRemoteBigView = getSmallContentView();
                if (mRemoteBigView != null) {
                    // Set the variables according to the big expanded layout
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.GONE);
                    mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_message_text_view", "id", context), "setMaxLines", 10);
                    mNotification.bigContentView = mRemoteBigView;
                }
            }

            // Set the global id of the notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The internal id is the notification id, so posting again with the same id updates
            // the shown notification instead of adding another.
            notificationManager.notify(notification.getInternalNotificationId(), mNotification);
        } catch(Exception e) {
            // The message speaks of a missing parameter, but any Exception or Error in the block
            // lands here, and nothing is posted.
            PALogger.logError("Could not create notification. One of the parameters is missing");
        } catch(Error e) {
            PALogger.logError("Could not create notification. One of the parameters is missing");
        }
    }

    /**
     * Builds a default bar notification (text only, no image, no fancy views) with the support library builder
     */
    @SuppressWarnings("deprecation")
    public void buildDefaultNotificationPreOS16() {

        // Text-only variant built with NotificationCompat: no RemoteViews, no large icon, no
        // priority and no capability check for the big text style. Title fallback, empty-text
        // abort, accent colour, click intent and sound rules match buildDefaultNotification.
        try {
            NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(context);

            // Validate the message exists
            if(PAStringUtils.isEmptyString(notification.getTitle())) {
                notification.setTitle(PAGeneralUtils.getApplicationName(context));
            }
            if(PAStringUtils.isEmptyString(notification.getText())) {
                PALogger.logError("No message found in notification payload");
                return;
            }

            // Define main parameters
            mNotificationBuilder.setContentTitle(notification.getTitle());
            mNotificationBuilder.setContentText(notification.getText());
            mNotificationBuilder.setSmallIcon(getNotificationSmallIcon(context));
            mNotificationBuilder.setAutoCancel(true);

            // Text style
            NotificationCompat.BigTextStyle mBigStyle = new NotificationCompat.BigTextStyle();
            mBigStyle.bigText(notification.getText());
            mNotificationBuilder.setStyle(mBigStyle);

            int currentColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
            if (currentColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR)
                mNotificationBuilder.setColor(currentColor);

            // Intent for notification click
            PendingIntent mPendingIntent = getPendingIntentForAction(PAClickType.PADefaultLayoutClick,
                    -1,
                    getLaunchIntentClassName(notification),
                    bundle);
            mNotificationBuilder.setContentIntent(mPendingIntent);

            // Same sound rule as the other builders, using the separate copy of the defaults
            // table.
            int defaults;
            if(notification.getSound() != null)
                defaults = getDefaultsPreOS16(false);
            else
                defaults = getDefaultsPreOS16(true);

            mNotificationBuilder.setDefaults(defaults);

            if(notification.getSound() != null) {
                if(notification.getSound().equals("silent"))
                    mNotificationBuilder.setDefaults(0);
                else {
                    // Use the custom sound only when the user has sound enabled
                    if(ZalleFen.isSoundEnabled(context)) {
                        mNotificationBuilder.setSound(getNotificationSound(context, notification.getSound()));
                    }
                }
            }

            mNotificationBuilder.setWhen(System.currentTimeMillis());

            // Let's add the push notification data to the notification bundle
            mNotificationBuilder.setExtras(bundle);

            // Only the builder's own fields are used, so the posted notification shows the
            // standard platform layout with the big text style.
            Notification mNotification = mNotificationBuilder.build();

            // Set the global id of the notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notification.getInternalNotificationId(), mNotification);
        } catch(Exception e) {
            PALogger.logError("Could not create notification. One of the parameters is missing");
        } catch(Error e) {
            PALogger.logError("Could not create notification. One of the parameters is missing");
        }

        // End of method
    }

    /**
     * Builds, posts and reports a poll notification in one call. The collapsed view comes from
     * getSmallContentViewForPoll and the expanded view is built inline from the poll's layout id,
     * theme and answers. Any early return inside the expanded part abandons the whole
     * notification: nothing is posted and no event is reported. Only a device without
     * expanded-view support skips that part and still posts.
     */
    public void buildPollNotification(PAPoll poll) {
        try {
            PALogger.log("Going to build the enriched notification");
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder mNotificationBuilder = new Notification.Builder(context);

            // Intent for main notification click
            PendingIntent mMainPendingIntent = getPendingIntentForPoll(poll, null, PAClickType.PAPollDefaultView, -1, getLaunchIntentClassName(notification));
            // Poll intents carry the poll JSON; the click type lives only in the action, as in
            // "Poll_DefaultView_" followed by the notification id.
            mNotificationBuilder.setContentIntent(mMainPendingIntent);

            // Define main parameters
            mNotificationBuilder.setSmallIcon(getNotificationSmallIcon(context));
            mNotificationBuilder.setTicker(poll.getText());
            // The bar title is the payload title, while the ticker, text and big text all come
            // from the poll question.
            mNotificationBuilder.setContentTitle(notification.getTitle());
            mNotificationBuilder.setContentText(poll.getText());
            mNotificationBuilder.setAutoCancel(true);
            mNotificationBuilder.setWhen(System.currentTimeMillis());

            int currentColor = PASharedData.getInstance(context).getPrefInt("NOTIFICATION_ICON_BACKGROUND_COLOR", 0);
            if (currentColor != 0 && PAConfig.PADeviceCapabilities.PA_NOTIFICATION_ICON_BACKGROUND_COLOR)
                mNotificationBuilder.setColor(currentColor);

            // Set the priority
            PASyncConfigurationModel syncConfigurationModel = new PASyncConfigurationModel(context);
            if(PAConfig.PADeviceCapabilities.PA_NOTIFICATION_PRIORITY) {
                mNotificationBuilder.setPriority(syncConfigurationModel.getPriority());
            }

            // Text style
            if(PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_TEXT_STYLE) {
                Notification.BigTextStyle mBigStyle = new Notification.BigTextStyle();
                mBigStyle.bigText(poll.getText());
                mNotificationBuilder.setStyle(mBigStyle);
            }

            int defaults;
            // Same sound rule as buildNotification: a payload sound removes DEFAULT_SOUND from the
            // mask, and "silent" later clears all defaults.
            if(notification.getSound() != null)
                defaults = getDefaults(false);
            else
                defaults = getDefaults(true);

            mNotificationBuilder.setDefaults(defaults);

            if(notification.getSound() != null) {
                if(notification.getSound().equals("silent"))
                    mNotificationBuilder.setDefaults(0);
                else {
                    if(ZalleFen.isSoundEnabled(context)) {
                        mNotificationBuilder.setSound(getNotificationSound(context, notification.getSound()));
                    }
                }
            }

            // Now add content views to this notification
            RemoteViews mRemoteSmallView = null, mRemoteBigView = null;

            // Push the first content view
            mRemoteSmallView = getSmallContentViewForPoll(poll);
            // The collapsed view is attached with setContent before build(), whereas the expanded
            // view is assigned to the built object afterwards.
            if (mRemoteSmallView != null)
                mNotificationBuilder.setContent(mRemoteSmallView);

            // Create the notification
            Notification mNotification = mNotificationBuilder.build();

            // Prepare and push the second content view
            if(PAConfig.PADeviceCapabilities.PA_SUPPORT_BIG_CONTENT_VIEW) {
                try {
                    // An unknown poll layout id maps to null and returns here, before notify, so
                    // the poll is not shown at all.
                    String layoutName = getLayoutXmlNameForLayoutId(poll.getLayoutId());
                    if (layoutName == null)
                        return;

                    // The layout resource is looked up by name from getLayoutXmlNameForLayoutId;
                    // for example "poll_text_wide_image" loads "poll_text2".
                    mRemoteBigView = new RemoteViews(context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier(layoutName, "layout", context));
                    // Set background color - dark or light
                    setBackgroundColorAccordingToTheme(poll.getTheme(), mRemoteBigView, "notification_base_layout");

                    // Main title layout
                    if (poll.getLayoutId().equals("poll_images")) {
                        // "poll_images" never uses a header image: both image headers are hidden
                        // and the no-image header shows the app icon, the payload title and the
                        // question.
                        mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_wide_image_upper_layout", "id", context), View.GONE);
                        mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", context), View.GONE);

                        mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", context), getApplicationIcon(context));
                        mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", context), notification.getTitle());
                        mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", context), poll.getText());

                        mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", context), getPendingIntentForPoll(poll, null, PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(notification)));

                        setMainTextColorAccordingToTheme(poll.getTheme(), mRemoteBigView, "notification_title_no_main_image");
                        setMainTextColorAccordingToTheme(poll.getTheme(), mRemoteBigView, "notification_subtitle_no_main_image");
                    }
                    else {
                        // Only the two text layouts try a header image; with none they fall back
                        // to the same no-image header as "poll_images".
                        if (poll.getLayoutId().equals("poll_text") || poll.getLayoutId().equals("poll_text_wide_image")) {
                            Bitmap bitmap = null;
                            if(!PAStringUtils.isEmptyString(poll.getImageUrl())) {
                                // When the small view's download failed, the cached image is still
                                // null and the flag still unset here, so the download is attempted
                                // a second time.
                                if (mainNotificationImage == null && !didTryDownloadingMainNotificationImage) {
                                    // Get the main image
                                    bitmap = PAImageUtils.drawableFromUrl(context, poll.getImageUrl(), false, false);
                                }
                                else
                                    bitmap = mainNotificationImage;
                            }
                            if (bitmap != null) {
                                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", context), View.GONE);
                                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), bitmap);
                                mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon", "id", context), getApplicationIcon(context));

                                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title", "id", context), notification.getTitle());
                                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle", "id", context), poll.getText());

                                // The question click goes on the header the chosen layout shows:
                                // the regular header for "poll_text", the wide-image header for
                                // "poll_text_wide_image".
                                if (poll.getLayoutId().equals("poll_text"))
                                    mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout", "id", context), getPendingIntentForPoll(poll, null, PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(notification)));
                                else
                                    mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_wide_image_upper_layout", "id", context), getPendingIntentForPoll(poll, null, PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(notification)));

                                if (!poll.getLayoutId().equals("poll_text_wide_image")) {
                                    setMainTextColorAccordingToTheme(poll.getTheme(), mRemoteBigView, "notification_title");
                                    setMainTextColorAccordingToTheme(poll.getTheme(), mRemoteBigView, "notification_subtitle");
                                }
                                else { //We have a big image, so the text will always appear over it and it will be dark
                                    setMainTextColorAccordingToTheme("dark", mRemoteBigView, "notification_title");
                                    setMainTextColorAccordingToTheme("dark", mRemoteBigView, "notification_subtitle");
                                }
                            } else {
                                // Without an image both image headers are hidden and the no-image
                                // header takes the app icon, the payload title, the question and
                                // the question click.
                                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_wide_image_upper_layout", "id", context), View.GONE);
                                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", context), View.GONE);

                                mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", context), getApplicationIcon(context));
                                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", context), notification.getTitle());
                                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", context), poll.getText());

                                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", context), getPendingIntentForPoll(poll, null, PAClickType.PAPollQuestion, -1, getLaunchIntentClassName(notification)));

                                setMainTextColorAccordingToTheme(poll.getTheme(), mRemoteBigView, "notification_title_no_main_image");
                                setMainTextColorAccordingToTheme(poll.getTheme(), mRemoteBigView, "notification_subtitle_no_main_image");
                            }
                        }
                    }

                    //Here we handle the answers - mandatory text/image view and optional image view
                    for (int i = 0; i < poll.getAnswers().size(); i++) {
                        // Index 1 maps to "second", index 2 to "third", and every other index,
                        // including 0, to "first"; the label builds the view names of the slot.
                        PAPollAnswer answer = poll.getAnswers().get(i);
                        String answerLabel = i == 1 ? "second" : (i == 2 ? "third" : "first");

                        // Slots for answers that exist are made visible; the other slots keep
                        // whatever visibility the layout gives them.
                        mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_" + answerLabel + "_layout", "id", context), View.VISIBLE);

                        // An answer may have text, an image or both. Text visibility covers the
                        // label, its background and their container together, so all three switch
                        // as one.
                        boolean hasText = !PAStringUtils.isEmptyString(answer.getText());
                        if (hasText) {
                            mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_text_view", "id", context), answer.getText());

                            //Make sure it's visible
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_text_view", "id", context), View.VISIBLE);
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_text_view_background", "id", context), View.VISIBLE);
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_text_views_layout", "id", context), View.VISIBLE);
                        } else {
                            //Hide the text views altogether
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_text_view", "id", context), View.GONE);
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_text_view_background", "id", context), View.GONE);
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_text_views_layout", "id", context), View.GONE);
                        }

                        boolean hasImage = !PAStringUtils.isEmptyString(answer.getImageUrl());
                        if (hasImage) {
                            // Answer images are downloaded one by one inside the loop, with the
                            // last argument true unlike the header image. A failed download
                            // abandons the notification even when the answer also has text.
                            Bitmap ansImage = PAImageUtils.drawableFromUrl(context, answer.getImageUrl(), false, true);
                            if (ansImage != null) {
                                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_image_view", "id", context), ansImage);
                                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_image_view", "id", context), View.VISIBLE);
                            } else {
                                PALogger.logError("Answer#" + (i + 1) + " should have image, but could not download it. Aborting...");
                                return;
                            }
                        } else {
                            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_" + answerLabel + "_image_view", "id", context), View.GONE);
                        }

                        //Attach the pending intent
                        mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_" + answerLabel + "_layout", "id", context), getPendingIntentForPoll(poll, answer, PAClickType.PAPollAnswer + "_" + i, i, getLaunchIntentClassName(notification)));

                        //Now let's make sure that at least image or text exist (in this same loop)
                        if (!hasText && !hasImage) {
                            // Checked at the end of each pass, after the slot was filled; the
                            // return skips notify and both events like the other aborts.
                            PALogger.logError("Text and image were not supplied for answer #" + (i + 1) + ". Aborting...");
                            return;
                        }
                    }

                    // Set only after every answer passed its checks, so a partly filled expanded
                    // view is never attached.
                    mNotification.bigContentView = mRemoteBigView;
                } catch(Exception e) {
                    // Failures in the expanded part are caught here and return without posting,
                    // while failures earlier in the method reach the outer catch.
                    PALogger.logError("Couldn't create the big view layout for poll");
                    return;
                } catch(Error e) {
                    PALogger.logError("Couldn't create the big view layout for poll");
                    return;
                }
            }

            // Notify the notification
            mNotificationManager.notify(notification.getInternalNotificationId(), mNotification);

            // Report the push notification received event
            long time = System.currentTimeMillis();
            // Both events are reported only after notify, so an aborted build reports neither; the
            // campaign is passed here without a null check.
            PAEventManager.reportPushReceivedEvent(context, notification, campaign, time);
            PAEventManager.reportPollView(context, notification, poll, time);
        } catch(Exception e) {
            PALogger.log("BuildPoll failed: " + e.getLocalizedMessage());
        } catch(Error e) {
            PALogger.log("BuildPoll failed: " + e.getLocalizedMessage());
        }

        // End of method
    }

    /**
     * "dark" gives a black background and any other theme white. getIdentifier can throw
     * PANotificationMissingIdException, and catching it here skips only this colour so the rest of
     * the layout still builds. A null theme throws NullPointerException, which is not caught here
     * and reaches the caller's handler.
     */
    private void setBackgroundColorAccordingToTheme(String theme, RemoteViews view, String viewIdString) {
        try {
            if(theme.equals("dark")) {
                view.setInt(PANotificationUtils.getIdentifier(viewIdString, "id", context), "setBackgroundColor", Color.BLACK);
            }
            else {
                view.setInt(PANotificationUtils.getIdentifier(viewIdString, "id", context), "setBackgroundColor", Color.WHITE);
            }
        } catch (PANotificationMissingIdException e) {
            PALogger.logError("Failed to set background color according to current theme");
        }
    }

    /**
     * Text colour is the reverse of the background rule: white on "dark", black for any other
     * theme, with the same handling of a missing view.
     */
    private void setMainTextColorAccordingToTheme(String theme, RemoteViews view, String viewIdString) {
        try {
            if(theme.equals("dark")) {
                view.setTextColor(PANotificationUtils.getIdentifier(viewIdString, "id", context), Color.WHITE);
            }
            else {
                view.setTextColor(PANotificationUtils.getIdentifier(viewIdString, "id", context), Color.BLACK);
            }
        } catch (PANotificationMissingIdException e) {
            PALogger.logError("Failed to set text color according to current theme");
        }
    }

    /**
     * Dividers use the text colours, white on "dark" and black otherwise, so they stand out from
     * the background set by setBackgroundColorAccordingToTheme.
     */
    private void setDividerColorAccordingToTheme(String theme, RemoteViews view, String viewIdString) {
        try {
            if(theme.equals("dark")) {
                view.setInt(PANotificationUtils.getIdentifier(viewIdString, "id", context), "setBackgroundColor", Color.WHITE);
            }
            else {
                view.setInt(PANotificationUtils.getIdentifier(viewIdString, "id", context), "setBackgroundColor", Color.BLACK);
            }
        } catch (PANotificationMissingIdException e) {
            PALogger.logError("Failed to set divider color according to current theme");
        }
    }

    /**
     * Maps a template or poll layout id to a layout resource name. Several ids share one resource,
     * for example "content_with_two" and "content_with_three" both load "content1"; the feature
     * builders then show or hide the third slot. Unknown ids return null, which every caller
     * treats as no expanded view.
     */
    private String getLayoutXmlNameForLayoutId(String layoutId) {
        String layoutName = null;

        if(layoutId.equals("content_with_two") || layoutId.equals("content_with_three")) {
            layoutName = "content1";
        }
        else if(layoutId.equals("content_wide_image_with_two") || layoutId.equals("content_wide_image_with_three")) {
            layoutName = "content2";
        }
        else if(layoutId.equals("buttons_side")) {
            layoutName = "action_buttons1";
        }
        else if(layoutId.equals("buttons_bottom")) {
            layoutName = "action_buttons2";
        }
        else if(layoutId.equals("poll_images")) {
            layoutName = "poll_images1";
        }
        else if(layoutId.equals("poll_text")) {
            layoutName = "poll_text1";
        }
        else if(layoutId.equals("poll_text_wide_image")) {
            layoutName = "poll_text2";
        }
        else if(layoutId.equals("no_enrich_reg_img")) {
            layoutName = "content1";
        }
        else if(layoutId.equals("no_enrich_wide_img")) {
            layoutName = "content2";
        }

        return layoutName;
    }

    /**
     * The caller's bundle is copied first, then the ZalleFen keys are written. A caller key with
     * the same name is overwritten. "PAPosition" is left out when the position is -1.
     */
    private Bundle getIntentBundleForZalleFenActions(String clickType, int articlePosition, Bundle originalBundle) {
        Bundle extras = new Bundle();
        if(originalBundle != null)
            extras.putAll(originalBundle);
        // Model objects are stored as JSON strings, so the receiving activity gets text it must
        // parse back.
        if(campaign != null)
            extras.putString("PACampaign", campaign.toJSON().toString());
        extras.putString("PANotification", notification.toJSON().toString());
        extras.putString("PAClickType", clickType);
        // Example: position 2 adds "PAPosition" = 2, while the -1 used by whole-notification
        // clicks adds no "PAPosition" at all.
        if(articlePosition != -1)
            extras.putInt("PAPosition", articlePosition);

        return extras;
    }

    /**
     * Every click opens PAActivity; the target class only travels as the "PAIntent" extra. Extras
     * are layered in order: "PAIntent", then the caller bundle, then the payload bundle plus the
     * ZalleFen keys, each later putExtras overwriting equal keys.
     */
    private PendingIntent getPendingIntentForAction(String clickType, int articlePosition, String intentClassName, Bundle callerBundle) {
        Intent intent = new Intent();
        intent.setClass(context, PAActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing PAActivity instead of stacking another;
        // NEW_TASK is needed because the intent starts from a notification, outside any activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code is always 0, so the action is what keeps PendingIntents apart: intents
        // differing only in extras would match, and FLAG_UPDATE_CURRENT would then overwrite
        // another button's extras. Example: "SmallShare_42" and "Main_42" stay separate.
        intent.setAction(clickType + "_" + notification.getInternalNotificationId());
        if(intentClassName != null && intentClassName.length() > 0)
            intent.putExtra("PAIntent", intentClassName);
        if(callerBundle != null)
            intent.putExtras(callerBundle);
        // Applied after the caller bundle, so the ZalleFen keys win when names collide.
        intent.putExtras(getIntentBundleForZalleFenActions(clickType, articlePosition, this.bundle));

        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, so
        // reposting the same notification id points every button at the new payload.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Unlike the other intents, the payload bundle is not included: newBundle takes the place of
     * the original bundle in getIntentBundleForZalleFenActions, so only the video URL, launch
     * class and ZalleFen keys are sent.
     */
    private PendingIntent getPendingIntentForVideo(String videoUrl, String intentClassName) {
        Intent intent = new Intent();
        intent.setClass(context, PAActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The action is "Video_" plus the internal id for both the small and the expanded play
        // button, and their extras are the same, so both resolve to the same PendingIntent.
        intent.setAction(PAClickType.PAVideoClick + "_" + notification.getInternalNotificationId());

        Bundle newBundle = new Bundle();
        newBundle.putString("PAVideoUrl", videoUrl);
        if(intentClassName != null && intentClassName.length() > 0)
            newBundle.putString("PAIntent", intentClassName);

        intent.putExtras(getIntentBundleForZalleFenActions(PAClickType.PAVideoClick, -1, newBundle));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The click type gets the position appended, as in "Enrichment_2", so the action becomes
     * "Enrichment_2_42" for internal id 42 and each article slot keeps its own PendingIntent. The
     * article JSON rides in the caller bundle.
     */
    private PendingIntent getArticlePendingIntent(PAArticle article, int position, String intentClassName) {
        Bundle newBundle = new Bundle();
        newBundle.putString("PAArticle", article.toJSON().toString());
        return getPendingIntentForAction(PAClickType.PAEnrichmentClick + "_" + position, position, intentClassName, newBundle);
    }

    /**
     * Built by hand rather than through getPendingIntentForAction: the action uses
     * getNotificationId instead of the internal id, the "PAClickType" extra is always
     * "Enrichment", and the poll and answer JSON are added after the ZalleFen bundle. Example:
     * answer index 1 gives action "Poll_Answer_1_" plus the notification id and "PAPosition" 1.
     */
    private PendingIntent getPendingIntentForPoll(PAPoll poll, PAPollAnswer answer, String clickType, int position, String intentClassName) {
        Intent intent = new Intent();
        intent.setClass(context, PAActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(clickType + "_" + notification.getNotificationId());

        intent.putExtras(getIntentBundleForZalleFenActions(PAClickType.PAEnrichmentClick, position, this.bundle));

        //Now add main data about the notification and features
        intent.putExtra("PAPoll", poll.toJSON().toString());
        if(answer != null)
            intent.putExtra("PAPollAnswer", answer.toJSON().toString());

        // "PAIntent" is written last, so it replaces any "PAIntent" that the payload bundle
        // carried.
        if(intentClassName != null && intentClassName.length() > 0)
            intent.putExtra("PAIntent", intentClassName);

        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the collapsed "small" layout for a regular notification and returns null on any
     * exception, which callers treat as no custom view. A downloaded main image is stored in
     * mainNotificationImage, so calling this before getBigContentView saves a second download and
     * supplies the large icon.
     */
    private RemoteViews getSmallContentView() {
        RemoteViews mRemoteSmallView = null;

        try {
            PALogger.log("Going to add rich small view to notification");
            // Create the main action with text + icon + share button
            mRemoteSmallView = new RemoteViews(context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier("small", "layout", context));

            Bitmap bitmap = null;
            // An empty or null image URL skips the download and the cache, leaving bitmap null for
            // the fallbacks below.
            if(notification.getImageUrl() != null && notification.getImageUrl().length() > 0) {
                if(mainNotificationImage == null && !didTryDownloadingMainNotificationImage) {
                    // Get the main image
                     bitmap = PAImageUtils.drawableFromUrl(context, notification.getImageUrl(), false, false);
                }
                else
                    bitmap = mainNotificationImage;
            }
            if (bitmap != null) {
                mainNotificationImage = bitmap;
                // Set the main image
                PALogger.log("Adding main image to small view");
                mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), View.VISIBLE);
                mRemoteSmallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), bitmap);
            }
            else {
                // Check if we need to include the icon as the default image (check for preference existence) in the small view

                boolean shouldIncludeLargeIcon = PASharedData.getInstance(context).getPrefBoolean("ICON_AS_DEFAULT_IMAGE_IN_SMALL_VIEW", false);
                // With no payload image, a saved preference can put the app icon in the main image
                // slot; the separate icon view is then hidden so the icon is not shown twice. This
                // bitmap is never cached, so it does not become the large icon.
                if(shouldIncludeLargeIcon)
                {
                    // Set the main image:
                    bitmap = PAImageUtils.bitmapFromResource(context, getApplicationIcon(context));
                    mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_icon_image_view", "id", context), View.GONE);
                    mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), View.VISIBLE);
                    mRemoteSmallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), bitmap);

                }
                else {

                    // There is no need for the main image, so let's remove the image view from the small layout
                    PALogger.log("No main image for this rich small view, let's hide it");
                    mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), View.GONE);
                }
            }

            // Insert the play image over the small image if it's a video
            if(!PAStringUtils.isEmptyString(notification.getVideoUrl())) {
                // A video URL shows the play overlay on the main image slot, and tapping the
                // overlay uses the video PendingIntent.
                mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), View.VISIBLE);
                mRemoteSmallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), PAImageUtils.getPlayOverVideoImage());
                mRemoteSmallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), getPendingIntentForVideo(notification.getVideoUrl(), getLaunchIntentClassName(notification)));
            }
            else {
                mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), View.GONE);
            }

            // Modify the layout to look like a bar
            mRemoteSmallView.setTextColor(PANotificationUtils.getIdentifier("notification_title_text_view", "id", context), Color.BLACK);
            mRemoteSmallView.setTextColor(PANotificationUtils.getIdentifier("notification_message_text_view", "id", context), Color.BLACK);
            mRemoteSmallView.setTextColor(PANotificationUtils.getIdentifier("notification_time_text_view", "id", context), Color.BLACK);

            // Zero means no saved colour and becomes white, so a saved value of 0, which is fully
            // transparent, is never used as the background.
            int currentColor = PASharedData.getInstance(context).getPrefInt("SMALL_VIEW_BACKGROUND_COLOR", 0);
            if (currentColor == 0)
                currentColor = Color.WHITE;
            mRemoteSmallView.setInt(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", context), "setBackgroundColor", currentColor);

            // App icon
            mRemoteSmallView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_image_view", "id", context), getApplicationIcon(context));

            // Main texts
            mRemoteSmallView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_text_view", "id", context), notification.getTitle());
            mRemoteSmallView.setTextViewText(PANotificationUtils.getIdentifier("notification_message_text_view", "id", context), notification.getText());
            // The time text is the build moment formatted by PANotificationUtils, set
            // independently of the notification's when field.
            mRemoteSmallView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view", "id", context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());

            // Click
            mRemoteSmallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", context), getPendingIntentForAction(PAClickType.PAMainSmallViewClick, -1, getLaunchIntentClassName(notification), null));

            // Share wins over drag-to-expand: with the small share button on, the drag image is
            // hidden whatever the drag setting says. Without a template both images are hidden.
            if(template != null) {
                // Share
                if(template.getSettings().isShowSmallShareButton()) {
                    mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", context), View.VISIBLE);
                    mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.GONE);
                    mRemoteSmallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_share_image_view", "id", context), getPendingIntentForAction(PAClickType.PASmallShareClick, -1, getLaunchIntentClassName(notification), null));
                }
                // Drag to expand
                else {
                    if(template.getSettings().isShowDragToExpand()) {
                        mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.VISIBLE);
                        mRemoteSmallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), PAImageUtils.getDragToExpandImage(context));
                        mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", context), View.GONE);
                    }
                    else {
                        mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", context), View.GONE);
                        mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.GONE);
                    }
                }
            }
            else {
                mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", context), View.GONE);
                mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.GONE);
            }
        } catch(Exception e) {
            PALogger.logError("Couldn't create the small view layout");
            // Nulling here drops any half-built view, while an image already stored in
            // mainNotificationImage stays cached.
            mRemoteSmallView = null;
        }

        // Return the result
        return mRemoteSmallView;
    }

    /**
     * Poll version of getSmallContentView: same layout and image cache, but the question as the
     * message, a fixed white background, no video overlay, no app-icon fallback, and share and
     * drag images always hidden.
     */
    private RemoteViews getSmallContentViewForPoll(PAPoll poll) {
        RemoteViews mRemoteSmallView = null;

        try {
            PALogger.log("Going to add rich small view to notification");
            // Create the main action with text + icon
            mRemoteSmallView = new RemoteViews(context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier("small", "layout", context));

            Bitmap bitmap = null;
            if(!PAStringUtils.isEmptyString(poll.getImageUrl())) {
                if (mainNotificationImage == null && !didTryDownloadingMainNotificationImage) {
                    // Get the main image
                    bitmap = PAImageUtils.drawableFromUrl(context, poll.getImageUrl(), false, false);
                }
                else
                    bitmap = mainNotificationImage;
            }
            if (bitmap != null) {
                mainNotificationImage = bitmap;
                // Set the main image
                PALogger.log("Adding main image to small view");
                mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), View.VISIBLE);
                mRemoteSmallView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), bitmap);
            }
            else {
                // There is no need for the main image, so let's remove the image view from the small layout
                PALogger.log("No main image for this rich small view, let's hide it");
                mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), View.GONE);
            }

            // Modify the layout to look like a bar
            mRemoteSmallView.setTextColor(PANotificationUtils.getIdentifier("notification_title_text_view", "id", context), Color.BLACK);
            mRemoteSmallView.setTextColor(PANotificationUtils.getIdentifier("notification_message_text_view", "id", context), Color.BLACK);
            mRemoteSmallView.setTextColor(PANotificationUtils.getIdentifier("notification_time_text_view", "id", context), Color.BLACK);
            mRemoteSmallView.setInt(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", context), "setBackgroundColor", Color.WHITE);

            // App icon
            mRemoteSmallView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_image_view", "id", context), getApplicationIcon(context));

            // Main texts
            mRemoteSmallView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_text_view", "id", context), notification.getTitle());
            mRemoteSmallView.setTextViewText(PANotificationUtils.getIdentifier("notification_message_text_view", "id", context), poll.getText());
            mRemoteSmallView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view", "id", context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());

            // Click
            mRemoteSmallView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_small_main_layout", "id", context), getPendingIntentForPoll(poll, null, PAClickType.PAPollSmallView, -1, getLaunchIntentClassName(notification)));

            // Remove icons we don't want
            mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_image_view", "id", context), View.GONE);
            mRemoteSmallView.setViewVisibility(PANotificationUtils.getIdentifier("notification_drag_to_expand_image_view", "id", context), View.GONE);
        } catch(Exception e) {
            PALogger.logError("Couldn't create the small view layout");
            mRemoteSmallView = null;
        }

        // Return the result
        return mRemoteSmallView;
    }

    /**
     * Returns null when the template's layout id is unknown, when there is no main image and the
     * template does not allow building without one, when a feature builder fails, or on any
     * exception. A null lets buildNotification fall back to an expanded copy of the small view.
     */
    private RemoteViews getBigContentView() {
        RemoteViews mRemoteBigView = null;

        try {
            // Define the layout
            String layoutName = getLayoutXmlNameForLayoutId(template.getLayoutId());
            if(layoutName == null)
                return null;

            mRemoteBigView = new RemoteViews(context.getApplicationContext().getPackageName(), PANotificationUtils.getIdentifier(layoutName, "layout", context));
            setBackgroundColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_base_layout");

            // Get the main image
            Bitmap bitmap = null;
            // The bitmap is looked up but not stored in mainNotificationImage here, so a download
            // made only by this method does not become the large icon.
            if(notification.getImageUrl() != null && notification.getImageUrl().length() > 0) { // Main picture
                if(mainNotificationImage == null && !didTryDownloadingMainNotificationImage) {
                    // Get the main image
                    bitmap = PAImageUtils.drawableFromUrl(context, notification.getImageUrl(), false, false);
                }
                else
                    bitmap = mainNotificationImage;
            }

            // The layout holds two headers: with an image the no-image header is hidden; otherwise
            // the image header is hidden and the title, text, time and click go to the no-image
            // views.
            if (bitmap != null)
            {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", context), View.GONE);
                // Set the main image
                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_image_view", "id", context), bitmap);

                // Main title
                mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon", "id", context), getApplicationIcon(context));
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title", "id", context), notification.getTitle());
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle", "id", context), notification.getText());
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view", "id", context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());
                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout", "id", context), getPendingIntentForAction(PAClickType.PAMainLayoutClick, -1, getLaunchIntentClassName(notification), null));

                // "buttons_side" keeps the layout's own text colours over the image; every other
                // layout takes theme colours for title, subtitle, time, divider and text
                // background.
                if(!template.getLayoutId().equals("buttons_side")) {
                    setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_title");
                    setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_subtitle");
                    setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_time_text_view");
                    setDividerColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_upper_divider");
                    setBackgroundColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_main_text_background");
                }
            } else if(template.getSettings().isBuildWithoutMainImage()) {
                // Hide the layout with the main image
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_upper_layout", "id", context), View.GONE);

                // Main title
                mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_icon_no_main_image", "id", context), getApplicationIcon(context));
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_title_no_main_image", "id", context), notification.getTitle());
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_subtitle_no_main_image", "id", context), notification.getText());
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_time_text_view_no_main_image", "id", context), PANotificationUtils.getCurrentTimeStringInHoursMinuteFormat());
                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_upper_layout_no_main_image", "id", context), getPendingIntentForAction(PAClickType.PAMainLayoutClick, -1, getLaunchIntentClassName(notification), null));

                // Set the dark/light theme
                setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_title_no_main_image");
                setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_subtitle_no_main_image");
                setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_time_text_view_no_main_image");
                setDividerColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_upper_divider_no_main_image");
            }
            else
                return null;

            // Share in big view
            if(template.getSettings().isShowBigShareButton()) {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_big_text_view", "id", context), View.VISIBLE);
                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_share_big_text_view", "id", context), getPendingIntentForAction(PAClickType.PABigShareClick, -1, getLaunchIntentClassName(notification), null));
            }
            else
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_share_big_text_view", "id", context), View.GONE);

            // Set the text color
            setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_bottom_recommendation_title_text_view");

            // Insert the play image over the main image if it's a video
            if(!PAStringUtils.isEmptyString(notification.getVideoUrl())) {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), View.VISIBLE);
                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), PAImageUtils.getPlayOverVideoImage());
                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), getPendingIntentForVideo(notification.getVideoUrl(), getLaunchIntentClassName(notification)));
            }
            else {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_main_play_image_view", "id", context), View.GONE);
            }

            // Now, let's fill in the data for the features
            for(int i = 0; i < template.getFeatures().size(); i++) {
                // Features are read in order. A content_feed, external_content or custom_feed
                // feature ends the loop after filling the bottom area, so only the first of them
                // counts; action_button features keep the loop going so several buttons can fill
                // slots 1 to 3; no_enrich hides the bottom area.
                PAFeature feature = template.getFeatures().get(i);
                if(feature.getType().equals("content_feed")) {
                    mRemoteBigView = buildFeatureContentFeed(mRemoteBigView, feature);
                    break;
                }
                else if(feature.getType().equals("external_content")) {
                    // getString throws a JSONException when "type" is missing, and the outer catch
                    // turns that into a null expanded view.
                    String featureType = feature.getData().getString("type");
                    if(featureType.equals("ob_sdk")) {
                        String widgetId = feature.getData().getString("ob_widget_id");
                        mRemoteBigView = buildFeatureOutbrainSDK(mRemoteBigView, feature, widgetId);
                    }
                    else if(featureType.equals("ob_api")) {

                    }
                    else if(featureType.equals("taboola_api")) {

                    }
                    break;
                }
                else if(feature.getType().equals("custom_feed")) {
                    // Articles come straight from the template's JSON rather than from a sync; a
                    // missing "articles" array or a bad entry throws and drops the expanded view.
                    JSONObject jsonData = feature.getData();
                    JSONArray jsonArticles = jsonData.getJSONArray("articles");
                    ArrayList<PAArticle> articles = new ArrayList<PAArticle>();
                    for(int j = 0; j < jsonArticles.length(); j++) {
                        PAArticle article = new PAArticle(jsonArticles.getJSONObject(j));
                        articles.add(article);
                    }
                    mRemoteBigView = buildFeatureCustomFeed(mRemoteBigView, feature, articles);
                    break;
                }
                else if(feature.getType().equals("action_button")) {
                    // Action buttons need a main image; without one the whole expanded view is
                    // dropped, and a button that fails to build also ends the loop with null.
                    if(bitmap != null)
                        mRemoteBigView = buildFeatureActionButton(mRemoteBigView, feature);
                    else {
                        mRemoteBigView = null;
                        PALogger.logError("Cannot create an action buttons layout without a main notification image");
                    }
                    if(mRemoteBigView == null)
                        break;
                }
                else if(feature.getType().equals("no_enrich")) {
                    // "no_enrich" also needs an image. With one, the recommendation title and the
                    // whole bottom area are hidden, so only the header part stays.
                    if(bitmap == null) {
                        mRemoteBigView = null;
                        break;
                    }

                    // Remove recommendation title if it exists
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.GONE);
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout", "id", context), View.GONE);
                }
            }

        } catch(Exception e) {
            PALogger.logError("Couldn't create the big view layout");
            mRemoteBigView = null;
        }

        return mRemoteBigView;
    }

    /**
     * Fills two or three recommendation slots from locally synced articles and returns null if
     * there are too few articles, a thumbnail fails to download, or anything throws. Slots are
     * numbered 1 to 3 in the click intents.
     */
    private RemoteViews buildFeatureContentFeed(RemoteViews mRemoteBigView, PAFeature feature) {
        try {
            // Add recommendation title if it exists
            boolean hasTitle = feature.getData().getBoolean("recommendations_title");
            if(hasTitle) {
                String headline = template.getTranslation("recommendations_title");
                if(!PAStringUtils.isEmptyString(headline)) {
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.VISIBLE);
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", context), View.VISIBLE);
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", context), headline);
                }
            }
            else {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.GONE);
            }

            // Insert the recommendations
            int recommendations = 2;
            // Layout ids "content_with_three" and "content_wide_image_with_three" get three slots;
            // every other layout gets two.
            String layoutId = template.getLayoutId();
            if(layoutId.equals("content_with_three") || layoutId.equals("content_wide_image_with_three"))
                recommendations = 3;

            PASyncManager syncManager = new PASyncManager(context);
            // The result is kept in localArticles for the features-view event, and it is stored
            // even when it turns out too short and null is returned.
            localArticles = syncManager.fetchLocalRecommendations(campaign.getCampaignId(), template.getTemplateId(),
                    recommendations, this.notification.getText(), this.notification.getUrl(), this.notification.getImageUrl(), true);

            // Example: a "content_with_three" layout with two local articles returns null here,
            // and buildNotification falls back to the small-view copy.
            if(localArticles == null || localArticles.size() < recommendations)
                return null;

             // First recommendation
            PAArticle recommendation = localArticles.get(0);
            Bitmap thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, true);
            if(thumb == null)
                return null;

            mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", context), recommendation.getTitle());
            mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", context), thumb);
            mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", context), getArticlePendingIntent(recommendation, 1, getLaunchIntentClassName(notification)));
            // Only the overlay bitmap is set for video items; the overlay's visibility is left as
            // the layout defines it.
            if(recommendation.getMediaType().equals("video"))
                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_play_image_view", "id", context), PAImageUtils.getPlayOverVideoImage());

            // Second recommendation
            recommendation = localArticles.get(1);
            thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, true);
            if(thumb == null)
                return null;

            mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", context), recommendation.getTitle());
            mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", context), thumb);
            mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", context), getArticlePendingIntent(recommendation, 2, getLaunchIntentClassName(notification)));
            if(recommendation.getMediaType().equals("video"))
                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_play_image_view", "id", context), PAImageUtils.getPlayOverVideoImage());

            // Third recommendation
            if(recommendations == 3) {
                // The third slot is shown only for three-slot layouts and hidden otherwise,
                // because "content1" and "content2" serve both counts.
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), View.VISIBLE);

                recommendation = localArticles.get(2);
                thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, true);
                if(thumb == null)
                    return null;

                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", context), recommendation.getTitle());
                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", context), thumb);
                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), getArticlePendingIntent(recommendation, 3, getLaunchIntentClassName(notification)));
                if(recommendation.getMediaType().equals("video"))
                    mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_play_image_view", "id", context), PAImageUtils.getPlayOverVideoImage());

            } else
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), View.GONE);

        } catch(Exception e) {
            mRemoteBigView = null;
            PALogger.logError("Couldn't create the big view layout for the content feed feature");
        }

        return mRemoteBigView;
    }

    /**
     * Fills the slots from recommendations cached by PAOutbrainManager, adds the logo with its own
     * OutbrainLink click, and shows the publisher and an optional promoted prefix for external
     * items. Returns null on too few articles, a failed thumbnail or any exception.
     */
    private RemoteViews buildFeatureOutbrainSDK(RemoteViews mRemoteBigView, PAFeature feature, String widgetId) {
        try {
            // Add recommendation title if it exists
            boolean hasTitle = feature.getData().getBoolean("recommendations_title");
            if(hasTitle) {
                String headline = template.getTranslation("recommendations_title");
                if(!PAStringUtils.isEmptyString(headline)) {
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.VISIBLE);
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", context), View.VISIBLE);
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", context), headline);
                }
            }
            else {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.GONE);
            }

            // Show the Outbrain logo
            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.VISIBLE);
            // The line above re-shows the title layout even when the else branch hid it, and the
            // logo then appears in it with its own click.
            mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_outbrain_logo_layout", "id", context), View.VISIBLE);
            mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_outbrain_logo_image_view", "id", context), PAImageUtils.getOutbrainLogo());
            mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_outbrain_logo_layout", "id", context), getPendingIntentForAction(PAClickType.PAOutbrainLinkClick, -1, getLaunchIntentClassName(notification), null));

            // Insert the recommendations
            int recommendations = 2;
            String layoutId = template.getLayoutId();
            if(layoutId.equals("content_with_three") || layoutId.equals("content_wide_image_with_three"))
                recommendations = 3;

            // Get the recent outbrain recommendations
            localArticles = (ArrayList<PAArticle>) PAOutbrainManager.getRecentOutbrainRecommendations(context, recommendations);
            // Example: a two-slot layout with three cached items uses the first two; a single
            // cached item returns null and leaves the cache as it was.
            if(localArticles == null || localArticles.size() < recommendations)
                return null;

            // Set to empty array so we don't use the same recommendations again
            PAOutbrainManager.setRecentOutbrainRecommendations(context, new ArrayList<PAArticle>());

            // First recommendation
            PAArticle recommendation = localArticles.get(0);
            // The cache was emptied just above, before any thumbnail is fetched, so a failed
            // download here still uses up these recommendations.
            Bitmap thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, false);
            if(thumb == null)
                return null;

            mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", context), recommendation.getTitle());
            mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", context), thumb);
            // Only external items whose source is "ob_sdk" show the publisher; when the
            // "ob_ext_prefix" translation exists the promoted label appears and the title gets 2
            // lines. Other items hide the source views and get 4 title lines.
            if(recommendation.getSystemSource().equals("ob_sdk") && recommendation.isExternal()) {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", context), View.VISIBLE);
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", context), recommendation.getPublisher());
                String promotedString = campaign.getSelectedTemplate().getTranslation("ob_ext_prefix");
                if(promotedString != null) {
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_first_text_view", "id", context), View.VISIBLE);
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_first_text_view", "id", context), promotedString);
                    mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", context), "setLines", 2);
                }
            }
            else {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_first", "id", context), View.GONE);
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_first_text_view", "id", context), View.GONE);
                mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", context), "setLines", 4);
            }

            // Activity
            mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", context), getArticlePendingIntent(recommendation, 1, getLaunchIntentClassName(notification)));

            // Second recommendation
            recommendation = localArticles.get(1);
            thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, false);
            if(thumb == null)
                return null;

            mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", context), recommendation.getTitle());
            mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", context), thumb);
            if(recommendation.getSystemSource().equals("ob_sdk") && recommendation.isExternal()) {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", context), View.VISIBLE);
                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", context), recommendation.getPublisher());
                String promotedString = campaign.getSelectedTemplate().getTranslation("ob_ext_prefix");
                if(promotedString != null) {
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_second_text_view", "id", context), View.VISIBLE);
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_second_text_view", "id", context), promotedString);
                    mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", context), "setLines", 2);
                }
            }
            else {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_second", "id", context), View.GONE);
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_second_text_view", "id", context), View.GONE);
                mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", context), "setLines", 4);
            }

            // Activity
            mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", context), getArticlePendingIntent(recommendation, 2, getLaunchIntentClassName(notification)));

            // Third recommendation
            if(recommendations == 3) {
                // Same per-item rules as the first two slots, applied only when the layout has
                // three slots.
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), View.VISIBLE);

                recommendation = localArticles.get(2);
                thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, false);
                if(thumb == null)
                    return null;

                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", context), recommendation.getTitle());
                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", context), thumb);
                if(recommendation.getSystemSource().equals("ob_sdk") && recommendation.isExternal()) {
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", context), View.VISIBLE);
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", context), recommendation.getPublisher());
                    String promotedString = campaign.getSelectedTemplate().getTranslation("ob_ext_prefix");
                    if(promotedString != null) {
                        mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_promo_third_text_view", "id", context), View.VISIBLE);
                        mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_source_promo_third_text_view", "id", context), promotedString);
                        mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", context), "setLines", 2);
                    }
                }
                else {
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_promoted_text_third", "id", context), View.GONE);
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_source_third_text_view", "id", context), View.GONE);
                    mRemoteBigView.setInt(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", context), "setLines", 4);
                }

                // Click
                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), getArticlePendingIntent(recommendation, 3, getLaunchIntentClassName(notification)));

            } else
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), View.GONE);

        } catch(Exception e) {
            // The catch returns null at once, which getBigContentView treats the same as the
            // content feed builder's null.
            PALogger.logError("Couldn't create the big view layout for the external content feature");
            return null;
        }

        // End of method
        return mRemoteBigView;
    }

    /**
     * Same slot filling as the content feed, using the articles parsed from the feature JSON, but
     * with no video overlay and no source labels.
     */
    private RemoteViews buildFeatureCustomFeed(RemoteViews mRemoteBigView, PAFeature feature, List<PAArticle> articles) {
        try {
            // Add recommendation title if it exists
            boolean hasTitle = feature.getData().getBoolean("recommendations_title");
            if(hasTitle) {
                String headline = template.getTranslation("recommendations_title");
                if(!PAStringUtils.isEmptyString(headline)) {
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.VISIBLE);
                    mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", context), View.VISIBLE);
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_text_view", "id", context), headline);
                }
            }
            else {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_recommendation_title_layout", "id", context), View.GONE);
            }

            // Insert the recommendations
            int recommendations = 2;
            String layoutId = template.getLayoutId();
            if(layoutId.equals("content_with_three") || layoutId.equals("content_wide_image_with_three"))
                recommendations = 3;

            // The only caller passes an ArrayList, so the cast holds; the list is kept for the
            // features-view event.
            localArticles = (ArrayList<PAArticle>) articles;
            // getBigContentView always passes a built list, so the size check is what matters:
            // fewer articles than slots returns null.
            if(localArticles == null || localArticles.size() < recommendations)
                return null;

            // First recommendation
            PAArticle recommendation = localArticles.get(0);
            Bitmap thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, false);
            if(thumb == null)
                return null;

            mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", context), recommendation.getTitle());
            mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", context), thumb);
            mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", context), getArticlePendingIntent(recommendation, 1, getLaunchIntentClassName(notification)));

            // Second recommendation
            recommendation = localArticles.get(1);
            thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, false);
            if(thumb == null)
                return null;

            mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", context), recommendation.getTitle());
            mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", context), thumb);
            mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", context), getArticlePendingIntent(recommendation, 2, getLaunchIntentClassName(notification)));

            // Third recommendation
            if(recommendations == 3) {
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), View.VISIBLE);

                recommendation = localArticles.get(2);
                thumb = PAImageUtils.drawableFromUrl(context, recommendation.getThumbUrl(), false, false);
                if(thumb == null)
                    return null;

                mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", context), recommendation.getTitle());
                mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", context), thumb);
                mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), getArticlePendingIntent(recommendation, 3, getLaunchIntentClassName(notification)));
            } else
                mRemoteBigView.setViewVisibility(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), View.GONE);

        } catch(Exception e) {
            PALogger.logError("Couldn't create the big view layout for the custom content feed feature");
            return null;
        }

        // End of method
        return mRemoteBigView;
    }

    /**
     * Puts one button in the slot named by feature.getPosition(); a missing "title" throws and
     * returns null. The icon is a drawable named by "icon", else a download from "icon_url", else
     * a built-in bitmap for the button "type"; any miss returns null, which drops the whole
     * expanded view.
     */
    private RemoteViews buildFeatureActionButton(RemoteViews mRemoteBigView, PAFeature feature) {
        try {
            // Get mandatory data
            String title = feature.getData().getString("title");

            String buttonType;
            int drawableId = 0;
            Bitmap iconBitmap = null;

            // Check the icon name
            if(feature.getData().has("icon"))
                drawableId = PAGeneralUtils.getDrawableByName(feature.getData().getString("icon"), context);

            // Fetch the icon from server
            if(drawableId == 0) {
                // A resource id of 0 means there was no "icon" key or no drawable with that name.
                String iconUrl = null;
                if(feature.getData().has("icon_url"))
                    iconUrl = feature.getData().getString("icon_url");

                // Fetch default icon
                if(iconUrl == null) {
                    // Without a URL the button "type" picks a built-in icon; an unknown type gives
                    // null from getDefaultIconForType and ends this button.
                    buttonType = feature.getData().getString("type");
                    iconBitmap = getDefaultIconForType(buttonType);
                    if(iconBitmap == null)
                        return null;
                }
                else {
                    iconBitmap = PAImageUtils.iconFromUrl(context, iconUrl);
                    if(iconBitmap == null)
                        return null;
                }
            }

            // The intent
            PendingIntent pendingIntent = getPendingIntentForAction(PAClickType.PAEnrichmentClick + "_" + notification.getInternalNotificationId() + "_" + feature.getPosition(), feature.getPosition(), getLaunchIntentClassName(notification), null);

            // Let's add the buttons!
            switch(feature.getPosition()) {
                // Example: internal id 42 and position 2 give click type "Enrichment_42_2", action
                // "Enrichment_42_2_42" and "PAPosition" 2. A position other than 1, 2 or 3 matches
                // no case, and the view returns with no button set.
                case 1:
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_first_text_view", "id", context), title);
                    if(drawableId != 0)
                        mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", context), drawableId);
                    else
                        mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_first_image_view", "id", context), iconBitmap);
                    mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_first_layout", "id", context), pendingIntent);
                    setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_bottom_first_text_view");
                    break;

                case 2:
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_second_text_view", "id", context), title);
                    if(drawableId != 0)
                        mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", context), drawableId);
                    else
                        mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_second_image_view", "id", context), iconBitmap);
                    mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_second_layout", "id", context), pendingIntent);
                    setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_bottom_second_text_view");
                    break;

                case 3:
                    mRemoteBigView.setTextViewText(PANotificationUtils.getIdentifier("notification_bottom_third_text_view", "id", context), title);
                    if(drawableId != 0)
                        mRemoteBigView.setImageViewResource(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", context), drawableId);
                    else
                        mRemoteBigView.setImageViewBitmap(PANotificationUtils.getIdentifier("notification_bottom_third_image_view", "id", context), iconBitmap);
                    mRemoteBigView.setOnClickPendingIntent(PANotificationUtils.getIdentifier("notification_bottom_layout_third_layout", "id", context), pendingIntent);
                    setMainTextColorAccordingToTheme(template.getSettings().getTheme(), mRemoteBigView, "notification_bottom_third_text_view");
                    break;
            }
        } catch(Exception e) {
            PALogger.logError("Couldn't create the big view layout for the action button feature");
            return null;
        }

        // End of this method
        return mRemoteBigView;
    }

    /**
     * getNotificationSmallIcon - Returns the icon to be shown in the small notification (status bar), depends on current push service
     * @return The relevant icon for current push provider
     */
    private static int getNotificationSmallIcon(Context context) {
        // Only the PUSH_WOOSH provider value changes the search order; every other provider goes
        // straight to the meta-data lookup.
        int currentPushProvider = PAGeneralUtils.getCurrentPushProvider();


        // For Pushwoosh, a "pw_notification" drawable is used if it exists. Otherwise the
        // manifest icon is used, then the application icon.
        if (currentPushProvider == PAConfig.PAPushProvider.PUSH_WOOSH) {
            int id = context.getResources().getIdentifier("pw_notification", "drawable", context.getPackageName());
            if(id != 0)
                return id;
        }



        //otherwise:
        int resourceFromMetaData = PAGeneralUtils.getResourceFromMetaDataByKey("ZalleFen_NotificationIcon", context);
        PALogger.log("Resource id for small notification icon: " + resourceFromMetaData);

        // A meta-data value of 0 means no usable entry, so the search continues to the application
        // icon.
        if (resourceFromMetaData != 0)
            return resourceFromMetaData;

        return getApplicationIcon(context);
    }

    /**
     * getApplicationIcon - Returns the icon to be used as application icon
     * @return Resource id of application icon
     */
    private static int getApplicationIcon(Context context) {
        // The icon from the application manifest, used as the last status-bar fallback and as the
        // visible app icon inside every custom layout.
        int iconId = context.getApplicationInfo().icon;
        PALogger.log("Resource id for application icon: " + iconId);
        return iconId;
    }

    /**
     * checkIfVibrationExistsAndGranted - Checks if the VIBRATE permission was granted and there is a vibrator on the device
     * @return true if the permission is granted and a vibrator service exists
     */
    private static boolean checkIfVibrationExistsAndGranted(Context context) {

        // checkCallingOrSelfPermission also covers the app's own grant when no IPC call is in
        // progress; VIBRATE is a normal permission, so this follows the manifest.
        int mVibrateGranted = context.checkCallingOrSelfPermission(Manifest.permission.VIBRATE);
        //Check granted
        if (mVibrateGranted == PackageManager.PERMISSION_GRANTED) {
            //Check the device has a vibrator
            Vibrator mVibrator;
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A null service is treated the same as a device without a vibrator.
            if (mVibrator == null) {
                // Have permission but no vibration system available
                return false;
            } else {
                return true;
            }
        } else {
                // Permission not granted
            return false;
        }
    }

    /**
     * getNotificationSound - Returns the sound in the application defaults
     * @return The sound resource as Uri, the default notification sound if the resource cannot be found, or null if silent
     */
    private static Uri getNotificationSound(Context context, String soundName) {
        if (soundName != null && soundName.length() != 0) {
            int soundResId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            if (0 != soundResId) {
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResId);
            }
        }

        //check for the default system sound if it was not silent
        if (!soundName.equals("silent")) {
            // A name with no raw resource falls back to the system default notification sound, so
            // an unknown name still plays a sound.
            return Settings.System.DEFAULT_NOTIFICATION_URI;
        }

        // Reached only for "silent", which the builders handle themselves before calling this
        // method.
        return null;

    }

    /**
     * getDefaultIconForType - Returns the default icon for button if exists and its type is one of the built-in ones
     * @param type Type of button
     * @return The icon bitmap if exists and one of default types
     */
    private static Bitmap getDefaultIconForType(String type) {
        // Maps the short button type codes to bitmaps from PAImageUtils; any other code returns
        // null, which makes buildFeatureActionButton return null.
        Bitmap iconBitmap = null;

        if(type.equals("share"))
            iconBitmap = PAImageUtils.getActionButtonIconShare();
        else if(type.equals("fb"))
            iconBitmap = PAImageUtils.getActionButtonIconFacebook();
        else if(type.equals("wa"))
            iconBitmap = PAImageUtils.getActionButtonIconWhatsapp();
        else if(type.equals("sms"))
            iconBitmap = PAImageUtils.getActionButtonIconSms();
        else if(type.equals("email"))
            iconBitmap = PAImageUtils.getActionButtonIconEmail();
        else if(type.equals("cal"))
            iconBitmap = PAImageUtils.getActionButtonIconCalendar();
        else if(type.equals("video"))
            iconBitmap = PAImageUtils.getActionButtonIconVideo();
        else if(type.equals("url"))
            iconBitmap = PAImageUtils.getActionButtonIconUrl();
        else if(type.equals("nav"))
            iconBitmap = PAImageUtils.getActionButtonIconNavigate();

        // End of this method
        return iconBitmap;
    }

}
