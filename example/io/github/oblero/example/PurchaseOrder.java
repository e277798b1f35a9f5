package io.github.oblero.example;

import io.github.oblero.yida.annotation.DingFieldName;
import io.github.oblero.yida.entity.DingBaseEntity;
import io.github.oblero.yida.entity.component.AddressField;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Entity of the example purchase form, as the simple mapping fills it.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class PurchaseOrder extends DingBaseEntity {

  @DingFieldName("textField_title")
  private String title;

  @DingFieldName("numberField_amount")
  private Number amount;

  /**
   * Epoch milliseconds.
   */
  @DingFieldName("dateField_due")
  private Long dueDate;

  @DingFieldName("employeeField_owner")
  private List<String> owners;

  @DingFieldName("addressField_site")
  private AddressField site;

  @DingFieldName("tableField_items")
  private List<Items> items;

  /**
   * One row of the items sub-table.
   */
  @Data
  public static class Items {

    @DingFieldName("textField_item")
    private String item;

    @DingFieldName("numberField_quantity")
    private Number quantity;

  }

}
