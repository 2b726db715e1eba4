/*
 * Callback type that DBInterface.registerCallback and unregisterCallback take for each service
 * name.
 */
package org.lorleto.util.sql;

public interface DBNotifyRecipient {
    void receiveDBNotification(String serviceName);
}
