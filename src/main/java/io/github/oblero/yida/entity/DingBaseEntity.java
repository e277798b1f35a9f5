/*
 * Holds common form-instance metadata (ID, creator, modifier and their times); Lombok @Data
 * generates accessors, equals and hashCode.
 */
package io.github.oblero.yida.entity;

import java.util.Date;

import lombok.Data;

/**
 * 表单数据基础结构（钉钉侧）
 *
 */
@Data
public class DingBaseEntity {

  /**
   * 表单实例 ID
   */
  private String formInstanceId;

  private String dingCreatorUserId;

  private Date dingCreatedTime;

  private String dingModifyUserId;

  private Date dingModifyTime;

}
