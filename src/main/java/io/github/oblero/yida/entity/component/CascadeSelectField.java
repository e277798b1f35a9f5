package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * Yida CascadeSelectField component.
 */
@Data
public class CascadeSelectField {

  private List<String> value;

}
