package org.welmero.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.welmero.protocol.flat.tables.ActivationResponse;

/**
 * The answer to an activation: the ids, channel and token the server assigns, and what to do next.
 */
public class ActivationBean implements Parcelable {
    public static final Parcelable.Creator<ActivationBean> CREATOR = new Parcelable.Creator<ActivationBean>() {
        @Override
        public ActivationBean createFromParcel(Parcel source) {
            return new ActivationBean(source);
        }

        @Override
        public ActivationBean[] newArray(int size) {
            return new ActivationBean[size];
        }
    };

    /** Flag bits: bit 0 client update, bit 1 channel update, bit 2 scheduled start. */
    private int flags;
    /** The request's origin: "start", "home" or "referrer". */
    public String type;
    public String referrer;
    public String source;
    /** Seconds. */
    public int secondaryDelay;
    public String registerUrl;
    public String clientId;
    public String identifier;
    public String channel;
    public String token;
    public String uploadUrl;
    public long spRate;
    public String scheduleUrl;

    public ActivationBean(ActivationResponse table, String type) {
        this.type = type;
        this.flags = table.getFlags();
        this.referrer = table.getReferrer();
        this.source = table.getSource();
        this.secondaryDelay = table.getSecondaryDelay();
        this.registerUrl = table.getRegisterUrl();
        this.clientId = table.getClientId();
        this.identifier = table.getIdentifier();
        this.channel = table.getChannel();
        this.token = table.getToken();
        this.uploadUrl = table.getUploadUrl();
        this.spRate = table.getSpRate();
        this.scheduleUrl = table.getScheduleUrl();
    }

    protected ActivationBean(Parcel in) {
        flags = in.readInt();
        type = in.readString();
        referrer = in.readString();
        source = in.readString();
        secondaryDelay = in.readInt();
        registerUrl = in.readString();
        clientId = in.readString();
        identifier = in.readString();
        channel = in.readString();
        token = in.readString();
        uploadUrl = in.readString();
        spRate = in.readLong();
        scheduleUrl = in.readString();
    }

    public boolean needsClientUpdate() {
        return (flags & 1) != 0;
    }

    public boolean needsChannelUpdate() {
        return (flags & 2) != 0;
    }

    public void markChannelApplied() {
        flags &= ~2;
    }

    public boolean shouldSchedule() {
        return (flags & 4) != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeInt(flags);
        dest.writeString(type);
        dest.writeString(referrer);
        dest.writeString(source);
        dest.writeInt(secondaryDelay);
        dest.writeString(registerUrl);
        dest.writeString(clientId);
        dest.writeString(identifier);
        dest.writeString(channel);
        dest.writeString(token);
        dest.writeString(uploadUrl);
        dest.writeLong(spRate);
        dest.writeString(scheduleUrl);
    }

    @Override
    public String toString() {
        return "";
    }
}
