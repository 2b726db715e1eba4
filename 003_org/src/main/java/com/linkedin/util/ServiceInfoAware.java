package com.linkedin.util;

/**
 *
 * Convenience interface for objects that can make use of the ServiceInfo.
 *
 *
 */
public interface ServiceInfoAware
{
  /**
   * @return The ServiceInfo
   */
  ServiceInfo getServiceInfo();

  /**
   * ServiceInfo setter.
   *
   * @param serviceInfo The ServiceInfo
   */
  void setServiceInfo(ServiceInfo serviceInfo);
}
