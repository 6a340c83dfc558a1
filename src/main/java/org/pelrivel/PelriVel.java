/*
 * Extends the activation listener. On construction it fills the shared ShumengDelegate through
 * NeptuneFacade.createInstance on a fixed class name, unless a delegate was already set. It also
 * registers AntiJobCreator with the job manager so both job tags resolve to jobs.
 */
package org.pelrivel;

import android.support.annotation.Keep;

import com.evernote.android.job.JobManager;

import org.welmero.NeptuneFacade;
import org.welmero.extention.PlanetNeptune;

@Keep
public class PelriVel extends AntiReporter {
    private static final String sPelriVelShumengClazzList = "com.welmero.shumeng.Shumeng";

    private static ShumengDelegate sShumengDelegate;

    private PelriVel() {
        if (sShumengDelegate == null) {
            sShumengDelegate = (ShumengDelegate) NeptuneFacade.createInstance(sPelriVelShumengClazzList);
        }
        JobManager.create(PlanetNeptune.getAppContext()).addJobCreator(new AntiJobCreator());
    }

    /**
     * Setting a delegate before construction keeps the constructor from replacing it;
     * SecondaryActivator reads it through getShumeng.
     */
    public static void setShumengDelegate(ShumengDelegate delegate) {
        sShumengDelegate = delegate;
    }

    public static ShumengDelegate getShumeng() {
        return sShumengDelegate;
    }
}
