/*
 * Base presenter that turns a card click URL into an Android action and runs the card's countdown.
 * handleClick picks an action from the URL scheme, performAction dispatches it, and the private
 * launchers start an activity for a result on the hosting TellalinAdActivity, so the context
 * passed in must be that activity. startTimer and stopTimer share timer, remainingMillis,
 * tickCount and timerRunning with subclasses, which get onTimerTick on each tick and onCardTimeout
 * when the countdown ends. fireTrackingUrls sends each valid tracking URL through its own
 * ClickTrackTask.
 */
package com.tellalin.sdk.userinterface.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.http.CalendarHelper;
import com.tellalin.sdk.http.Validator;
import com.tellalin.sdk.models.adcampaign.CampaignCard;
import com.tellalin.sdk.net.ClickTrackTask;
import com.tellalin.sdk.userinterface.presenter.activity.TellalinAdActivity;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

public abstract class AdCardPresenter implements CardListener {

    /**
     * Non-null only while a countdown is active; startTimer does nothing while it is set, and
     * onFinish and stopTimer clear it.
     */
    protected CountDownTimer timer;
    /**
     * Milliseconds left at the last tick, kept so a paused card can restart from where it stopped.
     */
    protected long remainingMillis = 0;
    /**
     * Counts ticks down from 10 so the tick log prints once every ten ticks, about once a second
     * at the 100 ms interval.
     */
    protected int tickCount = 10;
    /**
     * Set on the first tick and not cleared by stopTimer, so subclasses can tell a countdown has
     * actually run and resume it.
     */
    protected boolean timerRunning = false;
    protected Context context;
    protected Map<String, List<String>> eventUrls;
    /**
     * Holds only the most recently started tracking task.
     */
    private ClickTrackTask trackingTask = null;

    public AdCardPresenter(Context context) {
        this.context = context;
    }

    /**
     * Start type reads campaign card 1 and end type card 2; AD_TYPE_TELLALIN leaves card null and
     * adds nothing. Any exception, including a failed cast, is logged and swallowed.
     */
    private void addCalendarEvent(CardLifecycle.CardType type) {
        try {
            CampaignCard card = null;
            if (type == CardLifecycle.CardType.AD_TYPE_START_CARD) {
                card = ((TellalinAdActivity) context).getCampaign().getCard(1);
            } else if (type == CardLifecycle.CardType.AD_TYPE_END_CARD) {
                card = ((TellalinAdActivity) context).getCampaign().getCard(2);
            }
            if (card != null) {
                CalendarHelper.addEvent(context, card.getCalendarEvent());
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    private void dialPhone(String mUrl) {
        // Runs the subclass hook before leaving the card; ACTION_DIAL only opens the dialer with
        // the number, it does not place the call.
        onBeforeAction();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(mUrl));
        ((TellalinAdActivity) context).startActivityForResult(intent, TellalinAdActivity.REQUEST_ACTION);
    }

    private void sendSms(String mUrl) {
        onBeforeAction();
        // ACTION_SENDTO with an sms: or smsto: URI opens a messaging app addressed to that number.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mUrl));
        ((TellalinAdActivity) context).startActivityForResult(intent, TellalinAdActivity.REQUEST_ACTION);
    }

    private void sendMail(String mUrl) {
        onBeforeAction();
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(mUrl));
        ((TellalinAdActivity) context).startActivityForResult(intent, TellalinAdActivity.REQUEST_ACTION);
    }

    /**
     * Unlike the other launchers, this one checks that some activity can resolve the intent, calls
     * onBeforeAction only then and stops the timer itself; an unresolvable or unparsable URI only
     * logs, leaving the timer running.
     */
    private void openIntent(String mUrl) {
        try {
            Intent intent = Intent.parseUri(mUrl, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // Limiting to browsable activities and clearing component and selector lets the
                // system choose the target from action and data alone; removing the grant flags
                // keeps the launched app from getting URI permissions through this intent.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                onBeforeAction();
                ((TellalinAdActivity) context).startActivityForResult(intent, TellalinAdActivity.REQUEST_ACTION);
                stopTimer();
            } else {
                Logger.i("Invalid Image card Follow Up Action!");
            }
        } catch (URISyntaxException e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    private void openUrl(String mUrl) {
        onBeforeAction();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(mUrl));
        ((TellalinAdActivity) context).startActivityForResult(intent, TellalinAdActivity.REQUEST_ACTION);
    }

    /**
     * A call while a countdown exists is ignored, so callers must stopTimer first to change the
     * length; ticks come every 100 ms.
     */
    public void startTimer(long remainingMillis) {
        Logger.d("Card start timer at " + this.remainingMillis);
        if (timer == null) {
            timer = new CountDownTimer(remainingMillis, 100) {
                @Override
                public void onFinish() {
                    Logger.d("Card Timer Finished");
                    // Cleared before onCardTimeout so a timeout handler can start a new countdown.
                    timer = null;
                    onCardTimeout();
                }

                @Override
                public void onTick(long millis) {
                    timerRunning = true;
                    AdCardPresenter.this.remainingMillis = millis;
                    // Example: successive ticks see tickCount 10, 9, ..., 1; the log fires at 10,
                    // and the step from 1 to 0 resets it to 10.
                    if (tickCount == 10) {
                        Logger.i("Card timer ticked " + millis);
                    }
                    tickCount--;
                    if (tickCount == 0) {
                        tickCount = 10;
                    }
                    onTimerTick(millis);
                }
            };
            timer.start();
        }
    }

    protected abstract void onTimerTick(long millis);

    /**
     * Empty hook run before dial, SMS, mail, view and resolvable intent launches.
     */
    protected void onBeforeAction() {

    }

    /**
     * ACTION_ADD_CALENDAR ignores action and uses type; every other case ignores type and passes
     * action on as the URI.
     */
    protected void performAction(CardLifecycle.CardAction actionType, String action, CardLifecycle.CardType type) {

        switch (actionType) {
            case ACTION_ADD_CALENDAR:
                addCalendarEvent(type);
                break;
            case ACTION_DIAL:
                dialPhone(action);
                break;
            case ACTION_SMS:
                sendSms(action);
                break;
            case ACTION_MAIL_TO:
                sendMail(action);
                break;
            case ACTION_INTENT:
                openIntent(action);
                break;
            case ACTION_VIEW:
                openUrl(action);
                break;
            default:
                break;
        }
    }

    public void handleClick(String url, CardLifecycle.CardType type) {
        Logger.i("Handle image card click url" + url);
        if (Validator.isValidUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                String urlToLaunch;
                if ("tel".equalsIgnoreCase(uri.getScheme())) {
                    performAction(CardLifecycle.CardAction.ACTION_DIAL, url, type);
                    stopTimer();
                } else if (url.startsWith("sms") || url.startsWith("smsto")) {
                    if ("sms".equalsIgnoreCase(uri.getScheme())) {
                        if (url.startsWith("sms://")) {
                            urlToLaunch = url.replaceFirst("//", "");
                        } else {
                            urlToLaunch = url;
                        }
                        performAction(CardLifecycle.CardAction.ACTION_SMS, urlToLaunch, type);
                        stopTimer();
                    } else if ("smsto".equalsIgnoreCase(uri.getScheme())) {
                        if (url.startsWith("smsto://")) {
                            urlToLaunch = url.replaceFirst("//", "");
                        } else {
                            urlToLaunch = url;
                        }
                        performAction(CardLifecycle.CardAction.ACTION_SMS, urlToLaunch, type);
                        stopTimer();
                    }
                } else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                    performAction(CardLifecycle.CardAction.ACTION_MAIL_TO, url, type);
                    stopTimer();
                } else if ("intent".equalsIgnoreCase(uri.getScheme())) {
                    performAction(CardLifecycle.CardAction.ACTION_INTENT, url, type);
                } else {
                    performAction(CardLifecycle.CardAction.ACTION_VIEW, url, type);
                    stopTimer();
                }

            } catch (Throwable t) {
                // Any failure, including a context that is not a TellalinAdActivity, is logged
                // instead of reaching the click handler.
                Logger.printStackTrace(t.getMessage(), t);
            }

        }

    }

    /**
     * Null or empty lists do nothing. Validation runs on the untrimmed string and the trimmed one
     * is sent; each URL gets its own task tagged with the campaign's offer id.
     */
    public void fireTrackingUrls(List<String> trackingUrls) {

        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            for (String url : trackingUrls) {
                if (Validator.isValidUrl(url)) {
                    url = url.trim();
                    trackingTask = new ClickTrackTask(context.getApplicationContext(), url, ((TellalinAdActivity) context).getCampaign().getOfferId());
                    trackingTask.execute();
                }
            }
        }
    }

    /**
     * Repeated calls only log; timerRunning and remainingMillis are left as they are so a subclass
     * can resume later.
     */
    public void stopTimer() {
        Logger.i("Card stop timer");
        if (timer != null) {
            timer.cancel();
            timer = null;
            tickCount = 10;
        }
    }

    protected abstract void onCardTimeout();

    public void onReady() {

    }


}
