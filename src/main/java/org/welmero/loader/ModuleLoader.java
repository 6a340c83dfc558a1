package org.welmero.loader;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.model.KeyValueEntry;
import app.schema.ItemTable;
import app.sync.RemoteConfigHandler;
import app.sync.ReportThrottle;
import org.quaroro.client.parser.FlatBufferParser;
import org.welmero.bean.RemoteConfigUpdateBean;
import org.welmero.event.EventBundles;
import org.welmero.event.EventReporter;

/**
 * Reads the module configs (an ItemTable), applies and stores them, and reports the global
 * handles.
 */
public class ModuleLoader extends FlatBufferParser<RemoteConfigUpdateBean> {

    private static final ReportThrottle.ReportSource<ItemTable> HANDLES = new ReportThrottle.ReportSource<ItemTable>() {
        @Override
        public int countEntries(ItemTable data) {
            return data.getHandlesLength();
        }

        @Override
        public KeyValueEntry entryAt(ItemTable data, int index) {
            return data.getHandle(index);
        }
    };

    private final String from;

    public ModuleLoader(Context context, String from) {
        super(context);
        this.from = from;
    }

    @Override
    protected RemoteConfigUpdateBean decode(ByteBuffer buff) {
        buff.order(ByteOrder.LITTLE_ENDIAN);
        ItemTable table = new ItemTable();
        table.a = buff.getInt(buff.position()) + buff.position();
        table.b = buff;
        RemoteConfigUpdateBean bean = new RemoteConfigUpdateBean(table);
        Context context = getContext();
        RemoteConfigHandler.applyRemoteConfig(context, bean);
        ReportThrottle.reportWithThrottle(context, table, HANDLES);

        StringBuilder versions = new StringBuilder();
        int keys = 0;
        for (RemoteConfigUpdateBean.ModuleBean module : bean.modules) {
            versions.append(module.name).append(':').append(module.stamp).append(',');
            keys += module.configs.size();
        }
        EventReporter.sendEvent(67280501, EventBundles.moduleEndBundle(from, 0, 0, bean.modules.size(),
                versions.toString(), keys, "", ""), true);
        return bean;
    }
}
