package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida CC_ChineseIdField component.
 */
@Data
public class CC_ChineseIdField {

  private String value;

}
