package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * Yida CheckboxField component.
 */
@Data
public class CheckboxField {

  private List<String> value;

}
