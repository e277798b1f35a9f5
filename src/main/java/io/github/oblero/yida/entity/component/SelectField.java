package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida SelectField component.
 */
@Data
public class SelectField {

  private String value;

}
