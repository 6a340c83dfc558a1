package app.report;

import android.os.Bundle;

import app.analytics.core.EventDispatcher;
import app.upload.transport.Uploader;

import org.zenlatec.analytics.biz.core.domain.DeviceSnapshot;

/**
 * Uploads a device snapshot ("b_k_s_d") with the reason it was taken ("b_k_s_f_s": 0 start,
 * 1 screen on, 2 asked by the app, 3 network change).
 */
public class DeviceReportTask {

    public void execute(Bundle data, EventDispatcher dispatcher) {
        DeviceSnapshot snapshot = data.getParcelable("b_k_s_d");
        if (snapshot == null || dispatcher.getSession() == null) {
            return;
        }
        dispatcher.getUploader().uploadDevice(snapshot, data.getInt("b_k_s_f_s"),
                dispatcher.getSession().getConfig(), new Uploader.UploadCallback() {
                    @Override
                    public void onResult(int code) {
                    }
                });
    }
}
