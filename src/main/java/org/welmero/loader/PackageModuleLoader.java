package org.welmero.loader;

import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import app.sync.UpdateHandler;
import org.welmero.bean.ServerConfig;
import org.welmero.net.BaseRequest;
import org.welmero.protocol.flat.tables.UpdateRequestTable;

/**
 * The update list request (a request, despite its name): it sends the token of the list last
 * applied.
 */
public class PackageModuleLoader extends BaseRequest {

    public PackageModuleLoader(Context context) {
        super(context, "UPD", null);
    }

    @Override
    public String getServerUrl() {
        ServerConfig servers = getServers();
        return servers.updateHost + servers.appUpdatePath;
    }

    @Override
    public boolean writeBody(FlatBufferBuilder builder) {
        int header = writeHeader(builder);
        String token = UpdateHandler.getUploadToken(getContext());
        int tokenOffset = token == null ? 0 : builder.createString(token);
        builder.finish(UpdateRequestTable.createUpdateRequest((com.google.a.a_2) builder, header, tokenOffset));
        return true;
    }

    @Override
    public byte getProtocolType() {
        return 4;
    }
}
