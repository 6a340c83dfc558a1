/*
 * Holds a fixed table of 31 library coordinates, each a group and artifact id joined by a colon,
 * mapped to version text. The table is filled once by the static initializer. getVersions returns
 * the map itself, not a copy, so a caller that puts or removes entries changes what every later
 * caller sees. HashMap has no locking, so changes from several threads need outside locking.
 * Iteration follows HashMap hashing, not the order of the put calls.
 */
package org.c.versions;

import java.util.HashMap;
import java.util.Map;

public class LibraryVersions {
    private static final Map<String, String> VERSIONS = new HashMap<>();

    static {
        // Every key here is distinct, so no put replaces an earlier value; the version strings are
        // stored as given and are never parsed.
        VERSIONS.put("org.trade.stark:native", "4.0.13-6-release-SNAPSHOT");
        VERSIONS.put("org.zenlatec:analytics", "1.5.21-release");
        VERSIONS.put("com.xal.publicrepository:pelrivel-shumeng", "3.0.6-game-release");
        VERSIONS.put("com.xal.publicrepository:anti-cheater", "3.0.6-game-release");
        VERSIONS.put("com.xal.publicrepository:apk-update-glide", "4.0.5-game-release");
        VERSIONS.put("com.xal.publicrepository:apk-update", "4.0.5-game-release");
        VERSIONS.put("com.xal.publicrepository:apollo-downloader-wrapper", "3.0.5-game-release");
        VERSIONS.put("com.xal.publicrepository:neptune", "3.0.6-game-release");
        VERSIONS.put("com.apollo:download", "2.0.3-game-release");
        VERSIONS.put("org.elrotec:odin", "1.0.34-game-release");
        VERSIONS.put("org.hyperion.adapter:hyperion", "1.0.2-release");
        VERSIONS.put("com.hera:crashguard", "2.0.1-game-release");
        VERSIONS.put("org.bridevo:interlaken-compat", "3.0.1-release");
        VERSIONS.put("org.zeus:networklayer", "1.3.16-release");
        VERSIONS.put("org.uma.fw:uma", "1.1.2-release");
        VERSIONS.put("com.hera:crashguardndk", "2.0.1-game-release");
        VERSIONS.put("com.xal.publicrepository:propreader", "1.1.3-release");
        VERSIONS.put("org.trade.stark:interstitial", "3.2.9-game-1-release-SNAPSHOT");
        VERSIONS.put("com.xal.publicrepository:externalstorage", "2.0.1-game-release");
        VERSIONS.put("com.xal.publicrepository:fates-appsflyer-wrapper", "2.0.2-game-release");
        VERSIONS.put("com.xal.publicrepository:sharedpref", "2.0.1-game-release");
        VERSIONS.put("com.xal.publicrepository:coreserviceprovider", "2.0.1-release");
        VERSIONS.put("org.rheia:puuidmanager", "1.1.4-release");
        VERSIONS.put("org.bridevo:interlaken", "3.0.3-release");
        VERSIONS.put("com.gardevio:daemon", "2.0.1-game-release");
        VERSIONS.put("com.xal.3rd:shumeng", "2.0.7-game-release");
        VERSIONS.put("com.xal.publicrepository:evernote-job", "1.2.6b2-release");
        VERSIONS.put("com.xal.3rd:flatbuffers", "1.0.1");
        VERSIONS.put("com.xal.3rd:apache-commons-io", "2.5");
        VERSIONS.put("com.xal.publicrepository:lausanne", "4.0.3-game-release");
        VERSIONS.put("com.av.utils:file-sign", "1.0.2-release");
    }

    /**
     * Callers get the live mutable map and can also change it.
     */
    public static Map<String, String> getVersions() {
        return VERSIONS;
    }
}
