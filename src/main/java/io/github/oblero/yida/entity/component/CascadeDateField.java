package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * CascadeDateField value: start and end, in epoch milliseconds.
 */
@Data
public class CascadeDateField {

  private List<Long> value;

}
