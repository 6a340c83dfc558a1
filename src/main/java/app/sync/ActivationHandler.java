package app.sync;

import android.content.Context;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.activation.ActivationStarter;
import org.common.core.device.DeviceUtils;
import org.bridevo.prefs.ClientPrefs;
import org.bridevo.prefs.PrefsValues;
import org.welmero.bean.ActivationBean;

/**
 * Applies all activation-related parsed data to local state, one per concern.
 */
public class ActivationHandler {

    /**
     * Apply the client id and the device identifier.
     */
    private static void applyClient(Context context, ActivationBean parsed) {
        final String client = ClientPrefs.getClient(context);

        // A non-empty parsed id is always written when no client is stored yet; an empty id is
        // never written.
        boolean refreshClient = parsed.needsClientUpdate();
        if (!TextUtils.isEmpty(parsed.clientId)) {
            if (TextUtils.isEmpty(client)) {
                refreshClient = true;
            }
        } else {
            refreshClient = false;
        }

        if (refreshClient) {
            ClientPrefs.setClient(context, parsed.clientId);
            // The id is reported only once, while nothing has been reported yet.
            String uplab = ClientPrefs.getClientReported(context);
            if (TextUtils.isEmpty(uplab)) {
                PrefsValues.reportString(context, "rg", "cl", parsed.clientId);
            }
        }

        final String identifier = parsed.identifier;
        // The identifier is applied only when it is non-empty and the device check allows it.
        if (!TextUtils.isEmpty(identifier) && DeviceUtils.isEnabled(context)) {
            DeviceUtils.applyIdentifier(context, identifier);
        }
    }

    /**
     * Apply the channel. While the saved channel equals the current one, the
     * update follows whether the parsed channel differs from it.
     */
    private static void applyChannel(Context context, ActivationBean parsed) {
        // An empty channel leaves all channel state untouched.
        if (TextUtils.isEmpty(parsed.channel)) {
            return;
        }

        final String orig = ClientPrefs.getChannel(context);
        final String rept = ClientPrefs.getSavedChannel(context);

        boolean update = parsed.needsChannelUpdate();
        // When the saved and current channels match, the parsed flag is ignored and only a real
        // difference triggers an update. For example, saved "a", current "a", parsed "a" means no
        // update.
        if (rept.equals(orig)) {
            update = !parsed.channel.equals(orig);
        }

        if (update) {
            ClientPrefs.setChannel(context, parsed.channel);
            // The value is read back after writing, and a report is made only if the store did not
            // keep the parsed channel.
            String chnl = ClientPrefs.getChannel(context);
            // get the updated value
            if (!parsed.channel.equals(chnl)) {
                // the stored channel differs, report it
                PrefsValues.reportString(context, "rg", "ch", parsed.channel);
            }
            parsed.markChannelApplied();
        }
    }

    /**
     * Apply the token. Report it when the stored value does not match.
     */
    private static void applyToken(Context context, ActivationBean parsed) {
        if (TextUtils.isEmpty(parsed.token)) {
            return;
        }
        ClientPrefs.setToken(context, parsed.token);
        // The token is read back so that a failed or altered write is still reported.
        String tok = ClientPrefs.getToken(context);
        if (tok == null || !tok.equals(parsed.token)) {
            PrefsValues.reportString(context, "rg", "tk", parsed.token);
        }
    }

    /**
     * Report the upload url and the sp rate when given.
     */
    private static void applyUsage(Context context, ActivationBean parsed) {
        if (!TextUtils.isEmpty(parsed.uploadUrl)) {
            PrefsValues.reportString(context, "rg", "ul", parsed.uploadUrl);
        }
        // Zero or a negative rate is treated as not given.
        if (parsed.spRate > 0) {
            PrefsValues.reportLong(context, "rg", "sp_rt", parsed.spRate);
        }
    }

    /**
     * Start the scheduled url in the background after a delay of one second,
     * when requested.
     */
    private static void scheduleStart(Context context, ActivationBean parsed) {
        boolean requestStart = parsed.shouldSchedule();
        final String url = parsed.scheduleUrl;
        if (!TextUtils.isEmpty(url) && requestStart) {
            // The start runs one second later on a background thread, outside the caller's flow.
            Task.delay(1000).continueWith(new Continuation<Void, Void>() {
                @Override
                public Void then(Task<Void> task) {
                    ActivationStarter.start(context, url);
                    return null;
                }
            }, Task.BACKGROUND_EXECUTOR);
        }
    }

    public static void applyActivation(Context context, ActivationBean parsed) {
        // A null bean is ignored; the steps below assume a non-null bean.
        if (parsed == null) {
            return;
        }

        // Steps run in this fixed order, so the client is stored before the channel and token are
        // handled.
        applyClient(context, parsed);
        applyChannel(context, parsed);
        applyToken(context, parsed);
        applyUsage(context, parsed);
        scheduleStart(context, parsed);
    }
}
