package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida RadioField component.
 */
@Data
public class RadioField {

  private String value;

}
