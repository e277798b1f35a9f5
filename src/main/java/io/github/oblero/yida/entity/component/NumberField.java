package io.github.oblero.yida.entity.component;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Yida NumberField component.
 */
@Data
public class NumberField {

  private BigDecimal value;

}
