/*
 * Carries three strings, model, accelApp and config, as the argument of ILWService.start across
 * Binder. They are always written and read in that fixed order. The no-argument constructor sets
 * model to "all" and leaves the other two empty.
 */
package free.vpn.unlimited.proxy.vivivpn;

import android.os.Parcel;
import android.os.Parcelable;

public class LWProfile implements Parcelable {
    /**
     * Stub.onTransact uses CREATOR to rebuild the profile from the incoming parcel.
     */
    public static final Creator<LWProfile> CREATOR = new Creator<LWProfile>() {
        public LWProfile createFromParcel(Parcel parcel) {
            return new LWProfile(parcel);
        }

        public LWProfile[] newArray(int size) {
            return new LWProfile[size];
        }
    };
    private String accelApp;
    private String config;
    private String model;

    public int describeContents() {
        return 0;
    }

    public LWProfile() {
        this.model = "all";
        this.accelApp = "";
        this.config = "";
    }

    /**
     * Each field takes whatever the parcel holds, which is null if null was written.
     */
    protected LWProfile(Parcel parcel) {
        this.model = parcel.readString();
        this.accelApp = parcel.readString();
        this.config = parcel.readString();
    }

    /**
     * The order must match the parcel constructor and readFromParcel; swapping two writes would
     * put each value into the wrong field on the other side.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.model);
        parcel.writeString(this.accelApp);
        parcel.writeString(this.config);
    }

    /**
     * Overwrites this instance's three fields from the parcel in the same order as the
     * constructor, including any nulls.
     */
    public void readFromParcel(Parcel parcel) {
        this.model = parcel.readString();
        this.accelApp = parcel.readString();
        this.config = parcel.readString();
    }

    public String getModel() {
        return this.model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAccelApp() {
        return this.accelApp;
    }

    public void setAccelApp(String accelApp) {
        this.accelApp = accelApp;
    }

    public String getConfig() {
        return this.config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
