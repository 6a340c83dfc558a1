// Stand-in for a Zurich offer's app download info.
package org.dions.zurich;

public class AppDownloadInfo {
    public String packageName;
}
