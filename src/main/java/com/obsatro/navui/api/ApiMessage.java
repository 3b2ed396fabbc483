package com.obsatro.navui.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to or reply from the API service: a JSON object and the API level of its sender.
 * It crosses the Binder as the API level followed by the JSON text.
 */
public class ApiMessage implements Parcelable {

    private final JSONObject mObject;

    private final int mApiLevel;

    public ApiMessage(JSONObject object, int apiLevel) {
        mObject = object;
        mApiLevel = apiLevel;
    }

    public JSONObject getObject() {
        return mObject;
    }

    public int getApiLevel() {
        return mApiLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match createFromParcel: the API level, then the JSON text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mApiLevel);
        dest.writeString(mObject.toString());
    }

    public static final Parcelable.Creator<ApiMessage> CREATOR = new Parcelable.Creator<ApiMessage>() {
        @Override
        public ApiMessage createFromParcel(Parcel source) {
            final int apiLevel = source.readInt();
            final String json = source.readString();
            try {
                return new ApiMessage(new JSONObject(json), apiLevel);
            } catch (JSONException e) {
                throw new NavAppInternalException("Invalid ApiMessage: " + json, e);
            }
        }

        @Override
        public ApiMessage[] newArray(int size) {
            return new ApiMessage[size];
        }
    };

    @Override
    public String toString() {
        return "ApiMessage[apiLevel=" + mApiLevel + ", " + mObject + "]";
    }
}
