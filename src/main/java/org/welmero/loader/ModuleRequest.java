package org.welmero.loader;

import android.content.Context;

import com.google.a.a_2;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.List;

import org.welmero.bean.BaseModuleBean;
import org.welmero.bean.ServerConfig;
import org.welmero.net.BaseRequest;
import org.welmero.protocol.flat.tables.ModuleRequestTable;

/**
 * The modules whose config is due, each with the version held and its interval.
 */
public class ModuleRequest extends BaseRequest {

    private final List<BaseModuleBean> modules;

    public ModuleRequest(Context context, List<BaseModuleBean> modules) {
        super(context, "MOD", null);
        this.modules = modules;
    }

    @Override
    public String getServerUrl() {
        ServerConfig servers = getServers();
        return servers.updateHost + servers.profileUpdatePath;
    }

    @Override
    public boolean writeBody(FlatBufferBuilder builder) {
        a_2 fbb = (a_2) builder;
        int header = writeHeader(fbb);
        int[] offsets = new int[modules.size()];
        for (int i = 0; i < offsets.length; i++) {
            BaseModuleBean module = modules.get(i);
            offsets[i] = ModuleRequestTable.createModule(fbb, fbb.a(module.name), module.stamp, module.size);
        }
        int vector = ModuleRequestTable.createModulesVector(fbb, offsets);
        fbb.h(ModuleRequestTable.createModuleRequest(fbb, header, vector));
        return true;
    }

    @Override
    public byte getProtocolType() {
        return 4;
    }
}
