package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida TextField component.
 */
@Data
public class TextField {

  private String value;

}
