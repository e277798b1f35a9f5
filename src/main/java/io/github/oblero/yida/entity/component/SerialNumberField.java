package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida SerialNumberField component.
 */
@Data
public class SerialNumberField {

  private String value;

}
