/*
 * A small Parcelable value holding an operation type code and two flags, with three shared presets
 * built by the private factory of. Instances travel between components as parcels: writeToParcel
 * writes them, and CREATOR with the Parcel constructor rebuilds them.
 */
package com.prisario.file.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OperationParam implements Parcelable {
    public static int OP_NONE = 0;
    public static int OP_TYPE_1 = 1;
    public static int OP_TYPE_2 = 2;
    public static int OP_TYPE_3 = 3;
    public static int OP_TYPE_4 = 4;
    public static int OP_TYPE_5 = 5;
    public static int OP_TYPE_6 = 6;
    public static int OP_TYPE_7 = 7;

    /** Presets of the file actions: moving into the trash, restoring from it, restoring out of the vault. */
    public static final OperationParam RECYCLE = of(OP_TYPE_1);
    public static final OperationParam EXPORT = of(OP_TYPE_2);
    public static final OperationParam COPY = of(OP_TYPE_3);

    /**
     * Each preset is created here once and shared, so calling setChecked or setOperationType on a
     * preset changes it for every user of that preset.
     */
    private static OperationParam of(int operationType) {
        OperationParam param = new OperationParam();
        param.setOperationType(operationType);
        return param;
    }

    /**
     * -1 marks a type that was never set, which is distinct from OP_NONE (0).
     */
    private int operationType = -1;
    private boolean checked;
    private boolean extraFlag;

    public OperationParam() {
    }

    public int getOperationType() {
        return operationType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly: two bytes, then an int.
        // Reordering either side scrambles the values read back.
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeByte((byte) (this.extraFlag ? 1 : 0));
        dest.writeInt(this.operationType);
    }

    protected OperationParam(Parcel in) {
        this.checked = in.readByte() != 0;
        this.extraFlag = in.readByte() != 0;
        this.operationType = in.readInt();
    }

    public static final Parcelable.Creator<OperationParam> CREATOR = new Parcelable.Creator<OperationParam>() {
        @Override
        public OperationParam createFromParcel(Parcel source) {
            return new OperationParam(source);
        }

        @Override
        public OperationParam[] newArray(int size) {
            return new OperationParam[size];
        }
    };

}
