/*
 * Formats proxy URLs from the injected NetProxyProperties with hutool's StrUtil.format, which
 * fills each {} placeholder in argument order. Credentials are embedded only when both username
 * and password are non-blank. If either is blank, the URL holds only the scheme, host and port.
 * The HTTPS variant returns null when host or port is blank, and DefaultDingClientServiceImpl
 * reads that as "no proxy". The HTTP variant formats whatever host and port hold.
 */
package io.github.oblero.yida.service.impl;

import cn.hutool.core.util.StrUtil;

import io.github.oblero.yida.properties.NetProxyProperties;
import io.github.oblero.yida.service.NetProxyService;

import javax.annotation.Resource;

public class DefaultNetProxyServiceImpl implements NetProxyService {

    @Resource
    NetProxyProperties netProxyProperties;

    @Override
    public String getHttpNetProxy() {
        String netProxy;
        // One blank credential is enough to drop both, so a username set without a password gives
        // a URL with no user part.
        if (StrUtil.isBlank(netProxyProperties.getUsername()) || StrUtil.isBlank(netProxyProperties.getPassword())) {
            netProxy = StrUtil.format("http://{}:{}",
                    netProxyProperties.getHost(),
                    netProxyProperties.getPort()
            );
        } else {
            netProxy = StrUtil.format("http://{}:{}@{}:{}",
                    netProxyProperties.getUsername(),
                    netProxyProperties.getPassword(),
                    netProxyProperties.getHost(),
                    netProxyProperties.getPort()
            );
        }
        return netProxy;
    }

    @Override
    public String getHttpsNetProxy() {
        // Callers test for null here, not for an empty string, to leave the proxy unset.
        if (StrUtil.isBlank(netProxyProperties.getHost()) || StrUtil.isBlank(netProxyProperties.getPort())) {
            return null;
        }
        String netProxy;
        if (StrUtil.isBlank(netProxyProperties.getUsername()) || StrUtil.isBlank(netProxyProperties.getPassword())) {
            netProxy = StrUtil.format("https://{}:{}",
                    netProxyProperties.getHost(),
                    netProxyProperties.getPort()
            );
        } else {
            // The same placeholder order as the HTTP form applies, with only the scheme changed to
            // https.
            netProxy = StrUtil.format("https://{}:{}@{}:{}",
                    netProxyProperties.getUsername(),
                    netProxyProperties.getPassword(),
                    netProxyProperties.getHost(),
                    netProxyProperties.getPort()
            );
        }
        return netProxy;
    }
}
