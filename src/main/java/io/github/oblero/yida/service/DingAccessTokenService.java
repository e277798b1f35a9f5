package io.github.oblero.yida.service;

/**
 * 钉钉Access-Token服务
 */
public interface DingAccessTokenService {
    /**
     * 获取钉钉Access-Token
     *
     * @return 钉钉的Access-Token
     */
    String getDingAccessToken();

}
