package io.github.oblero.yida.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Network proxy settings under the prefix "net-proxy".
 */
@Data
@Component
@ConfigurationProperties(prefix = "net-proxy")
public class NetProxyProperties {

  private String host;

  private String port;

  private String username;

  private String password;

}
