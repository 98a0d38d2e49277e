package com.klg.dratafen;

/**
 * This will hold the remote settings for this profiler.  The user can choose
 * one option between RCM and DrataFen Viewer.  However, if they choose RCM,
 * then they will have much more to configure.  This acts as a selection of
 * which remote attach method will be used.
 *
 */
public class RemoteSettings {

  public static final String DEFAULT_PORT_STRING = "52991";
  /**
   * Keep equal to DEFAULT_PORT_STRING, which builds the default hostAndPort.
   */
  public static final int DEFAULT_PORT = 52991;

  public static class RemoteType {
    public static final RemoteType NONE = new RemoteType(0);
    /**
     * Instances are only these constants, so compare them with ==. toString gives "0" or "2".
     */
    public static final RemoteType ATTACH_TO_RCM = new RemoteType(2);
    private int mType;
    private RemoteType(int type) {
      mType = type;
    }

    public final String toString() {
      return String.valueOf(mType);
    }
  }

  private RemoteType remoteType_ = RemoteType.NONE;
  private String hostAndPort_;

  public RemoteSettings() {
    // The host part is empty by default, giving ":52991".
    hostAndPort_ = ":" + DEFAULT_PORT_STRING;
  }

  /**
   * Copies references. RemoteType values are shared constants, and the String is immutable.
   */
  public RemoteSettings(RemoteSettings c) {
    remoteType_ = c.getRemoteType();
    hostAndPort_ = c.getHostAndPort();
  }

  public RemoteType getRemoteType() {
    return remoteType_;
  }

  public void setRemoteType(RemoteType type) {
    remoteType_ = type;
  }

  public String getHostAndPort() {
    return hostAndPort_;
  }

  public void setHostAndPort(String val) {
    hostAndPort_ = val;
  }
}
