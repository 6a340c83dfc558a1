package org.welmero;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Bundle;

import backend.NeptuneEndpoint;
import backend.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;
import org.welmero.bean.ActivationBean;
import org.welmero.bean.RemoteConfigUpdateBean;
import org.welmero.bean.ServerConfig;
import org.welmero.config.UpdateListener;
import org.welmero.event.EventListener;

/** Starts Neptune as com.sylatec.AppApplication does, against the stand-in back end over a folder. */
class NeptuneTesting {

    /** A config of com.sylatec.NeptuneConfig's shape: the same servers; events are kept. */
    static class TestConfig extends NeptuneBaseConfig {
        final List<Integer> events = new CopyOnWriteArrayList<Integer>();
        final List<Bundle> bundles = new CopyOnWriteArrayList<Bundle>();

        TestConfig(String appId) {
            super(appId);
        }

        @Override
        protected EventListener a() {
            return new EventListener() {
                @Override
                public void onEvent(int eventID, String tag, Bundle extra) {
                    events.add(eventID);
                    bundles.add(extra);
                }
            };
        }

        @Override
        public String b() {
            return "com.game.app";
        }

        @Override
        public ServerConfig c() {
            return new ServerConfig("http://r.appvendor.example",
                    "http://u.appvendor.example", "/v1/r/ra",
                    "/v2/c/u", "/v3/f/u");
        }

        @Override
        public Map d() {
            return null;
        }
    }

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
    final StandInServer server;
    final TestConfig config;
    final Heard heard = new Heard();

    NeptuneTesting(File root) throws IOException {
        this.root = root;
        endpoint = new NeptuneEndpoint(root);
        server = new StandInServer(80)
                .handle(NeptuneEndpoint.ACTIVATION_PATH, endpoint)
                .handle(NeptuneEndpoint.MODULE_PATH, endpoint)
                .handle(NeptuneEndpoint.UPDATE_PATH, endpoint)
                .handle(NeptuneEndpoint.FILES_PATH, endpoint)
                .start();
        config = new TestConfig("com.game.app");
    }

    /** attachBaseContext's and onCreate's calls, in AppApplication's order. */
    NeptuneTesting boot(Application app) {
        NeptuneFacade.init(app);
        NeptuneFacade.addProcessNames(new String[]{"g_trade_game_app_v1"});
        NeptuneFacade.initWithConfig(app, config);
        NeptuneFacade.setRemoteConfigListener(heard);
        return this;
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
