package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * Yida MultiSelectField component.
 */
@Data
public class MultiSelectField {

  private List<String> value;

}
