package io.github.oblero.yida.entity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One page of form data mapped onto entities.
 */
@Data
@AllArgsConstructor
public class DingPage<T> {

  private Integer totalCount;

  private Integer pageSize;

  private Integer currentPage;

  private List<T> data;

}
