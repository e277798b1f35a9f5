package io.github.oblero.yida.entity.component;

import java.util.List;

import lombok.Data;

/**
 * Yida CountrySelectField component.
 */
@Data
public class CountrySelectField {

  private List<String> value;

}
