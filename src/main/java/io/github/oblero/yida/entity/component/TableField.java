package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * TableField value: one entry per sub-table row.
 */
@Data
public class TableField {

  private List<Object> value;

}
