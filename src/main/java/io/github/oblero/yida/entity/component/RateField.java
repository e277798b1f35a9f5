package io.github.oblero.yida.entity.component;

import java.math.BigDecimal;

import lombok.Data;

/**
 * Yida RateField component.
 */
@Data
public class RateField {

  private BigDecimal value;

}
