/*
 * Registers default Spring beans for the proxy, client and access-token services. Each default is
 * created only when the context holds no other bean of that type, so an application can replace
 * any one by declaring its own.
 */
package io.github.oblero.yida.config;

import io.github.oblero.yida.properties.DingProperties;
import io.github.oblero.yida.service.DingAccessTokenService;
import io.github.oblero.yida.service.DingClientService;
import io.github.oblero.yida.service.NetProxyService;
import io.github.oblero.yida.service.impl.DefaultDingAccessTokenServiceImpl;
import io.github.oblero.yida.service.impl.DefaultDingClientServiceImpl;
import io.github.oblero.yida.service.impl.DefaultNetProxyServiceImpl;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DingSyncConfig {

  @Resource
  private DingProperties dingSyncProperties;

  @Bean
  @ConditionalOnMissingBean
  public NetProxyService getNetProxyService() {
    return new DefaultNetProxyServiceImpl();
  }

  @Bean
  @ConditionalOnMissingBean
  public DingClientService getDingClientService() {
    return new DefaultDingClientServiceImpl();
  }

  /**
   * If an application defines its own DingAccessTokenService, this factory is skipped.
   */
  @Bean
  @ConditionalOnMissingBean
  public DingAccessTokenService getDingAccessTokenService() {
    return new DefaultDingAccessTokenServiceImpl();
  }

}
