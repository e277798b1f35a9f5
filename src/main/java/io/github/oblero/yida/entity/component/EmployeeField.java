package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * Yida EmployeeField component.
 */
@Data
public class EmployeeField {

  private List<String> value;

}
