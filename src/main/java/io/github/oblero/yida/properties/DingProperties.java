package io.github.oblero.yida.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * DingTalk settings under the prefix "ding".
 */
@Data
@Component
@ConfigurationProperties(prefix = "ding")
public class DingProperties {

  /**
   * App key and secret, exchanged for an access token.
   */
  private String appKey;

  private String appSecret;

  /**
   * DingTalk user id that form data is queried as.
   */
  private String dingUserId;

}
