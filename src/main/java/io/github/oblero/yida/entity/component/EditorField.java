package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * Yida EditorField component.
 */
@Data
public class EditorField {

  private String value;

}
