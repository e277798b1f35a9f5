package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida DigitalSignatureField component.
 */
@Data
public class DigitalSignatureField {

  private String value;

}
