package io.github.oblero.yida.service;

import com.aliyun.dingtalkoauth2_1_0.Client;

/**
 * Supplies the DingTalk SDK clients: OAuth2 1.0, Yida 2.0 and Yida 1.0.
 */
public interface DingClientService {


    /**
     * 获取钉钉API的客户端实例 钉钉2.0
     *
     * @return 配置好的钉钉客户端实例
     */
    Client auth2Client();

    /**
     * 宜搭专用 2.0 client
     */
    com.aliyun.dingtalkyida_2_0.Client yida2Client();

    /**
     * 宜搭专用 1.0 client
     */
    com.aliyun.dingtalkyida_1_0.Client yidaClient();
}
