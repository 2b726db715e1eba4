/*
 * Stand-in for the host's plugin registry (com.zenrevio.plugin.SenseiPluginRegistry), which no
 * registry serves and which is not rebuilt: controllers only receive it and pass it on.
 */
package com.zenrevio.plugin;

public class SenseiPluginRegistry {
}
