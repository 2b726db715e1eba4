/*
 * Stand-in for the host's controller base class (com.zenrevio.ba.management.controller.BaController),
 * which no registry serves. The host itself (master election, scheduling) is not rebuilt: the caller
 * hands in a connected ZkClient and makes the controller master, runs it and stops it.
 */
package com.zenrevio.ba.management.controller;

import com.zenrevio.plugin.SenseiPluginRegistry;

import java.util.Map;

import org.I0Itec.zkclient.ZkClient;
import org.apache.log4j.Logger;

public abstract class BaController {
    protected final Logger logger = Logger.getLogger(getClass());
    protected ZkClient zkClient;

    public void becomeMaster(ZkClient zkClient, Map<String, String> config, SenseiPluginRegistry pluginRegistry) {
        this.zkClient = zkClient;
        logger.info(getControllerName(pluginRegistry, config) + " becomes master");
        doBecomeMaster(config, pluginRegistry);
    }

    public void execute() {
        doExecute();
    }

    public void stop() {
        doStop();
    }

    public abstract void doExecute();

    public abstract String getControllerName(SenseiPluginRegistry pluginRegistry, Map<String, String> config);

    protected abstract void doBecomeMaster(Map<String, String> config, SenseiPluginRegistry pluginRegistry);

    protected abstract void doStop();
}
