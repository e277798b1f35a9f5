package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * Yida DepartmentSelectField component.
 */
@Data
public class DepartmentSelectField {

  private List<String> value;

}
