/*
 * Holds the identity and network endpoint of one modeling target, built from a dotted sid and a
 * separate did, ip and port. The constructor derives fid and mid from the sid once. equalTo
 * compares the fields that identify the endpoint, and isValid checks that they are all set.
 */
package PrireDex.PeakPerformance.FWG.Config;

import PrireDex.PeakPerformance.Utility.DateHandler;

import java.util.Date;

public class FWGModelingInfo
{
  private String sid = null;

  private String fid = null;

  private String mid = null;

  private String did = null;

  private String ip = null;

  private int port;

  private long createTime = 0;

  /**
   * Splits sid on literal dots and takes the second and third parts, so "a.b.c" gives fid "b" and
   * mid "c"; a sid with fewer than three parts throws ArrayIndexOutOfBoundsException and a null
   * sid throws NullPointerException.
   */
  public FWGModelingInfo(String sid, String did, String ip, int port, long createTime)
  {
    this.sid = sid;
    String[] splitedSid = sid.split("\\.");
    this.fid = splitedSid[1];
    this.mid = splitedSid[2];
    this.did = did;
    this.ip = ip;
    this.port = port;
    this.createTime = createTime;
  }

  public String getSid()
  {
    return sid;
  }

  public String getFid()
  {
    return fid;
  }

  public String getMid()
  {
    return mid;
  }

  public String getDid()
  {
    return did;
  }

  public String getIp()
  {
    return ip;
  }

  public int getPort()
  {
    return port;
  }

  /**
   * Returns the creation time passed to the constructor, which nothing here changes later.
   */
  public long getUpdateTime()
  {
    return createTime;
  }

  /**
   * Equal only when sid, did and ip match (two nulls count as a match) and the ports are equal;
   * fid and mid follow from sid, and createTime is ignored.
   */
  public boolean equalTo(FWGModelingInfo modelingInfo)
  {
    boolean result = false;
    if (modelingInfo == null) {
      return result;
    }
    int trueCount = 0;
    if (((this.sid == null) && (modelingInfo.getSid() == null)) || ((this.sid != null) && (this.sid.equals(modelingInfo.getSid())))) {
      trueCount++;
    }
    if (((this.did == null) && (modelingInfo.getDid() == null)) || ((this.did != null) && (this.did.equals(modelingInfo.getDid())))) {
      trueCount++;
    }
    if (((this.ip == null) && (modelingInfo.getIp() == null)) || ((this.ip != null) && (this.ip.equals(modelingInfo.getIp())))) {
      trueCount++;
    }
    if (this.port == modelingInfo.getPort()) {
      trueCount++;
    }
    if (trueCount == 4) {
      result = true;
    }
    return result;
  }

  public boolean isValid()
  {
    // Port must be positive, so zero or a negative port makes the info invalid even when every
    // string is set.
    if ((this.sid == null) || (this.did == null) || (this.ip == null) || (this.port <= 0)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("SID : ");
    sb.append(this.sid);
    sb.append(", DID : ");
    sb.append(this.did);
    sb.append(", IP : ");
    sb.append(this.ip);
    sb.append(", Port : ");
    sb.append(this.port);
    sb.append(", CreateTime : ");
    sb.append(DateHandler.getDateString(new Date(this.createTime), "yyyy-MM-dd HH:mm:ss.SSS"));
    return sb.toString();
  }
}
