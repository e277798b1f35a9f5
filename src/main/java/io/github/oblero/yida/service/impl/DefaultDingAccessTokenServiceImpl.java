package io.github.oblero.yida.service.impl;

import com.aliyun.dingtalkoauth2_1_0.models.GetAccessTokenRequest;

import io.github.oblero.yida.properties.DingProperties;
import io.github.oblero.yida.service.DingAccessTokenService;
import io.github.oblero.yida.service.DingClientService;

import javax.annotation.Resource;

/**
 * Exchanges the configured app key and secret for an access token on every call.
 */
public class DefaultDingAccessTokenServiceImpl implements DingAccessTokenService {

    @Resource
    DingClientService dingClientService;

    @Resource
    DingProperties dingProperties;

    @Override
    public String getDingAccessToken() {
        GetAccessTokenRequest request = new GetAccessTokenRequest()
                .setAppKey(dingProperties.getAppKey())
                .setAppSecret(dingProperties.getAppSecret());
        try {
            return dingClientService.auth2Client().getAccessToken(request).getBody().getAccessToken();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
