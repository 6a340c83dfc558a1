package org.welmero.extention;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import bolts.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.common.base.device.PackageChecker;
import org.welmero.NeptuneBaseConfig;
import org.welmero.NeptuneFacade;
import org.welmero.bean.ActivationBean;
import org.welmero.bean.RemoteConfigUpdateBean;
import org.welmero.config.UpdateListener;
import org.push.api.PushBridge;

public class CloudActionReceiver extends BroadcastReceiver {

    private CloudActionReceiver() {
    }

    /**
     * Failures while registering are swallowed. From API 33 on, the receiver is registered as not
     * exported, so only broadcasts from this app reach it.
     */
    static void register(Context context, NeptuneBaseConfig config) {
        try {
            IntentFilter filter = new IntentFilter("org.welmero.action.cloud");
            filter.addAction("action.fantasy.agree");
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(new CloudActionReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(new CloudActionReceiver(), filter);
            }
        } catch (Exception ignore) {
        }
    }

    public static void broadcastGlobalConfig(Context context, ArrayList<String> tags) {
        // Global-config, remote-config and file broadcasts are skipped when sub-modules are
        // disabled. Activation and agree broadcasts are always sent.
        if (!PlanetNeptune.getInstance().shouldInitSubModules()) {
            return;
        }
        Intent i = new Intent("org.welmero.action.cloud");
        // Restricting the broadcast to this package keeps it inside the app.
        i.setPackage(context.getPackageName());
        i.putExtra("extra_action_name", "remote_global_config");
        i.putStringArrayListExtra("extra_action_data", tags);
        context.sendBroadcast(i);
    }

    public static void broadcastRemoteConfig(Context context, RemoteConfigUpdateBean bean) {
        if (!PlanetNeptune.getInstance().shouldInitSubModules()) {
            return;
        }
        Intent i = new Intent("org.welmero.action.cloud");
        i.setPackage(context.getPackageName());
        i.putExtra("extra_action_name", "remote_config");
        i.putExtra("extra_action_data", bean);
        context.sendBroadcast(i);
    }

    public static void broadcastActivation(Context context, ActivationBean bean) {
        Intent i = new Intent("org.welmero.action.cloud");
        i.setPackage(context.getPackageName());
        i.putExtra("extra_action_name", "activation");
        i.putExtra("extra_action_data", bean);
        // bean.type is read here, so a null bean throws before anything is sent.
        i.putExtra("extra_action_type", bean.type);
        context.sendBroadcast(i);
    }

    public static void broadcastFileUpdate(Context context, String fileName) {
        if (!PlanetNeptune.getInstance().shouldInitSubModules()) {
            return;
        }
        Intent i = new Intent("org.welmero.action.cloud");
        i.setPackage(context.getPackageName());
        i.putExtra("extra_action_name", "remote_file");
        i.putExtra("extra_action_data", fileName);
        context.sendBroadcast(i);
    }

    public static void broadcastUncoupledAgree(Context context) {
        Intent i = new Intent("org.welmero.action.cloud");
        i.setPackage(context.getPackageName());
        i.putExtra("extra_action_name", "uncoupled_f_agree");
        context.sendBroadcast(i);
    }

    /**
     * Dispatches each cloud action to the listeners on the background executor, so onReceive
     * returns quickly.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if ("org.welmero.action.cloud".equals(action)) {
            final String name = intent.getStringExtra("extra_action_name");
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (name.equals("remote_config")) {
                final RemoteConfigUpdateBean bean = intent.getParcelableExtra("extra_action_data");
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (UpdateListener listener : PlanetNeptune.getListeners()) {
                            listener.onRemoteConfigUpdate(bean);
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
            } else if (name.equals("activation")) {
                final ActivationBean bean = intent.getParcelableExtra("extra_action_data");
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (UpdateListener listener : PlanetNeptune.getListeners()) {
                            listener.onActivateSuccess(bean);
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
            } else if (name.equals("remote_file")) {
                final String path = intent.getStringExtra("extra_action_data");
                // A missing path makes new File(path) throw. The file record is updated before the
                // listeners are told.
                final String fileName = new File(path).getName();
                org.common.base.file.FileRecords.update(context, fileName);
                // When the token alias file is updated, the push bridge is reconfigured, but only
                // in the main process.
                if (fileName.equals(PushBridge.DEFAULT_TOKEN_ALIAS)) {
                    if (PlanetNeptune.getInstance().getConfig().isMainProcess()) {
                        PushBridge.configure(PlanetNeptune.getAppContext(), true);
                    }
                }
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (UpdateListener listener : PlanetNeptune.getListeners()) {
                            listener.onFileUpdate(fileName, path);
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
            } else if (name.equals("remote_global_config")) {
                final List<String> list = intent.getStringArrayListExtra("extra_action_data");
                Task.call(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        for (UpdateListener listener : PlanetNeptune.getListeners()) {
                            listener.onRemoteGlobalConfigUpdate(list);
                        }
                        return null;
                    }
                }, Task.BACKGROUND_EXECUTOR);
            } else if (name.equals("uncoupled_f_agree")) {
                handleAgree(context);
            }
        } else if ("action.fantasy.agree".equals(action)) {
            handleAgree(context);
        }
    }

    /**
     * Activation and push setup happen only in the main process. Services are initialised in every
     * process.
     */
    private void handleAgree(Context context) {
        if (PlanetNeptune.getInstance().getConfig().isMainProcess()) {
            Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    ModuleManager.activateOnVersionChange(PlanetNeptune.getAppContext(),
                            PackageChecker.getVersionCode(PlanetNeptune.getAppContext()));
                    return null;
                }
            });
            PushBridge.configure(context, !PlanetNeptune.isDebug());
        }
        NeptuneFacade.initServices(context);
    }
}
