package io.github.oblero.yida.service;

/**
 * 网络代理服务类，用于管理和获取HTTP和HTTPS的网络代理配置。
 */
public interface NetProxyService {

    /**
     * 获取配置的HTTP网络代理URL。
     * <p>
     * 从属性配置中读取用户名、密码、主机名和端口来构建HTTP代理URL。
     *
     * @return 构建好的HTTP网络代理URL字符串。
     */
    String getHttpNetProxy();

    /**
     * 获取配置的HTTPS网络代理URL。
     * <p>
     * 从属性配置中读取用户名、密码、主机名和端口来构建HTTPS代理URL。
     *
     * @return 构建好的HTTPS网络代理URL字符串，未配置主机或端口时返回 null。
     */
    String getHttpsNetProxy();

}
