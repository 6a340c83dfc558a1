/*
 * Base type that carries the session id shared by unit and source request records.
 */
package org.galvalor.stark.interstitial.bodensee.model;

public class SessionInfo {

  // session_id_s
  public String sessionId;

}
