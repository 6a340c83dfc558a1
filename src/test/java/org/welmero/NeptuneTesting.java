package org.welmero;

import static org.junit.Assert.fail;

import android.app.Application;

import backend.AnalyticsEndpoint;
import backend.NeptuneEndpoint;
import backend.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.welmero.bean.ActivationBean;
import org.welmero.bean.RemoteConfigUpdateBean;
import org.welmero.config.UpdateListener;

/** The stand-in back end over a folder for Neptune as com.sylatec.AppApplication starts it. */
class NeptuneTesting {

    /** What the listener that setRemoteConfigListener registered heard. */
    static class Heard extends UpdateListener.Adapter {
        final List<RemoteConfigUpdateBean> configs = new CopyOnWriteArrayList<RemoteConfigUpdateBean>();
        final List<ActivationBean> activations = new CopyOnWriteArrayList<ActivationBean>();
        final List<String> files = new CopyOnWriteArrayList<String>();

        @Override
        public void onRemoteConfigUpdate(RemoteConfigUpdateBean bean) {
            configs.add(bean);
        }

        @Override
        public void onActivateSuccess(ActivationBean bean) {
            activations.add(bean);
        }

        @Override
        public void onFileUpdate(String name, String path) {
            files.add(name);
        }
    }

    final File root;
    final NeptuneEndpoint endpoint;
    final AnalyticsEndpoint analytics = new AnalyticsEndpoint();
    final StandInServer server;
    final Heard heard = new Heard();

    NeptuneTesting(File root) throws IOException {
        this.root = root;
        endpoint = new NeptuneEndpoint(root);
        server = new StandInServer(80)
                .handle(NeptuneEndpoint.ACTIVATION_PATH, endpoint)
                .handle(NeptuneEndpoint.MODULE_PATH, endpoint)
                .handle(NeptuneEndpoint.UPDATE_PATH, endpoint)
                .handle(NeptuneEndpoint.FILES_PATH, endpoint)
                .handle(AnalyticsEndpoint.APP_PATH, analytics)
                .start();
    }

    /** The app's start booted Neptune with its own config; the test listens beside the app's listener. */
    NeptuneTesting boot(Application app) {
        NeptuneFacade.setRemoteConfigListener(heard);
        return this;
    }

    /** Neptune's event as it reached the back end through the app's event bridge and analytics. */
    AnalyticsEndpoint.Event event(int id) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (i % 20 == 0) {
                com.sylatec.AnalyticsUtil.logEventThenFlush(com.sylatec.AnalyticsUtil.XALEX_CHECK);
            }
            for (AnalyticsEndpoint.Event event : analytics.events()) {
                if (event.id == id) {
                    return event;
                }
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        return null;
    }

    /** Writes a file of the served folder. */
    NeptuneTesting serve(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return this;
    }

    boolean asked(String prefix) {
        for (String line : endpoint.requests()) {
            if (line.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper and the worker threads run until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
