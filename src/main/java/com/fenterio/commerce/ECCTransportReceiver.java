/*
 * Callback through which a transport request reports its outcome: not issued with an ECCError,
 * cancelled, or done.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

public interface ECCTransportReceiver {
  public void requestNotIssued(TransportRequest request, ECCError error);
  public void requestCancelled(TransportRequest request);
  public void requestDone(TransportRequest request);
}
