/*
 * Runs a started service that shows two notifications and turns taps on them into swipe actions.
 * onCreate builds one PendingIntent per button, each aimed back at this same service with its own
 * action string, and binds them into a custom RemoteViews layout held by the ongoing notification
 * in status. Every tap therefore re-enters onStartCommand, whose switch on the action does one of
 * four things: shows or cancels a notification, cycles gravityState, or asks the running
 * SwitchAccessService instance to act. In that last case it then dispatches a process and saves
 * the swipe 1500 ms later on the main thread. gravityState is the only state carried between taps,
 * and it lives only in memory.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import es.mitera.amialcance.buttonsinterface.R;
import es.mitera.amialcance.buttonsinterface.architecture.factories.ProcessManager;
import es.mitera.amialcance.buttonsinterface.architecture.persistence.ParamValue;
import es.mitera.amialcance.buttonsinterface.architecture.utils.TAGS;
import es.mitera.amialcance.buttonsinterface.implementation.switchaccess.SwitchAccessService;

/**
 *  NotificationService, servicio encargado del control de la notificación de abrir/cerrar.
 */


public class NotificationService extends Service {

    /**
     * Application context taken in onCreate; every PendingIntent and the RemoteViews are built
     * from it, so it must be set before any of them.
     */
    Context mContext;
    NotificationManager notificationManager;
    private String TAG = "NotificationService";
    PendingIntent pendingIntent;
    /**
     * One PendingIntent per swipe button, each bound to a view id of the layout in onCreate.
     */
    PendingIntent pendingIntentBack;
    PendingIntent pendingIntentForward;
    PendingIntent pendingIntentUp;
    PendingIntent pendingIntentDown;
    PendingIntent pendingIntentChangeSwipeOrientation;
    /**
     * Ongoing notification posted through startForeground; its content view is views, so changing
     * views and posting status again redraws the buttons.
     */
    Notification status;
    RemoteViews views, remoteViews;


    /**
     * Action strings routed by onStartCommand; the tap PendingIntents carry them back to this
     * service, so a value here is both what is sent and what is matched.
     */
    public static final String ACTION_SHOW_NOTIFICATION_RECORDING = "shw_recording";
    public static final String ACTION_HIDE_NOTIFICATION_RECORDING = "hide_recording";
    public static final String ACTION_SWIPE_UP = "swipe_up";
    public static final String ACTION_SWIPE_DOWN = "swipe_down";
    public static final String ACTION_SWIPE_BACK = "swipe_left";
    public static final String ACTION_SWIPE_FORWARD = "swipe_right";
    public static final String ACTION_CHANGE_SWIPE = "swipe_orientation";
    public static final String ACTION_SHOW_SWIPE_NOTIFICATION = "show_swipe_notification";
    public static final String ACTION_LAUNCH_ACTIONS_PLAFONES = "launch_actions_plafones";

    public static final String INTENT_EXTRA_ACTION = "id_action_action_extra";


    /**
     * The recording notification is posted and cancelled by its id, while the swipe panel goes
     * through startForeground; distinct ids keep one from replacing the other.
     */
    public static int NOTIFICATION_ID_AUTOMATTASK = 1001;
    public static int NOTIFICATION_ID_SWIPEAUTOMAT = 1010;
    private int gravityState = 0; // 0 => inner, 1=> Left, 2=> Right

    /**
     * Returning null means clients cannot bind and can only start this service with intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per service instance before any onStartCommand call, so everything built here is
     * ready for every action; gravityState resets to inner, so a recreated service starts in that
     * mode.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Log.d(TAG, "onCreate");
        gravityState = 0;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // All six PendingIntents use request code 0 and no flags; they stay separate only because
        // their intents carry different actions, so two buttons given the same action would share
        // one PendingIntent.
        Intent intent2Back = new Intent(mContext, NotificationService.class).setAction(ACTION_SWIPE_BACK);
        pendingIntentBack = PendingIntent.getService(mContext, 0,
                intent2Back, 0);

        Intent intent2Forward = new Intent(mContext, NotificationService.class).setAction(ACTION_SWIPE_FORWARD);
        pendingIntentForward = PendingIntent.getService(mContext, 0,
                intent2Forward, 0);


        Intent intent2Up = new Intent(mContext, NotificationService.class).setAction(ACTION_SWIPE_UP);
        pendingIntentUp = PendingIntent.getService(mContext, 0,
                intent2Up, 0);

        Intent intent2Down = new Intent(mContext, NotificationService.class).setAction(ACTION_SWIPE_DOWN);
        pendingIntentDown = PendingIntent.getService(mContext, 0,
                intent2Down, 0);

        Intent intentHideNotification = new Intent(mContext, NotificationService.class)
                .setAction(ACTION_HIDE_NOTIFICATION_RECORDING);
        pendingIntent = PendingIntent.getService(mContext, 0,
                intentHideNotification, 0);

        Intent intent2ChangeSwipe = new Intent(mContext, NotificationService.class).setAction(ACTION_CHANGE_SWIPE);
        pendingIntentChangeSwipeOrientation = PendingIntent.getService(mContext, 0,
                intent2ChangeSwipe, 0);


        // The changeSwipe image is later swapped in ACTION_CHANGE_SWIPE without redoing these
        // click bindings.
        views = new RemoteViews(mContext.getPackageName(), R.layout.automatism_status_bar);
        views.setOnClickPendingIntent(R.id.changeSwipe, pendingIntentChangeSwipeOrientation);
        views.setOnClickPendingIntent(R.id.swipeBack, pendingIntentBack);
        views.setOnClickPendingIntent(R.id.swipeForward, pendingIntentForward);
        views.setOnClickPendingIntent(R.id.swipeUp, pendingIntentUp);
        views.setOnClickPendingIntent(R.id.swipeDown, pendingIntentDown);

        // Built empty and then filled through its public fields; FLAG_ONGOING_EVENT keeps the user
        // from clearing it while shown.
        status = new Notification.Builder(mContext).build();
        status.contentView = views;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.amialcance;
    }

    /**
     * A null intent or one with no action skips the switch, and an unknown action matches no case,
     * so both only reach the base return.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            Log.d(TAG, "Action " + intent.getAction());
            switch (intent.getAction()) {
                case ACTION_SHOW_NOTIFICATION_RECORDING:
                    Log.d(TAG, "Action " + ACTION_SHOW_NOTIFICATION_RECORDING);

                    // Same component, action and request code as the hide intent made in onCreate,
                    // so FLAG_UPDATE_CURRENT reuses that PendingIntent; tapping this notification
                    // runs the hide case.
                    PendingIntent pendingIntent = PendingIntent.getService(mContext, 0,
                            new Intent(mContext, NotificationService.class)
                                    .setAction(ACTION_HIDE_NOTIFICATION_RECORDING)
                            , PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mbBuilder = new NotificationCompat.Builder(mContext)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(mContext.getString(R.string.notification_title_automat))
                            .setContentText(mContext.getString(R.string.notification_message_automat))
                            .setContentIntent(pendingIntent);
                    // Plain notify, so this notification alone does not make the service
                    // foreground.
                    notificationManager.notify(NOTIFICATION_ID_AUTOMATTASK, mbBuilder.build());

                    break;
                case ACTION_HIDE_NOTIFICATION_RECORDING:
                    Log.d(TAG, "Action " + ACTION_HIDE_NOTIFICATION_RECORDING);
                    // Removes the recording notification by id; stopForeground(true) then also
                    // removes the swipe panel if it was posted, before process 10061005 is
                    // dispatched with a parameter that has no attributes set.
                    notificationManager.cancel(NOTIFICATION_ID_AUTOMATTASK);
                    stopForeground(true);
                    ParamValue paramValue = new ParamValue();
                    ProcessManager.disptachProcess(10061005, paramValue);
                    break;
                case ACTION_SHOW_SWIPE_NOTIFICATION:
                    // Reposts the status built in onCreate with whatever changeSwipe icon it last
                    // received.
                    startForeground(NOTIFICATION_ID_SWIPEAUTOMAT, status);
                    break;

                // direction = 2000 + gravityState * 100 + sentido (0 back, 1 forward, 2 up, 3 down)
                case ACTION_SWIPE_BACK:
                    TAGS.DEBUG(TAG, "Action Swipe Back");
                    // With no accessibility service instance nothing is performed, built or
                    // scheduled.
                    if (SwitchAccessService.getInstance() != null) {
                        SwitchAccessService.getInstance().performBack();
                        ParamValue param = new ParamValue();
                        // Example: gravityState 2 with a back tap gives 2 * 100 + 2000 = 2200. Of
                        // the four swipe cases only this one also stores gravity in the parameter.
                        param.setAttribute("direction",
                                (gravityState * 100) + 2000);
                        param.setAttribute("gravity", gravityState);
                        final ParamValue finaParamValue = param;
                        // The parameter keeps gravityState as it was at tap time, and the save
                        // takes its direction from it, so both keep that gravity even if it
                        // changes within 1500 ms.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProcessManager.disptachProcess(10061008, finaParamValue);
                                SwitchAccessService.getInstance().saveSwipeintoActionBasic((Integer) finaParamValue.getAttribute("direction", 0));
                            }
                        }, 1500);
                    }
                    break;
                case ACTION_SWIPE_FORWARD:
                    TAGS.DEBUG(TAG, "Action Swipe Forward");
                    if (SwitchAccessService.getInstance() != null) {
                        SwitchAccessService.getInstance().performBack();
                        ParamValue param = new ParamValue();
                        // Example: gravityState 1 with a forward tap gives 1 * 100 + 2001 = 2101.
                        param.setAttribute("direction",
                                (gravityState * 100) + 2001);

                        final ParamValue finaParamValue = param;
                        // getInstance is read again when the runnable fires on the main looper,
                        // not taken from the check above.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProcessManager.disptachProcess(10061008, finaParamValue);
                                SwitchAccessService.getInstance().saveSwipeintoActionBasic((Integer) finaParamValue.getAttribute("direction", 0));
                            }
                        }, 1500);
                    }
                    break;

                case ACTION_SWIPE_UP:
                    TAGS.DEBUG(TAG, "Action Swipe Up");
                    if (SwitchAccessService.getInstance() != null) {
                        SwitchAccessService.getInstance().performBack();
                        ParamValue param = new ParamValue();
                        // Up gives 2002 at inner and 2202 at right.
                        param.setAttribute("direction",
                                (gravityState * 100) + 2002);

                        final ParamValue finaParamValue = param;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProcessManager.disptachProcess(10061008, finaParamValue);
                                SwitchAccessService.getInstance().saveSwipeintoActionBasic((Integer) finaParamValue.getAttribute("direction", 0));
                            }
                        }, 1500);

                    }
                    break;
                case ACTION_SWIPE_DOWN:
                    TAGS.DEBUG(TAG, "Action Swipe Down");
                    if (SwitchAccessService.getInstance() != null) {
                        SwitchAccessService.getInstance().performBack();
                        ParamValue param = new ParamValue();
                        // Down gives 2003, 2103 or 2203 for gravityState 0, 1 or 2; the last digit
                        // keeps each direction's codes apart from the others.
                        param.setAttribute("direction",
                                (gravityState * 100) + 2003);

                        final ParamValue finaParamValue = param;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProcessManager.disptachProcess(10061008, finaParamValue);
                                SwitchAccessService.getInstance().saveSwipeintoActionBasic((Integer) finaParamValue.getAttribute("direction", 0));
                            }
                        }, 1500);

                    }
                    break;

                case ACTION_CHANGE_SWIPE:
                    TAGS.DEBUG(TAG, "action change swipe state " + gravityState);
                    // Cycles inner to left to right to inner. Each branch first sets the icon for
                    // the state it moves to, reposts status so the icon shows, and only then
                    // stores that state; a value outside 0 to 2 matches no branch and stays as it
                    // is.
                    if (gravityState == 0) {
                        TAGS.DEBUG(TAG, "Izquierda");
                        views.setInt(R.id.changeSwipe, "setImageResource", R.drawable.ic_border_left);
                        startForeground(NOTIFICATION_ID_SWIPEAUTOMAT, status);
                        gravityState = 1;
                    } else if (gravityState == 1) {
                        TAGS.DEBUG(TAG, "derecha");
                        views.setInt(R.id.changeSwipe, "setImageResource", R.drawable.ic_border_right);
                        startForeground(NOTIFICATION_ID_SWIPEAUTOMAT, status);
                        gravityState = 2;
                    } else if (gravityState == 2) {
                        TAGS.DEBUG(TAG, "centro");
                        views.setInt(R.id.changeSwipe, "setImageResource", R.drawable.ic_border_inner);
                        startForeground(NOTIFICATION_ID_SWIPEAUTOMAT, status);
                        gravityState = 0;
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
