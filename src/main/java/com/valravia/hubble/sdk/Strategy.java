/*
 * Holds an immutable set of reporting settings: report mode, delay count, report count, whether to
 * retry and how many times. It is built through Builder and passed between processes as a
 * Parcelable. The report mode is stored as the enum constant's name and turned back into a
 * ReportMode on each read.
 */
package com.valravia.hubble.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.valravia.hubble.sdk.model.ReportMode;

public class Strategy implements Parcelable {
    /**
     * Default returned by getDfeConfig: real-time reporting, delay and report counts of 5, and
     * retry enabled with 2 retries.
     */
    private static final Strategy DEF_STRATEGY = new Strategy.Builder()
            .setReportMode(ReportMode.realTime)
            .supportRetry(true)
            .setDelayCount(5)
            .setReportCount(5)
            .setRetryTimes(2)
            .build();

    private final String mReportMode;
    private final int mDelayCount;
    private final int mReportCount;
    private final boolean mIsSupportRetry;
    private final int mRetryTimes;

    public Strategy(Builder builder) {
        this.mReportMode = builder.mReportMode;
        this.mDelayCount = builder.mDelayCount;
        this.mReportCount = builder.mReportCount;
        this.mIsSupportRetry = builder.mIsSupportRetry;
        this.mRetryTimes = builder.mRetryTimes;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected Strategy(Parcel in) {
        mReportMode = in.readString();
        mDelayCount = in.readInt();
        mReportCount = in.readInt();
        mIsSupportRetry = in.readByte() != 0;
        mRetryTimes = in.readInt();
    }

    /**
     * Enum.valueOf throws NullPointerException when the builder never set a mode, and
     * IllegalArgumentException if the stored name matches no constant.
     */
    public ReportMode getReportMode() {
        return ReportMode.valueOf(mReportMode);
    }

    public int getDelayCount() {
        return mDelayCount;
    }

    public int getReportCount() {
        return mReportCount;
    }

    public boolean isSupportRetry() {
        return mIsSupportRetry;
    }

    public int getRetryTimes() {
        return mRetryTimes;
    }

    public static Strategy getDfeConfig() {
        return DEF_STRATEGY;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mReportMode);
        dest.writeInt(mDelayCount);
        dest.writeInt(mReportCount);
        // The flag is written as one byte, 1 or 0, and the parcel constructor treats any nonzero
        // byte as true.
        dest.writeByte((byte) (mIsSupportRetry ? 1 : 0));
        dest.writeInt(mRetryTimes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Strategy> CREATOR = new Parcelable.Creator<Strategy>() {
        @Override
        public Strategy createFromParcel(Parcel in) {
            return new Strategy(in);
        }

        @Override
        public Strategy[] newArray(int size) {
            return new Strategy[size];
        }
    };

    /**
     * Fields never set stay at 0, false or null; build copies them, so later changes to the
     * builder don't alter an already built Strategy.
     */
    public static class Builder {
        private String mReportMode;
        private int mDelayCount;
        private int mReportCount;
        private boolean mIsSupportRetry;
        private int mRetryTimes;

        public Builder setReportMode(ReportMode reportMode) {
            this.mReportMode = reportMode.name();
            return this;
        }

        public Builder setDelayCount(int delayCount) {
            this.mDelayCount = delayCount;
            return this;
        }

        public Builder setReportCount(int reportCount) {
            this.mReportCount = reportCount;
            return this;
        }

        public Builder supportRetry(boolean supportRetry) {
            this.mIsSupportRetry = supportRetry;
            return this;
        }

        public Builder setRetryTimes(int retryTimes) {
            this.mRetryTimes = retryTimes;
            return this;
        }

        public Strategy build() {
            return new Strategy(this);
        }
    }

}
