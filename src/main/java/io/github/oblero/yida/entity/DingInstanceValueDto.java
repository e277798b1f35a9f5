/*
 * Carries one field value of a form instance, with its component, version, date and format
 * settings, options and detail-row ID; Lombok generates accessors and toString.
 */
package io.github.oblero.yida.entity;

import cn.hutool.json.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * Form instance field value
 *
 */
@Data
@ToString
public class DingInstanceValueDto {

  /**
   * 组件名称
   */
  private String componentName;

  /**
   * 数据版本号
   */
  private String dataVersion;

  /**
   * 日期字段的类型
   */
  private String dateType;

  /**
   * 值
   */
  private JSONObject fieldData;

  /**
   * 标识本次更新时field_data是否有更新
   */
  private boolean fieldDataUpdated;

  /**
   * 字段ID
   */
  private String fieldId;

  /**
   * 格式
   */
  private String format;

  /**
   * 格式控制
   */
  private String formatControls;
  private String listNum;
  /**
   * The getter and setter generated by Lombok pass this list through as is, without copying it.
   */
  private List<String> options;
  /**
   * 明细数据标识ID
   */
  private String rowId;

}
