/*
 * Immutable value carrying the user name, password, host, port and connection type entered for an
 * FTP login, for whoever receives the posted event.
 */
package com.soltevo.android.providers.impl.ftp;

/**
 * Posted by FtpLoginDialog's connect button with what the user entered.
 */
public class FtpLoginEvent {

  private final String username;
  private final String password;
  private final String host;
  private final int port;
  /**
   * FtpMethod later reads the connection kind back with Type.valueOf on the account's auth token
   * and branches on SFTP and the two FTPS kinds.
   */
  private final FtpLoginDialog.Type type;

  public FtpLoginEvent(String username, String password, String host, int port, FtpLoginDialog.Type type) {
    this.username = username;
    this.password = password;
    this.host = host;
    this.port = port;
    this.type = type;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public FtpLoginDialog.Type getType() {
    return type;
  }
}
