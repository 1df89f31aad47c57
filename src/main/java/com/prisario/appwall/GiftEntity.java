/*
 * Carries one gift between screens and the store. It is parceled field by field, and equality and
 * hashing use only the package name, so a copy rebuilt from a parcel still matches the stored
 * entry it came from. Only the clicked mark can change after construction.
 */
package com.prisario.appwall;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ContextHolder;

import util.AppUtils;

/**
 * One app promoted on the app wall, as the gift server lists it: package, name, title, description,
 * icon address and the server's "new" and "hot" marks. The clicked mark is the user's: set once the
 * gift has been tapped. Two gifts are equal when they promote the same package.
 */
public class GiftEntity implements Parcelable {

    private final String packageName;
    private final String name;
    private final String title;
    private final String description;
    private final String iconUrl;
    private final boolean newFlag;
    private final boolean hotFlag;
    /**
     * This is not a constructor argument, so a new gift starts unclicked; only setClicked and the
     * parcel constructor set it.
     */
    private boolean clicked;

    public GiftEntity(String packageName, String name, String title, String description, String iconUrl,
                      boolean newFlag, boolean hotFlag) {
        this.packageName = packageName;
        this.name = name;
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.newFlag = newFlag;
        this.hotFlag = hotFlag;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: five strings, then new, hot
     * and clicked as one byte each. Changing either side alone shifts every later field.
     */
    protected GiftEntity(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        title = in.readString();
        description = in.readString();
        iconUrl = in.readString();
        // Any non-zero byte reads as true, which matches the 1 or 0 written in writeToParcel.
        newFlag = in.readByte() != 0;
        hotFlag = in.readByte() != 0;
        clicked = in.readByte() != 0;
    }

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public boolean isNew() {
        return newFlag;
    }

    public boolean isHot() {
        return hotFlag;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Whether the promoted app is already on this device.
     */
    public boolean isInstalled() {
        // Looks up the package through the application context held in ContextHolder, so it relies
        // on that holder having been filled at start-up.
        return AppUtils.isInstalled(ContextHolder.getInstance().getContext(), packageName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftEntity)) {
            return false;
        }
        String other = ((GiftEntity) o).packageName;
        // Two gifts with null package names count as equal, and hashCode gives 0 in that case so
        // the two methods agree.
        return packageName == null ? other == null : packageName.equals(other);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(iconUrl);
        dest.writeByte((byte) (newFlag ? 1 : 0));
        dest.writeByte((byte) (hotFlag ? 1 : 0));
        // The clicked mark is written too, so a gift passed to another screen keeps the user's
        // mark.
        dest.writeByte((byte) (clicked ? 1 : 0));
    }
}
