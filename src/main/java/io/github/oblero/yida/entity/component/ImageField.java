package io.github.oblero.yida.entity.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * ImageField value: one object per item.
 */
@Data
public class ImageField {

  private List<Map<String, Object>> value;

}
