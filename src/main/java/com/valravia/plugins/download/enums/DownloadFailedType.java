/*
 * Lists download failure reasons, each with a fixed integer code from 1 to 10, and converts a code
 * back to its constant.
 */
package com.valravia.plugins.download.enums;

public enum DownloadFailedType {
    InvalidPath(1), // InvalidPath
    InvalidUrl(2), // InvalidUrl
    InvalidFileSize(3), // InvalidFileSize
    InvalidNetwork(4), // InvalidNetwork
    SocketException(5),
    IOException(6), // IOException
    NetworkException(7),
    InsufficientStorage(8),
    CreateFileError(9), // CreateFileError
    MD5Error(10); // MD5错误

    /**
     * Codes are assigned by hand and must stay in step with the switch in getFailedType.
     */
    int value;

    DownloadFailedType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Reverses getValue for codes 1 to 10. Any other code, such as 0, 11 or a negative number,
     * falls to the default and returns InvalidPath, so getFailedType(11).getValue() gives 1 and
     * the original code is lost.
     */
    public static DownloadFailedType getFailedType(int value) {
        DownloadFailedType failedType;
        switch (value) {
            case 1:
                failedType = InvalidPath;
                break;
            case 2:
                failedType = InvalidUrl;
                break;
            case 3:
                failedType = InvalidFileSize;
                break;
            case 4:
                failedType = InvalidNetwork;
                break;
            case 5:
                failedType = SocketException;
                break;
            case 6:
                failedType = IOException;
                break;
            case 7:
                failedType = NetworkException;
                break;
            case 8:
                failedType = InsufficientStorage;
                break;
            case 9:
                failedType = CreateFileError;
                break;
            case 10:
                failedType = MD5Error;
                break;
            default:
                failedType = InvalidPath;
                break;
        }
        return failedType;
    }
}
