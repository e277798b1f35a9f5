package io.github.oblero.yida.entity.component;

import java.util.Map;

import lombok.Data;

/**
 * AddressField value, kept as an object in the simple mapping.
 */
@Data
public class AddressField {

  private Map<String, Object> value;

}
