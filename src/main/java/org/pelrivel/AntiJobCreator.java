/*
 * Turns job tags into job instances for the job manager. The check tag yields a CheckJob, the
 * secondary tag yields a SecondaryJob, and any other tag yields null.
 */
package org.pelrivel;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

class AntiJobCreator implements JobCreator {
    private static final String JOB_TAG_ANTI_CHECK = "anti.checkJob";
    private static final String JOB_TAG_ANTI_SECONDARY_CHECK = "anti.SecondaryJob";

    AntiJobCreator() {
        return;
    }

    @Override
    public Job create(String str) {
        int hashCode = str.hashCode();

        int c;

        // The hash comparison is only a pre-filter and equals confirms the tag, so a different
        // string whose hash collides still ends at -1 and returns null.
        if (hashCode != -1416324907) {
            if (hashCode == 1470209697 && str.equals(JOB_TAG_ANTI_CHECK)) {
                c = 0;
            } else {
                c = -1;
            }
        } else if (str.equals(JOB_TAG_ANTI_SECONDARY_CHECK)) {
            c = 1;
        } else {
            c = -1;
        }

        switch (c) {
            case 0:
                return new CheckJob();
            case 1:
                return new SecondaryJob();
            default:
                return null;
        }
    }

}
