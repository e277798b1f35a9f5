package io.github.oblero.yida.entity.component;

import lombok.Data;

/**
 * DateField value, in epoch milliseconds.
 */
@Data
public class DateField {

  private Long value;

}
