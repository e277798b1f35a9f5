package io.github.oblero.yida.entity.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * AssociationFormField value: one object per item.
 */
@Data
public class AssociationFormField {

  private List<Map<String, Object>> value;

}
