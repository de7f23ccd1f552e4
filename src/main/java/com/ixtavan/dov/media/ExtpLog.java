/*
 * Collects the log fields of one transfer (a URL, a file size, a close time and an ErrorLog sized
 * 8) from typed addLog calls, and writes them as one JSON-style object.
 */
package com.ixtavan.dov.media;

public class ExtpLog extends HandleLog {
  private static final int MAX_ERROR_NUM = 8;

  private String mUrl;
  private String mFileSize;
  private ErrorLog mError;
  private long mCloseTime;

  protected ExtpLog(long ct) {
    super(ct);
    this.mError = new ErrorLog(8);
  }

  public String getName() {
    return "extp";
  }

  /**
   * Only the listed type codes are kept and all others are dropped. A repeated URL or size type
   * overwrites the earlier value.
   */
  public void addLog(int type, String info) {
    switch (type) {
      case 28:
      case 32:
      case 33:
      case 34:
      case 35:
        this.mError.addLog(type, info);
        break;
      case 6:
        this.mUrl = info;
        break;
      case 4:
        this.mFileSize = info;
        break;
      case 50:
        // The close time is taken from the clock when the event arrives; its info string is
        // ignored.
        this.mCloseTime = System.currentTimeMillis();
        break;
      default:
        break;
    }
  }

  /**
   * Values are quoted without escaping, and an unset URL or size is printed as "null" in quotes.
   * The "err" member is whatever the ErrorLog writes, with no quotes added.
   */
  public void getLogContent(StringBuilder sb) {
    sb.append("{");
    sb.append("\"" + "ct" + "\":\"").append(this.mCreateTime).append("\"");
    sb.append(",\"" + "url" + "\":\"").append(this.mUrl).append("\"");
    sb.append(",\"" + "fs" + "\":\"").append(this.mFileSize).append("\"");
    sb.append(",\"" + "cet" + "\":\"").append(this.mCloseTime).append("\"");
    sb.append(",\"" + "err" + "\":");
    this.mError.getLogContent(sb);
    sb.append("}");
  }
}
