package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida CC_PhoneNumberField component.
 */
@Data
public class CC_PhoneNumberField {

  private String value;

}
