/*
 * Builds DingTalk SDK clients for the OAuth2 1.0, Yida 2.0 and Yida 1.0 APIs. Each one starts from
 * a new Config set to HTTPS and region "central". The two Yida builders ask the injected
 * NetProxyService for an HTTPS proxy URL and apply it only when it is non-null; the OAuth2 builder
 * never consults it. Every call creates a new client, and a checked exception from an SDK
 * constructor is rethrown wrapped in RuntimeException.
 */
package io.github.oblero.yida.service.impl;

import com.aliyun.dingtalkoauth2_1_0.Client;
import com.aliyun.teaopenapi.models.Config;

import io.github.oblero.yida.service.DingClientService;
import io.github.oblero.yida.service.NetProxyService;

import javax.annotation.Resource;

public class DefaultDingClientServiceImpl implements DingClientService {

    /**
     * The container injects this, and both Yida builders dereference it, so it must be set before
     * either of them runs.
     */
    @Resource
    NetProxyService netProxyService;

    @Override
    public Client auth2Client() {
        Config config = new Config();
        config.protocol = "https";
        config.regionId = "central";
        Client client = null;
        try {
            client = new Client(config);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return client;
    }

    @Override
    public com.aliyun.dingtalkyida_2_0.Client yida2Client() {
        Config config = new Config();
        config.protocol = "https";
        config.regionId = "central";
        // getHttpsNetProxy is called twice here. A null result, which the default implementation
        // returns when host or port is blank, leaves the Config without a proxy.
        if (netProxyService.getHttpsNetProxy() != null) {
            config.setHttpsProxy(netProxyService.getHttpsNetProxy());
        }
        com.aliyun.dingtalkyida_2_0.Client client = null;
        try {
            client = new com.aliyun.dingtalkyida_2_0.Client(config);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return client;
    }

    @Override
    public com.aliyun.dingtalkyida_1_0.Client yidaClient() {
        Config config = new Config();
        config.protocol = "https";
        config.regionId = "central";
        if (netProxyService.getHttpsNetProxy() != null) {
            config.setHttpsProxy(netProxyService.getHttpsNetProxy());
        }
        com.aliyun.dingtalkyida_1_0.Client client = null;
        try {
            client = new com.aliyun.dingtalkyida_1_0.Client(config);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return client;
    }
}
