package io.github.oblero.yida.entity.component;

import java.util.Map;

import lombok.Data;

/**
 * LocationField value, kept as an object in the simple mapping.
 */
@Data
public class LocationField {

  private Map<String, Object> value;

}
