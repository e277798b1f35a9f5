package io.github.oblero.yida.entity.component;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * AttachmentField value: one object per item.
 */
@Data
public class AttachmentField {

  private List<Map<String, Object>> value;

}
