/*
 * Builds the REG request used by the activation check. The target URL is the register URL stored
 * in anticheat_pref. The body is a FlatBuffers RegisterRequest holding the header, the current
 * time, the dimensions as string pairs, the device id and any extra config parameters.
 * CheckScheduler.requestActivation creates it with the config dimensions and hands it to
 * PlanetNeptune to send.
 */
package org.pelrivel;

import android.content.Context;
import android.text.TextUtils;

import com.google.flatbuffers.FlatBufferBuilder;

import java.util.Iterator;
import java.util.Map;

import org.bridevo.prefs.PrefsValues;
import org.welmero.extention.PlanetNeptune;
import org.welmero.net.BaseRequest;
import org.welmero.protocol.flat.tables.DimensionEntry;
import org.welmero.protocol.flat.tables.KeyValuePair;
import org.welmero.protocol.flat.tables.RegisterRequest;

class RegisterJob extends BaseRequest {
    final Map<String, Integer> dimensions;

    public RegisterJob(Context context, Map<String, Integer> dimensions) {
        super(context, "REG", null);

        this.dimensions = dimensions;
    }

    @Override
    public String getServerUrl() {
        // Returns null when no register URL has been stored.
        return PrefsValues.getString(getContext(), "anticheat_pref", "key_register_url", null);
    }

    @Override
    public boolean writeBody(FlatBufferBuilder builder) {
        Context context = getContext();

        int header = writeHeader(builder);
        int length = "".length();
        int i = 0;

        if (length > 120) {
            "".substring(0, 120);
        }

        // The device id is read first through PrefsValues from the package's _dna preferences. If
        // that is empty, it is read directly from SharedPreferences opened in multi-process mode.
        String deviceId = PrefsValues.getString(context, context.getPackageName() + "_dna", "device_id", "");

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = context.getSharedPreferences(context.getPackageName() + "_dna", Context.MODE_MULTI_PROCESS).getString("device_id", null);
        }

        Map<String, String> configBus = PlanetNeptune.getInstance().getConfig().getExtraParams();

        int extrasOffset;

        // With no extras the offset is 0, which FlatBuffers treats as an absent field, so the
        // request carries no extras vector.
        if (configBus != null && configBus.size() > 0) {
            int[] offsets = new int[configBus.size()];

            // Every key, value and pair table is written before the vector and the
            // RegisterRequest, because FlatBuffers requires child objects to be finished before
            // their parent is started.
            for (Map.Entry<String, String> entry : configBus.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                offsets[i] = KeyValuePair.createKeyValuePair(builder, builder.createString(key), builder.createString(value));
                i++;
            }

            extrasOffset = RegisterRequest.createExtrasVector(builder, offsets);
        } else {
            extrasOffset = 0;
        }

        RegisterRequest.finishRegisterRequestBuffer(builder, RegisterRequest.createRegisterRequest(builder, header, System.currentTimeMillis(), 0, hashDimensions(builder), builder.createString(deviceId), extrasOffset));
        writeExtra(builder, (String) null);
        return true;
    }

    /**
     * Each dimension value becomes text through String.valueOf. For example, {level=3} yields one
     * entry with key level and value 3, and a null Integer becomes the text null. The loop stops
     * after size entries, and a null or empty map returns 0 so the dimensions field is left out.
     */
    private int hashDimensions(FlatBufferBuilder builder) {
        Map<String, Integer> dimensions = this.dimensions;
        int i = 0;
        if (dimensions != null) {
            int size = this.dimensions.size();
            if (size > 0) {
                int[] offsets = new int[size];
                Iterator<Map.Entry<String, Integer>> it = this.dimensions.entrySet().iterator();
                while (i < size && it.hasNext()) {
                    Map.Entry<String, Integer> entry = it.next();
                    String key = entry.getKey();
                    String value = String.valueOf(entry.getValue());
                    offsets[i] = DimensionEntry.createDimensionEntry(builder, builder.createString(key), builder.createString(value));
                    i++;
                }
                return RegisterRequest.createDimensionsVector(builder, offsets);
            }
        }
        return 0;
    }

    @Override
    public byte getProtocolType() {
        return 6;
    }
}
