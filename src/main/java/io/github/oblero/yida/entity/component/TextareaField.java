package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida TextareaField component.
 */
@Data
public class TextareaField {

  private String value;

}
